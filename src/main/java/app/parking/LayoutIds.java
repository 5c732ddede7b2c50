/*
 * Holds fixed int layout resource ids as static fields of an abstract class; views and dialogs
 * pass them to setContentView or LayoutInflater.inflate. WaitDialog and ZoneListDialog set theirs
 * as content views, and ZoneItemView inflates itemLayout into itself. The fields are not final, so
 * each read returns whatever value the field holds at that moment.
 */
package app.parking;

/*
객체 : layout id 리턴
부모 : 없음
자식 : 없음
포함 : 없음
 */
public abstract class LayoutIds {
    public static int layoutA = 2131492922;

    public static int layoutB = 2131492924;

    public static int layoutC = 2131492925;

    public static int layoutD = 2131492926;

    public static int layoutE = 2131492927;

    /**
     * WaitDialog passes this to setContentView after dropping the title bar.
     */
    public static int waitDialogLayout = 2131492943;

    public static int layoutG = 2131492944;

    public static int layoutH = 2131492945;

    public static int layoutI = 2131492948;

    public static int layoutJ = 2131492949;

    public static int layoutK = 2131493002;

    public static int layoutL = 2131493003;

    public static int layoutM = 2131493004;

    /**
     * Inflated by ZoneItemView with itself as root; the layout must contain the titleText,
     * regionText, distanceText, valueText and containerLayout ids that it then looks up.
     */
    public static int itemLayout = 2131493005;

    public static int activityIntro = 2131492892;

    public static int activityRegister = 2131492893;

    public static int activity_enable_alert_dialog = 2131492894;

    public static int activity_register_y = 2131492895;

    public static int agreement = 2131492896;

    public static int batteryOptimizationDialog = 2131492897;

    public static int bleScanList = 2131492898;

    public static int dangiName = 2131492899;

    public static int deviceItemLayout = 2131492900;

    public static int dpRegisterInfomation = 2131492901;

    public static int favoriteItemRow = 2131492902;

    public static int favoriteReg = 2131492903;

    public static int itemRow = 2131492904;

    public static int mapItemRow = 2131492905;

    public static int notificationDpActivity = 2131492906;

    public static int parkingInfoActivity = 2131492907;

    public static int popupMent = 2131492908;

    public static int regDoorPhoneDialog = 2131492909;

    public static int scanItemLayout = 2131492910;

    public static int smartpass_activity_gridview = 2131492911;

    /**
     * ZoneListDialog's content; it must contain the listView and closeButton ids that the dialog
     * looks up right after setting it.
     */
    public static int listDialogLayout = 2131492915;

    public static int spinnerDropdownItem = 2131492917;

    public static int spinnerItem = 2131492918;

    public static int activityMain = 2131492919;

    public static int registerInfomation = 2131492920;

    public static int layoutSmallZ = 2131492921;
}
