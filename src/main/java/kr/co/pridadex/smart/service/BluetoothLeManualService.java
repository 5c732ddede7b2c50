/*
 * Runs a foreground service that keeps an ongoing notification with a custom layout, whose buttons
 * open doors, start a parking action or stop the service. onStartCommand copies the host app's
 * intent extras into fields and then calls showForegroundNotification, which builds every
 * PendingIntent from those fields, so the fields must be set before either notification builder
 * runs. ServiceBroadcastReceiver is registered in onCreate and unregistered in onDestroy. It
 * handles the finish and parking actions, re-posts the notification with parking text through
 * showForegroundNotificationWithText, and logs Bluetooth adapter state changes. The front button
 * starts BluetoothLeOnceAdvService with the user id and toast text.
 */
package kr.co.pridadex.smart.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import app.phonekey.ble.DimenResIds;

/**
 * Bluetooth LE 통신용 서비스
 */
public class BluetoothLeManualService extends Service {

   private static final String TAG = BluetoothLeManualService.class.getSimpleName();

   //--- 블루투스 관련
   private BluetoothManager bluetoothManager;
   private BluetoothAdapter bluetoothAdapter;

   //--- Broadcast Receiver
   private ServiceBroadcastReceiver stateReceiver = new ServiceBroadcastReceiver();

   //--- Parameters from host app
   private String serialNumber;
   /**
    * Set only in onStartCommand and read only when the notification is built, where they are
    * copied into PendingIntent extras rather than used here.
    */
   private String userId;
   private String houseUuid;

   //--- Notification & Foreground
   private int notificationId;               //	Foreground Notification ID
   private int notificationSmallIcon;        //	Foreground Icon
   private int notificationLayout;           //	Foreground custom Layout
   /**
    * Resolved with Class.forName on every notification build; a null or unknown name leaves the
    * content tap with an empty Intent.
    */
   private String foregroundActivityName;    //	Foreground Activity full name
   private String houseDoorActivityName;     //	House Door Activity full name

   //	Foreground Buttons ID's
   private int frontButtonId;                //  Open Front Door
   /**
    * A value of 0 means the layout has no such view, and the builders then skip binding it; only
    * frontButtonId is bound without that check.
    */
   private int houseButtonId;                //	Open House Door
   private int parkingButtonId;              //	Open Parking Door
   private int parkingTextId;                //	Text Parking Door
   private int finishButtonId;               //	Stop Foreground service

   /**
    * Replaced in onStartCommand by the extra, which is null when absent; the advertise service
    * shows a toast only for a non-null, non-empty value.
    */
   private String frontToast = "";
   /**
    * The default true matches the default used for the missing extra in onStartCommand.
    */
   private boolean houseDoorVibrator = true;

   /**
    * Left empty because the system creates the service; all setup happens in onCreate and
    * onStartCommand.
    */
   public BluetoothLeManualService() {

   }

   @Override
   public IBinder onBind(Intent intent) {
      Logger.debug(TAG, "onBind");
      // Returning null means clients cannot bind; the service is driven only by startService
      // intents and broadcasts.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Logger.debug(TAG, "onCreate");

      //--- Initialization of Bluetooth variables
      bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      // getAdapter returns null on a device without Bluetooth; onStartCommand checks for that
      // before relying on it.
      bluetoothAdapter = bluetoothManager.getAdapter();

      //--- Initialization of Broadcast receiver
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("kr.co.pridadex.smart.receiver.finishreceiver");
      intentFilter.addAction("kr.co.pridadex.smart.receiver.parkingreceiver");
      intentFilter.addAction("kr.co.pridadex.smart.textparking");
      intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      // Not exported, so broadcasts with these actions from other apps are not delivered to this
      // receiver.
      ContextCompat.registerReceiver(this, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Logger.debug(TAG, "onDestroy");

      // Pairs with the single registration in onCreate; each service instance registers and
      // unregisters exactly once.
      unregisterReceiver(stateReceiver);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Logger.debug(TAG, "onStartCommand");

      //	Install parameters send from host app
      serialNumber = intent.getStringExtra("serialNumber");
      // Each start re-reads every extra and overwrites the previous values, so a later start with
      // fewer extras resets the missing ones to null or their defaults.
      userId = intent.getStringExtra("userId");
      houseUuid = intent.getStringExtra("houseUuid");

      // Also used as the request code of the content PendingIntent, so each notification id keeps
      // its own content intent.
      notificationId = intent.getIntExtra("notificationId", 611912);
      notificationSmallIcon = intent.getIntExtra(
              "small", DimenResIds.smallIconRes);
      // Used directly as the RemoteViews layout resource; the default 0 names no layout.
      notificationLayout = intent.getIntExtra("notificationLayout", 0);

      foregroundActivityName = intent.getStringExtra("activity");
      houseDoorActivityName = intent.getStringExtra("housedoorActivity");

      frontToast = intent.getStringExtra("frontToast");
      houseDoorVibrator = intent.getBooleanExtra("houseDoorVibrator", true);

      // The default 0 makes the notification builders skip the house, parking and finish buttons.
      frontButtonId = intent.getIntExtra("notificationFront", 0);
      houseButtonId = intent.getIntExtra("notificationHouse", 0);
      parkingButtonId = intent.getIntExtra("notificationParking", 0);
      parkingTextId = intent.getIntExtra("notificationParkingText", 0);
      finishButtonId = intent.getIntExtra("notificationFinish", 0);

      //	Run foreground service
      showForegroundNotification();

      //--- Check Bluetooth is ready
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {

         // The notification is already posted by this point, so startForeground has run before the
         // service stops itself here.
         Logger.error(TAG, "BT not enabled");
         stopSelf();	//	Stop foreground service
         return START_STICKY;
      }


      // If the process is killed, the system restarts the service and redelivers this intent, so
      // the fields above are installed again.
      return START_REDELIVER_INTENT;
   }

   /**
    * A broadcast receiver for event dispatching
    */
   private class ServiceBroadcastReceiver extends BroadcastReceiver {


      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         // Read for every action; broadcasts other than the state change carry no such extra and
         // yield ERROR, which is only logged.
         final int blue_state = intent.getIntExtra(
                 BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

         Logger.info(TAG, "ServiceBroadcast : " + action + " " + blue_state);

         if (action.equals("kr.co.pridadex.smart.receiver.finishreceiver")) {
            // Stopping the service runs onDestroy, which unregisters this receiver; the local
            // broadcast then tells in-process listeners that the service has finished.
            Logger.debug(TAG, "NotificationReceiver");
            context.stopService(new Intent(context,	BluetoothLeManualService.class));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("kr.co.chience.phonekey.sdk.finish"));
         }

         if (action.equals("kr.co.pridadex.smart.receiver.parkingreceiver")) {
            // Relays the button press as a separate clickparking broadcast for other code to
            // handle; the service itself takes no parking action.
            context.sendBroadcast(new Intent("kr.co.pridadex.smart.clickparking"));
         }
         if (action.equals("kr.co.pridadex.smart.textparking")) {
            String text = intent.getStringExtra("text");
            // Rebuilds the whole notification from the current fields plus this text and posts it
            // under the same notificationId, which replaces the current one.
            showForegroundNotificationWithText(text);
         }

         //--- Bluetooth state broadcast
         if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Adapter state changes are only logged; the service keeps running even when Bluetooth
            // turns off.
            switch (blue_state) {
               case BluetoothAdapter.STATE_OFF:
                  Logger.debug(TAG, "BT OFF");
                  break;
               case BluetoothAdapter.STATE_ON:
                  Logger.debug(TAG, "BT ON");
                  break;
               case BluetoothAdapter.STATE_TURNING_OFF:
                  Logger.debug(TAG, "BT TURNING OFF");
                  break;
               case BluetoothAdapter.STATE_TURNING_ON:
                  Logger.debug(TAG, "BT TURNING ON");
                  break;
            }
         }
      }

   }

   /**
    * Foreground notification when Service is running
    */
   private void showForegroundNotification() {
      // Builds four PendingIntents, attaches them to the custom layout and calls startForeground;
      // the fields must already be filled by onStartCommand.
      Logger.debug(TAG, "################################## setForeground");

      Class<?> cls = null;
      try {
         Logger.info(TAG, "mForegroundServiceActivity : " + foregroundActivityName);
         // The activity is resolved by its full class name. If it is missing or not given, cls
         // stays null, the failure is only logged and the notification opens no activity.
         cls = Class.forName(foregroundActivityName);
      } catch (ClassNotFoundException | NullPointerException e) {
         e.printStackTrace();
      }
      if (cls == null) {
         Logger.warn(TAG, "cls is null");
      }
      // With an empty Intent the content tap targets no component.
      Intent notificationIntent = (cls != null) ? new Intent(getApplicationContext(), cls) : new Intent();
      // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity instead of stacking
      // a new one, and NEW_TASK is required because the launch comes from outside an activity.
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent pendingIntent;
      // From API 31 a PendingIntent must declare its mutability, so IMMUTABLE is used there; older
      // levels use UPDATE_CURRENT instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	UID 설정된 출입문을 여는 advertise service 를 실행하는 pending intent
      Intent frontIntent = new Intent(this, BluetoothLeOnceAdvService.class);
      // The advertise service encodes userId into the advertised UUID and shows frontToast once
      // advertising starts.
      frontIntent.putExtra("userId", userId);
      frontIntent.putExtra("frontToast", frontToast);
      PendingIntent frontPendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // The fixed request codes 1122, 3344, 0 and 344865 keep the four PendingIntents apart.
         // UPDATE_CURRENT on the same code replaces the extras of the previous one with the
         // current user values, on every API level.
         frontPendingIntent = PendingIntent.getService(this, 1122, frontIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
         frontPendingIntent = PendingIntent.getService(this, 1122, frontIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	housedoor 열기 위한 화면을 띄여주는 pending intent
      cls = null;
      try {
         Logger.info(TAG, "mHouseDoorActivity : " + houseDoorActivityName);
         // A null houseDoorActivityName raises NullPointerException, which is caught along with a
         // missing class, leaving cls null.
         cls = Class.forName(houseDoorActivityName);
      } catch (ClassNotFoundException | NullPointerException e) {
         e.printStackTrace();
      }
      if (cls == null) {
         Logger.warn(TAG, "clsHouse" + " is null");
      }
      // Carries the identifiers the house-door screen needs. The values are taken when the
      // notification is built, so a later change of the fields needs a re-post, which replaces them.
      Intent notificationHouseIntent = (cls != null) ? new Intent(this, cls) : new Intent();
      notificationHouseIntent.putExtra("serialNumber", serialNumber);
      notificationHouseIntent.putExtra("userId", userId);
      notificationHouseIntent.putExtra("houseUuid", houseUuid);
      notificationHouseIntent.putExtra("houseDoorVibrator", houseDoorVibrator);
      PendingIntent housePendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         housePendingIntent = PendingIntent.getActivity(this, 3344, notificationHouseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
         housePendingIntent = PendingIntent.getActivity(this, 3344, notificationHouseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	parkingreceiver 를 실행시키는 pending intent
      Intent notificationParkingIntent = new Intent("kr.co.pridadex.smart.receiver.parkingreceiver");
      PendingIntent parkingpendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // Request code 0 with an implicit action; the broadcast arrives at
         // ServiceBroadcastReceiver's parking branch.
         parkingpendingIntent = PendingIntent.getBroadcast(this, 0, notificationParkingIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         parkingpendingIntent = PendingIntent.getBroadcast(this, 0, notificationParkingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	finishreceiver 를 실행시키는 pending intent
      Intent notificationFinishIntent = new Intent("kr.co.pridadex.smart.receiver.finishreceiver");
      PendingIntent finishpendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // Delivered to the receiver's finish branch, which stops this service.
         finishpendingIntent = PendingIntent.getBroadcast(this, 344865, notificationFinishIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         finishpendingIntent = PendingIntent.getBroadcast(this, 344865, notificationFinishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	사용자가 만든 Custom Layout 을 Get
      RemoteViews remoteViews = new RemoteViews(getPackageName(), notificationLayout);

      //	Custom Layout 에 동작버튼들을 배치한다.
      remoteViews.setOnClickPendingIntent(frontButtonId, frontPendingIntent);

      // Views with id 0 are skipped, so a layout can leave out the house, finish or parking
      // button.
      if (houseButtonId != 0) {
         remoteViews.setOnClickPendingIntent(houseButtonId, housePendingIntent);
      }

      if (finishButtonId != 0) {
         remoteViews.setOnClickPendingIntent(finishButtonId, finishpendingIntent);
      }

      if (parkingButtonId != 0) {
         remoteViews.setOnClickPendingIntent(parkingButtonId, parkingpendingIntent);
      }

      NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // On API 26 and above a notification needs an existing channel. Creating a channel with an
      // id that already exists updates it rather than adding another, so repeating this on each
      // build is harmless.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel notificationChannel = new NotificationChannel(
                 "phonekey_smart_foreground_id",
                 "phonekey_smart_foreground_name",
                 NotificationManager.IMPORTANCE_DEFAULT);
         notificationChannel.setDescription("phonekey_smart_foreground_description");
         notificationChannel.enableLights(true);
         notificationChannel.setLightColor(Color.RED);
         // Vibration is off, so each re-post with new parking text does not vibrate the device.
         notificationChannel.enableVibration(false);
         notificationChannel.setShowBadge(false);
         nm.createNotificationChannel(notificationChannel);
      }

      NotificationCompat.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder = new NotificationCompat.Builder(this, "phonekey_smart_foreground_id");
      } else {
         // Below API 26 there are no channels, so the builder without a channel id is used.
         builder = new NotificationCompat.Builder(this);
      }
      // Ongoing with auto-cancel off keeps the notification from being swiped away or removed by a
      // tap while the service runs.
      builder.setSmallIcon(notificationSmallIcon)
              .setContentIntent(pendingIntent)
              .setCustomContentView(remoteViews)
              .setOngoing(true)
              .setAutoCancel(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder.setChannelId("phonekey_smart_foreground_id");
      }

      Notification notification = builder.build();
      // ServiceCompat passes the foreground service type only on API 29 and above. A later call
      // with the same id updates the shown notification instead of adding a second one.
      ServiceCompat.startForeground(this, notificationId, notification,
              ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
   }

   /**
    * Foreground notification when Service is running, with the given parking text
    */
   private void showForegroundNotificationWithText(String text) {
      // Builds the same notification as showForegroundNotification and also places text in the
      // parkingTextId view.
      Logger.debug(TAG, "################################## setForeground2[" + text + "]");
      Class<?> cls = null;
      try {
         Logger.info(TAG, "mForegroundServiceActivity : " + foregroundActivityName);
         cls = Class.forName(foregroundActivityName);
      } catch (ClassNotFoundException | NullPointerException e) {
         e.printStackTrace();
      }
      if (cls == null) {
         Logger.warn(TAG, "cls is null");
      }
      Intent notificationIntent = (cls != null) ? new Intent(getApplicationContext(), cls) : new Intent();
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent pendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	UID 설정된 출입문을 여는 advertise service 를 실행하는 pending intent
      Intent frontIntent = new Intent(this, BluetoothLeOnceAdvService.class);
      frontIntent.putExtra("userId", userId);
      frontIntent.putExtra("frontToast", frontToast);
      PendingIntent frontPendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // With only IMMUTABLE and no UPDATE_CURRENT, an existing PendingIntent with code 1122 and
         // the same target is returned unchanged, keeping the extras from its earlier build.
         frontPendingIntent = PendingIntent.getService(this, 1122, frontIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         frontPendingIntent = PendingIntent.getService(this, 1122, frontIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	housedoor 열기 위한 화면을 띄여주는 pending intent
      cls = null;
      try {
         Logger.info(TAG, "mHouseDoorActivity : " + houseDoorActivityName);
         cls = Class.forName(houseDoorActivityName);
      } catch (ClassNotFoundException | NullPointerException e) {
         e.printStackTrace();
      }
      if (cls == null) {
         Logger.warn(TAG, "clsHouse" + " is null");
      }
      Intent notificationHouseIntent = (cls != null) ? new Intent(this, cls) : new Intent();
      notificationHouseIntent.putExtra("serialNumber", serialNumber);
      notificationHouseIntent.putExtra("userId", userId);
      notificationHouseIntent.putExtra("houseUuid", houseUuid);
      notificationHouseIntent.putExtra("houseDoorVibrator", houseDoorVibrator);
      PendingIntent housePendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         // As with the front intent, on API 31 and above a PendingIntent already created with code
         // 3344 keeps the extras from its earlier build.
         housePendingIntent = PendingIntent.getActivity(this, 3344, notificationHouseIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         housePendingIntent = PendingIntent.getActivity(this, 3344, notificationHouseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	parkingreceiver 를 실행시키는 pending intent
      Intent notificationParkingIntent = new Intent("kr.co.pridadex.smart.receiver.parkingreceiver");
      PendingIntent parkingpendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         parkingpendingIntent = PendingIntent.getBroadcast(this, 0, notificationParkingIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         parkingpendingIntent = PendingIntent.getBroadcast(this, 0, notificationParkingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	finishreceiver 를 실행시키는 pending intent
      Intent notificationFinishIntent = new Intent("kr.co.pridadex.smart.receiver.finishreceiver");
      PendingIntent finishpendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         finishpendingIntent = PendingIntent.getBroadcast(this, 344865, notificationFinishIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
         finishpendingIntent = PendingIntent.getBroadcast(this, 344865, notificationFinishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      //	사용자가 만든 Custom Layout 을 Get
      RemoteViews remoteViews = new RemoteViews(getPackageName(), notificationLayout);
      // The text comes from the broadcast's text extra and replaces whatever the layout shows in
      // that view.
      remoteViews.setTextViewText(parkingTextId, text);

      //	Custom Layout 에 동작버튼들을 배치한다.
      remoteViews.setOnClickPendingIntent(frontButtonId, frontPendingIntent);

      if (houseButtonId != 0) {
         remoteViews.setOnClickPendingIntent(houseButtonId, housePendingIntent);
      }

      if (finishButtonId != 0) {
         remoteViews.setOnClickPendingIntent(finishButtonId, finishpendingIntent);
      }

      if (parkingButtonId != 0) {
         remoteViews.setOnClickPendingIntent(parkingButtonId, parkingpendingIntent);
      }
      // Sets the same text again, this time only when parkingTextId is nonzero.
      if (parkingTextId != 0) {
         remoteViews.setTextViewText(parkingTextId, text);
      }

      NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel notificationChannel = new NotificationChannel(
                 "phonekey_smart_foreground_id",
                 "phonekey_smart_foreground_name",
                 NotificationManager.IMPORTANCE_DEFAULT);
         notificationChannel.setDescription("phonekey_smart_foreground_description");
         notificationChannel.enableLights(true);
         notificationChannel.setLightColor(Color.RED);
         notificationChannel.enableVibration(false);
         notificationChannel.setShowBadge(false);
         nm.createNotificationChannel(notificationChannel);
      }

      NotificationCompat.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder = new NotificationCompat.Builder(this,
                 "phonekey_smart_foreground_id");
      } else {
         builder = new NotificationCompat.Builder(this);
      }
      builder.setSmallIcon(notificationSmallIcon)
              .setContentIntent(pendingIntent)
              .setCustomContentView(remoteViews)
              .setOngoing(true)
              .setAutoCancel(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder.setChannelId("phonekey_smart_foreground_id");
      }

      Notification notification = builder.build();
      // Uses the same notificationId as the first build, so the text version replaces the
      // notification already shown.
      ServiceCompat.startForeground(this, notificationId, notification,
              ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
   }


   @Override
   public void unbindService(ServiceConnection conn) {

      // Runs only when this service, acting as a Context, unbinds from another service; it
      // delegates first and then logs.
      super.unbindService(conn);
      Logger.debug(TAG, "unbindService");
   }

}
