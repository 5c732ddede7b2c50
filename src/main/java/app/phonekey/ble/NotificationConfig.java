package app.phonekey.ble;

import android.content.Context;

/** Notification Configuration */
public class NotificationConfig {
    private final Context context;
    private final int notificationId;
    private boolean isForeground;
    private String title , text;
    private int largeIcon, smallIcon, finishIcon;
    private String activity;

    /**
     * Constructor.
     * @param context Context
     * @param notificationId Notification ID
     */
    public NotificationConfig(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        isForeground = true;
        title = context.getString(StringResIds.defaultNotificationText);
        text = context.getString(StringResIds.defaultNotificationText);
        largeIcon = DimenResIds.largeIconRes;
        smallIcon = DimenResIds.smallIconRes;
        finishIcon = DimenResIds.finishIconRes;
    }

    /** Gets the activity names. */
    public String getActivity(){
        return activity;
    }

    /** Returns the resource ID of the finish icon. */
    public int getFinish(){
        return finishIcon;
    }

    /** Returns the resource ID of the large icon. */
    public int getLarge(){
        return largeIcon;
    }

    /** Returns the notification ID used. */
    public int getNotificationId(){
        return notificationId;
    }

    /** Returns the resource ID of the small icon. */
    public int getSmall(){
        return smallIcon;
    }

    /** Returns the notification text. */
    public String getText(){
        return text;
    }

    /** Returns the notification title. */
    public String getTitle(){
        return title;
    }

    /** Whether to use foreground service. */
    public boolean isForeground(){
        return isForeground;
    }

    /** Sets the activity name. */
    public NotificationConfig setActivity(String name){
        activity = name;
        return this;
    }

    /**
     * Sets the resource id of the finish icon.
     * @param resId Resource ID
     * @return Notification configuration
     */
    public NotificationConfig setFinish(int resId){
        finishIcon = resId;
        return this;
    }

    /**
     * Sets whether to use a foreground service.
     * @param b true to run in the foreground
     * @return NotificationConfig
     */
    public NotificationConfig setForeground(boolean b){
        isForeground = b;
        return this;
    }

    /**
     * Sets the resource id of the large icon of the notification.
     * @param resId Resource ID
     * @return Notification configuration
     */
    public NotificationConfig setLarge(int resId){
        largeIcon = resId;
        return this;
    }

    /**
     * Sets the small icon of notification
     * @param resId Resource ID
     * @return NotificationConfig
     */
    public NotificationConfig setSmall(int resId){

        smallIcon = resId;
        return this;
    }

    /**
     * Sets the notification text.
     * @param s Notification text
     * @return NotificationConfig
     */
    public NotificationConfig setText(String s){
        text = s;
        return this;
    }

    /**
     * Sets the notification title.
     * @param s Notification title
     * @return NotificationConfig
     */
    public NotificationConfig setTitle(String s){
        title = s;
        return this;
    }
}
