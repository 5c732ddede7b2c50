package kr.co.evvera.smartonepass_project3_theh;

import app.parking.CardItem;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.LayoutIds;
import app.parking.ParkingResponseHandler;
import app.parking.ZoneListDialog;
import app.phonekey.ble.BleServiceController;
import app.phonekey.ble.IdResIds;
import app.phonekey.ble.ManualServiceConfig;
import app.phonekey.ble.NotificationConfig;
import base.BaseActivity;
import listener.ServiceCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * The main screen: host of the phone-key services and the entry to the parking and settings
 * screens.
 */
public class Main_Activity extends BaseActivity implements ServiceCallback {

	public static int uiParkingType = 1;
	public static int waitThreadStartCount = 0;
	public static int waitThreadStopCount = 0;

	public static boolean parkingDetected = false;
	public static boolean upisDataReceived = false;
	public static boolean nearHomeNotified = false;
	public static boolean readyNotiStopFlag = false;
	public static boolean bleStopFlag = false;
	public static boolean serverChanged = false;

	public static String strRunActivityName = "";

	static final String ACTION_UKR_RSSI = "kr.co.evvera.smartonepass_project3_theh_ACTION_UKR_RSSI_VALUE_CONTROL";
	static final String ACTION_EV_RSSI = "kr.co.evvera.smartonepass_project3_theh_ACTION_EV_RSSI_VALUE_CONTROL";
	static final String ACTION_DP_RSSI = "kr.co.evvera.smartonepass_project3_theh_ACTION_DP_RSSI_VALUE_CONTROL";
	static final String ACTION_CLICK_PARKING = "kr.co.pridadex.smart.clickparking";
	static final String ACTION_TEXT_PARKING = "kr.co.pridadex.smart.textparking";
	static final String HOUSE_UUID_PREFIX = "e8beda40-d04e-460d-b97a-";
	static final int NOTIFICATION_ID = 611912;

	private BleServiceController serviceController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityMain);

		// Parking_Type "2" is the image map (Block1/MapNo); anything else the HN position map.
		uiParkingType = "2".equals(ParkingDbHelper.parkingType) ? 2 : 1;

		serviceController = new BleServiceController(this);
		serviceController.setCallback(this);
		startPhoneKeyService();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UKR_RSSI);
		filter.addAction(ACTION_EV_RSSI);
		filter.addAction(ACTION_DP_RSSI);
		filter.addAction(ACTION_CLICK_PARKING);
		ContextCompat.registerReceiver(this, controlReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		strRunActivityName = "Main_Activity";
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

	/**
	 * Starts the auto (MANUAL_SERVICE "0") or the manual phone-key service from the stored ids and
	 * levels.
	 */
	private void startPhoneKeyService() {
		String houseUuid = houseUuid(HashDatabaseHelper.doorphoneMac);
		boolean vibrate = "1".equals(HashDatabaseHelper.vibrationUse);
		if ("0".equals(HashDatabaseHelper.manualService)) {
			serviceController.configureAutoService(HashDatabaseHelper.certificationId, HashDatabaseHelper.serialNum, houseUuid,
					levelRssi(HashDatabaseHelper.onePassTxLevel, 2011, -84), levelRssi(HashDatabaseHelper.evRssiScanValue, 2016, -80),
					toLong(ParkingDbHelper.dpReconnDelay, 1), levelRssi(ParkingDbHelper.dpRssiScanValue, 2021, -77), vibrate,
					toLong(HashDatabaseHelper.delayTime2Seconds, 1000), toLong(HashDatabaseHelper.delayTimeSeconds, 1000), 13000);
			serviceController.start(new NotificationConfig(this, NOTIFICATION_ID).setActivity(Main_Activity.class.getName()));
		} else {
			serviceController.configureManualService(HashDatabaseHelper.certificationId, HashDatabaseHelper.serialNum, houseUuid,
					"공동현관 출입 신호를 보냈습니다.", vibrate);
			serviceController.startManual(new ManualServiceConfig(this, NOTIFICATION_ID)
					.setActivity(Main_Activity.class.getName())
					.setHousedoorActivity(Notification_Dp_Activity.class.getName())
					.setNotificationHouse(IdResIds.houseViewId)
					.setNotificationParking(IdResIds.parkingViewId)
					.setNotificationParkingText(R.id.parkingText)
					.setNotificationFinish(IdResIds.finishViewId));
		}
	}

	/** The house-door beacon UUID: the stored one, or the lock's prefix and its MAC. */
	static String houseUuid(String doorphoneMac) {
		if (doorphoneMac == null || doorphoneMac.isEmpty())
			return null;
		if (doorphoneMac.startsWith(HOUSE_UUID_PREFIX))
			return doorphoneMac.toLowerCase();
		return HOUSE_UUID_PREFIX + doorphoneMac.replace(":", "").toLowerCase();
	}

	/**
	 * TX level n of five (first..first+4) as an RSSI threshold: level 3, and any older stored value,
	 * is the service default, and each level reaches 4 dB further.
	 */
	static int levelRssi(String level, int first, int middleRssi) {
		try {
			int n = Integer.parseInt(level) - first;
			return n >= 0 && n <= 4 ? middleRssi - (n - 2) * 4 : middleRssi;
		} catch (NumberFormatException e) {
			return middleRssi;
		}
	}

	private static long toLong(String value, long unit) {
		try {
			return Long.parseLong(value) * unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_CLICK_PARKING.equals(intent.getAction())) {
				startActivity(new Intent(Main_Activity.this, EnableAlertDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				requestParkingZone(false);
			} else {
				// A TX level changed in the settings: restart the service with the stored levels.
				serviceController.stop(Main_Activity.this);
				startPhoneKeyService();
			}
		}
	};

	/**
	 * Asks the complex server for the free zones; the reply's text goes to the manual notification,
	 * and to the zone list when asked for.
	 */
	private void requestParkingZone(final boolean showList) {
		new ParkingResponseHandler(this).requestParkingZone(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(new Intent(ACTION_TEXT_PARKING).setPackage(getPackageName())
						.putExtra("text", FireBaseMessagingService.lastMessage));
				if (showList)
					showZoneList();
			}
		});
	}

	private void showZoneList() {
		ZoneListDialog dialog = new ZoneListDialog(this);
		for (Object item : ParkingResponseHandler.zoneList) {
			CardItem zone = (CardItem) item;
			dialog.addItem(zone.getId(), zone.getTitle(), zone.getSubtitle(), zone.getDesc(), zone.getKey(), zone.getValue(), zone.getFlag());
		}
		dialog.bindAdapter();
		dialog.show();
	}

	public void onParkingInfoClicked(View v) {
		startActivity(new Intent(this, ParkingInfo_Activity.class));
	}

	public void onFavoriteInfoClicked(View v) {
		new ParkingResponseHandler(this).requestFavoriteInfo();
	}

	public void onFreeZoneClicked(View v) {
		requestParkingZone(true);
	}

	public void onSettingClicked(View v) {
		startActivity(new Intent(this, Register_Activity.class));
	}

	public void onBleScanClicked(View v) {
		startActivityForResult(new Intent(this, BleScanList_Activity.class), 1000);
	}

	public void onServiceStopClicked(View v) {
		serviceController.stop(this);
		GlobalState.enabled = false;
	}

	@Override
	public void onError(int code) {
		Toast.makeText(this, "스마트폰키를 시작할 수 없습니다. (오류 " + code + ")", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStarted() {
		GlobalState.enabled = true;
	}

	@Override
	public void onBeaconScanned(String uuid, int rssi, int major, int minor) {
		Log.d("Main_Activity", "beacon " + uuid + " rssi " + rssi);
	}

	@Override
	public void onFinish() {
		GlobalState.enabled = false;
	}

	@Override
	public void onStateChanged(int type, int value) {
		Log.d("Main_Activity", "state " + type + " : " + value);
	}
}
