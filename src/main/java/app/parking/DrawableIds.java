/*
 * Holds fixed int resource ids for drawables as static fields of an abstract class, so they are
 * read as DrawableIds.name and the class is never instantiated. ZoneItemView picks one of five
 * category backgrounds from it, and ZoneListDialog swaps between the pressed and released
 * backgrounds of its close button. None of the fields is final, so they are not compile-time
 * constants: they cannot be case labels in a switch, and code that reassigns one changes the value
 * every later reader gets.
 */
package app.parking;

/*
객체 : drawable 리소스용 id
부모 : 없음
자식 : 없음
포함 : 없음
설명 : res/drawable 폴더 안에 있는 정적 attribute에 대한 것
 */
public abstract class DrawableIds {
    /**
     * ZoneItemView.setItem uses this when the item's category equals "B4".
     */
    public static int backgroundB4 = 2131165504;
    /**
     * Fallback in ZoneItemView.setItem for any category other than B1 to B4, including differently
     * cased ones such as "b1".
     */
    public static int backgroundDefault = 2131165505;

    public static int drawableC = 2131165531;

    public static int drawableD = 2131165537;

    public static int drawableE = 2131165538;

    public static int drawableF = 2131165541;

    public static int drawableG = 2131165542;

    public static int drawableH = 2131165549;

    public static int drawableI = 2131165550;

    public static int drawableJ = 2131165562;

    public static int drawableK = 2131165563;

    public static int drawableL = 2131165564;

    public static int drawableM = 2131165565;

    public static int drawableN = 2131165571;

    public static int drawableO = 2131165572;

    public static int drawableP = 2131165573;

    public static int drawableQ = 2131165574;

    public static int drawableR = 2131165575;

    public static int drawableS = 2131165576;

    public static int drawableT = 2131165579;

    public static int drawableU = 2131165580;

    public static int drawableV = 2131165585;

    public static int agreeOffButton  = 2131165317;

    public static int agreeOnButton  = 2131165319;

    public static int btnCarTagRegistered  = 2131165381;

    public static int btnCarTagUnregistered  = 2131165392;

    public static int btnRegistered  = 2131165393;

    public static int btnTxPowerOff  = 2131165430;

    public static int btnTxPowerOn  = 2131165431;

    public static int btnUnregistered  = 2131165432;

    public static int find_a  = 2131165433;

    public static int find_n  = 2131165434;

    public static int find_n_h  = 2131165435;

    public static int index_gray  = 2131165438;

    public static int parkingMarker  = 2131165439;

    public static int zoneMarker  = 2131165440;

    public static int drawableSmallO  = 2131165441;

    public static int drawableSmallP  = 2131165442;

    public static int drawableSmallQ  = 2131165443;

    public static int drawableSmallR  = 2131165473;

    public static int drawableSmallS  = 2131165474;

    public static int drawableSmallT  = 2131165476;

    public static int drawableSmallU  = 2131165484;

    /**
     * Set on ZoneListDialog's close button on ACTION_DOWN; backgroundReleased replaces it on
     * ACTION_UP.
     */
    public static int backgroundPressed  = 2131165497;

    public static int backgroundReleased  = 2131165498;

    /**
     * backgroundB1 to backgroundB3 below match categories B1, B2 and B3 in ZoneItemView.setItem.
     */
    public static int backgroundB1  = 2131165501;

    public static int backgroundB2  = 2131165502;

    public static int backgroundB3  = 2131165503;
}
