/*
 * Holds fixed int ids of widgets inside the app's layouts, as static fields of an abstract class
 * that is never instantiated. Code first sets or inflates a layout and then passes these ids to
 * findViewById; an id missing from that layout yields null, and the first call on the result
 * fails. ZoneItemView and ZoneListDialog read theirs from the itemLayout and listDialogLayout
 * layouts. Because the fields are not final they are not compile-time constants, so they cannot
 * serve as switch case labels.
 */
package app.parking;

/*
객체 : View 객체에 대한 id값
부모 : 없음
자식 : 없음
포함 : 없음
설명 : 레이아웃 위젯의 id
 */
public abstract class ViewIds {
    /**
     * Declarations are interleaved from separate ascending runs of values, so neighbouring lines
     * are not numerically adjacent; find an id by its name.
     */
    public static int cancelButton = 0x7f090076;

    public static int rescanButton = 0x7f090130;

    public static int carSpinner = 0x7f090078;

    public static int scan_image = 0x7f090184;

    public static int confirmButton = 0x7f090079;

    public static int statusText = 0x7f090185;

    public static int dangiEmptyLayout = 0x7f09007a;

    /**
     * tabFloor1 to tabFloor8 are numbered in name only; their values are not evenly spaced, so an
     * id cannot be computed from the floor number.
     */
    public static int tabFloor1 = 0x7f09018b;

    public static int dangiListView = 0x7f09007b;

    public static int tabFloor2 = 0x7f0901a4;

    public static int dangiSearchText = 0x7f09007c;

    public static int tabFloor3 = 0x7f0901aa;

    public static int deleteButton = 0x7f09007e;

    public static int tabFloor4 = 0x7f0901cd;

    public static int dialog_title = 0x7f09007f;

    public static int tabFloor5 = 0x7f0901e2;

    /**
     * floor1 to floor8 each have an Image, Panel and Slot id; as with the tabs, the gaps between
     * values vary, so each must be referenced through its own field.
     */
    public static int floor1Image = 0x7f090080;

    /**
     * Read by ZoneItemView for the category text; it and regionText, distanceText and valueText
     * must exist in itemLayout.
     */
    public static int titleText = 0x7f0901eb;

    public static int floor1Panel = 0x7f090081;

    public static int labelText = 0x7f0901ec;

    public static int floor1Slot = 0x7f090082;

    public static int regionText = 0x7f0901ed;

    public static int floor2Image = 0x7f090083;

    public static int distanceText = 0x7f0901ee;

    public static int floor2Panel = 0x7f090084;

    public static int firstExtraText = 0x7f0901ef;

    public static int floor2Slot = 0x7f090085;

    public static int valueText = 0x7f0901f0;

    public static int floor3Image = 0x7f090087;

    public static int secondExtraText = 0x7f0901f1;

    public static int floor3Panel = 0x7f090088;

    public static int subtitleText = 0x7f0901f2;

    public static int floor3Slot = 0x7f090089;

    public static int tabFloor6 = 0x7f0901f3;

    public static int floor4Image = 0x7f09008b;

    public static int tabFloor7 = 0x7f0901f4;

    public static int floor4Panel = 0x7f09008d;

    public static int tabFloor8 = 0x7f0901ff;

    public static int floor4Slot = 0x7f09008e;

    public static int tabHost = 0x7f090219;

    public static int floor5Image = 0x7f0900a5;

    public static int topLayout = 0x7f09021a;

    public static int floor5Panel = 0x7f0900a6;

    public static int txtAptName = 0x7f09021b;

    public static int floor5Slot = 0x7f0900a7;

    public static int txtAptNotice = 0x7f09021c;

    public static int floor6Image = 0x7f0900a8;

    public static int txtRegisterNum = 0x7f09021d;

    public static int floor6Panel = 0x7f0900a9;

    public static int txtVersion = 0x7f09021e;

    public static int floor6Slot = 0x7f0900aa;

    public static int zoomView = 0x7f09021f;

    public static int agreementStartButton= 0x7f090059;

    public static int floor7Image= 0x7f0900ab;

    public static int btnParkingInfo= 0x7f090220;

    public static int agreementText= 0x7f09005a;

    public static int floor7Panel= 0x7f0900ac;

    public static int btnFavoriteInfo= 0x7f090222;

    public static int bottomLayout= 0x7f09005b;

    public static int floor7Slot= 0x7f0900b5;

    public static int btnFreeZone= 0x7f090223;

    public static int btnCarTag= 0x7f09005c;

    public static int floor8Image= 0x7f0900cb;

    public static int btnSetting= 0x7f090224;

    public static int btnDoorPhone1= 0x7f09005d;

    public static int floor8Panel= 0x7f0900d6;

    public static int btnBleScan= 0x7f090225;

    public static int btnDoorPhone2= 0x7f09005e;

    public static int floor8Slot= 0x7f0900f2;

    public static int btnServiceStop= 0x7f09022a;

    public static int btnDpTxPower1= 0x7f09005f;

    public static int gridView= 0x7f0900f3;

    public static int viewSmallG1= 0x7f09022c;

    public static int btnDpTxPower2= 0x7f090060;

    public static int iconImage= 0x7f0900fe;

    public static int viewSmallH1= 0x7f09022e;

    public static int btnDpTxPower3= 0x7f090061;

    public static int imgManual= 0x7f090104;

    public static int viewSmallI1= 0x7f09022f;

    public static int btnDpTxPower4= 0x7f090062;

    public static int infoButton= 0x7f090105;

    public static int viewSmallJ1= 0x7f090230;

    public static int btnDpTxPower5= 0x7f090063;

    public static int listLayout= 0x7f090106;

    public static int viewSmallK1= 0x7f090242;

    public static int btnEleTxPower1= 0x7f090064;

    public static int lytSetting= 0x7f090107;

    public static int viewSmallL1= 0x7f090243;

    public static int btnEleTxPower2= 0x7f090065;

    public static int lytSetting2= 0x7f090108;

    public static int viewSmallM1= 0x7f090244;

    public static int btnEleTxPower3= 0x7f090066;

    public static int macAddressText= 0x7f090109;

    public static int viewSmallN1= 0x7f090245;

    public static int btnEleTxPower4= 0x7f090067;

    public static int mapImage= 0x7f09010a;

    public static int viewSmallO1= 0x7f090246;

    public static int btnEleTxPower5= 0x7f090068;

    public static int mapLayout= 0x7f09010b;

    public static int viewSmallP1= 0x7f090247;

    public static int btnManual= 0x7f090069;

    public static int messageText= 0x7f09010c;

    public static int viewSmallQ1= 0x7f090248;

    public static int btnMent= 0x7f09006a;

    public static int middleLayout= 0x7f09010f;

    public static int viewSmallR1= 0x7f090249;

    public static int btnServiceManual= 0x7f09006b;

    public static int modelNameText= 0x7f090110;

    public static int viewSmallS1= 0x7f09024a;

    /**
     * btnDpTxPower1 to 5 and btnEleTxPower1 to 5 take consecutive values, but btnTxPower1 to 5 do
     * not, so no group should be indexed by adding to its first id.
     */
    public static int btnTxPower1= 0x7f09006c;

    public static int notificationStatusText= 0x7f090112;

    public static int btnTxPower2= 0x7f09006d;

    public static int parkingLocationText= 0x7f090113;

    public static int btnTxPower3= 0x7f09006e;

    public static int privacyLinkText= 0x7f09011b;

    public static int btnTxPower4= 0x7f090071;

    public static int progressBar= 0x7f090122;

    /**
     * ZoneListDialog casts this to Button and attaches its click and touch listeners.
     */
    public static int closeButton= 0x7f090072;

    public static int registerButton= 0x7f090123;

    public static int btnTxPower5= 0x7f090073;

    /**
     * ZoneItemView changes this view's background by category and casts it to LinearLayout, so it
     * must be one in itemLayout or the cast fails.
     */
    public static int containerLayout= 0x7f09012b;

    public static int button8= 0x7f090074;

    /**
     * ZoneListDialog casts this to ListView and sets its adapter in bindAdapter.
     */
    public static int listView= 0x7f09012e;
}
