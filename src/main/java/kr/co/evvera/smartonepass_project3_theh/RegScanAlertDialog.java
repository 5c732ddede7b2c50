package kr.co.evvera.smartonepass_project3_theh;

/**
 * Titles of the registration scan list (RegScanList_Activity shows the title and picks its flow by
 * comparing it with these).
 */
public class RegScanAlertDialog {

    public static final String callTitle = "호출";
    public static final String keyTitle = "도깨비";
    public static final String firmwareUpdateTitle = "키보드 펌웨어 업데이트";
    public static final String householdTitle = "세대 현관";
    public static final String carTagTitle = "Car Tag";
}
