package app.phonekey.ble;

/** List of drawable resource ids */
public abstract class DimenResIds {
    /** id for large icon */
    public static int largeIconRes = R.drawable.ic_launcher_round;
    /** id for small icon */
    public static int smallIconRes = R.drawable.small_icon;
    /** id for finish icon */
    public static int finishIconRes = R.drawable.finish_icon_scan;

}
