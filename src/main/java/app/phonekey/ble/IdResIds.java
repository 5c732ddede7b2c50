package app.phonekey.ble;

/** List of view ids */
public abstract class IdResIds {
    /** front view id */
    public static int frontViewId = R.id.frontArea;
    /** house view id */
    public static int houseViewId = R.id.houseArea;
    /** parking id */
    public static int parkingViewId = R.id.parkingArea;
    /** finish view id */
    public static int finishViewId = R.id.finishArea;
    /** small view id */
    public static int smallViewId = R.id.small1;

}
