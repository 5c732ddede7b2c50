package app.phonekey.ble;

/** List of resource ids */
public abstract class LayoutResIds {
    /** Notification layout id */
    public static int notificationLayoutRes = R.layout.notification_layout;
    /** Notification alternative layout id */
    public static int notificationLayoutAltRes = R.layout.notification_layout_alt;
}
