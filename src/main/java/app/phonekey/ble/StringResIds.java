package app.phonekey.ble;

/** Resource related constants */
public abstract class StringResIds {

    /** default notification text */
    public static int defaultNotificationText = R.string.default_notification_text;
}
