package app.phonekey.ble;

import android.content.Context;

/** Configuration of the Manual Service. */
public class ManualServiceConfig {
    private final Context context;
    private final int notificationId;
    private int small, notificationLayout, notificationFront, notificationHouse, notificationParking, notificationParkingText, notificationFinish;
    private String activity, housedoorActivity;

    /**
     * Constructor
     * @param context Context
     * @param notificationId Notification Id
     */
    public ManualServiceConfig(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        small = DimenResIds.smallIconRes;
        notificationLayout = LayoutResIds.notificationLayoutRes;
        notificationFront = IdResIds.frontViewId;
    }

    /** Returns activity. */
    public String getActivity(){
        return activity;
    }

    /** Returns the resource ID of the finish icon. */
    public int getNotificationFinish(){
        return notificationFinish;
    }

    /** Returns the resource ID of the front view. */
    public int getNotificationFront(){
        return notificationFront;
    }

    /** Returns the resource ID of the house view. */
    public int getNotificationHouse(){
        return notificationHouse;
    }

    /** Returns housedoorActivity. */
    public String getHousedoorActivity(){
        return housedoorActivity;
    }

    /** Returns the resource ID of the layout. */
    public int getNotificationLayout(){
        return notificationLayout;
    }

    /**  Get parking view. */
    public int getNotificationParking(){
        return notificationParking;
    }

    /**  Gets notificationParkingText. */
    public int getNotificationParkingText(){
        return notificationParkingText;
    }

    /**
     * Gets notification id.
     * @return notificationId
     */
    public int getNotificationId(){
        return notificationId;
    }

    /** Returns the resource ID of the small icon. */
    public int getSmall(){
        return small;
    }


    /**
     * Sets the activity.
     * @param name Activity names
     * @return ManualServiceConfig info
     */
    public ManualServiceConfig setActivity(String name){
        activity = name;
        return this;
    }

    /**
     * Sets for the view ID of finish icons
     * @param id Resource ID
     * @return ManualServiceConfig
     */
    public ManualServiceConfig setNotificationFinish(int id){
        notificationFinish = id;
        return this;
    }

    /**
     * Sets the view ID of the front area.
     * @param id Resource ID
     * @return Manual Service Config
     */
    public ManualServiceConfig setNotificationFront(int id){
        notificationFront = id;
        return this;
    }

    /**
     * Sets the view ID of the house area.
     * @param id Resource ID
     * @return Manual Service Config
     */
    public ManualServiceConfig setNotificationHouse(int id){
        notificationHouse = id;
        return this;
    }

    /**
     * Sets the name of housedoorActivity.
     * @param name Activity names
     * @return ManualServiceConfig
     */
    public ManualServiceConfig setHousedoorActivity(String name){
        housedoorActivity = name;
        return this;
    }

    /**
     * Sets the resource ID of the notification layout.
     * @param id Resource ID
     * @return notification setting information
     */
    public ManualServiceConfig setNotificationLayout(int id){
        notificationLayout = id;
        return this;
    }

    /**
     * Sets the view ID of the parking area
     * @param id Resource ID
     * @return ManualServiceConfig
     */
    public ManualServiceConfig setNotificationParking(int id){
        notificationParking = id;
        return this;
    }

    /**
     * Sets the view ID of the parking text.
     * @param id Resource ID
     * @return ManualServiceConfig
     */
    public ManualServiceConfig setNotificationParkingText(int id){
        notificationParkingText = id;
        return this;
    }

    /**
     * Sets the small icon of notification
     * @param id Resource ID
     * @return ManualServiceConfig
     */
    public ManualServiceConfig setSmall(int id){
        small = id;
        return this;
    }
}
