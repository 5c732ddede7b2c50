package kr.co.pridadex.smart.service;

import util.LocationUtil;
import util.Logger;
import util.StringCoder;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * BLE Advertisement Service
 */
public class BluetoothLeOnceAdvService extends Service {
	private static final String TAG = BluetoothLeOnceAdvService.class.getSimpleName();

	//--- Bluetooth variables
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeAdvertiser bluetoothLeAdvertiser;

	private String userId;
	private String frontToast;

	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "onCreate");

		//--- Initialization of Bluetooth variables
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// A device without Bluetooth has no adapter; onStartCommand then stops the service.
		if (bluetoothAdapter != null)
			bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy");

		// Clears any pending work on this service's handler, including the one-second stop timer
		// posted in onStartCommand.
		handler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);
		// Stops any advertising still running if the service ends before the 3.5-second advertise
		// timeout.
		setAdvertising(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "onStartCommand");

		//	Install parameters send from host app
		userId = intent.getStringExtra("userId");
		frontToast = intent.getStringExtra("frontToast");

		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Logger.error(TAG, "BT not enabled");
			stopSelf();
			return START_NOT_STICKY;
		}

		// Advertising also requires location services to be on, so a tap while they are off ends
		// here with no advertisement.
		if (!LocationUtil.isLocationEnabled(getApplicationContext())) {
			Logger.error(TAG, "Location not enabled");
			stopSelf();
			return START_NOT_STICKY;
		}

		setAdvertising(true);
		// Every tap is a one-shot: the service stops about a second after the last tap starts
		// advertising, and onDestroy then stops the advertisement, well before the 3500 ms timeout.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopSelf();
				Intent it = new Intent(getApplicationContext(), BluetoothLeOnceAdvService.class);
				stopService(it);
			}
		}, 1000);

		return START_NOT_STICKY;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);

		Logger.debug(TAG, "unbindService");
	}

	/**
	 * Build Advertise Settings with advertising timeout.
	 *
	 * @param connectable connectability of BLE device.
	 * @param advertiseDelay	advertising timeout in milliseconds
	 * @return AdvertiseSettings
	 *
	 */
	private AdvertiseSettings buildAdvertiseSettings(boolean connectable, int advertiseDelay) {
		final int advertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
		final int txPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
		Logger.info(TAG, "advertiseMode : " + advertiseMode + " txPowerLevel : " + txPowerLevel);

		AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
		settingsBuilder.setAdvertiseMode(advertiseMode);
		settingsBuilder.setConnectable(connectable);
		// A timeout in milliseconds, which AdvertiseSettings limits to at most 180000. A value of
		// 0 means no timeout.
		settingsBuilder.setTimeout(advertiseDelay);
		settingsBuilder.setTxPowerLevel(txPowerLevel);
		return settingsBuilder.build();
	}

	/**
	 * Start/Stop Advertising.
	 *
	 * @param to	Flag to indicate advertisement state.
	 *
	 */
	private void setAdvertising(boolean to) {
		if (to) {
			Logger.debug(TAG, "Start Advertise");
			startAdvertising();
		} else {
			Logger.debug(TAG, "Stop Advertise");
			stopAdvertising();
		}
	}

	/**
	 * Start advertising.
	 *
	 */
	private void startAdvertising() {
		if (bluetoothAdapter == null)
			return;

		if (bluetoothLeAdvertiser == null)
			return;

		//	Bluetooth 이 켜져있지 않다면 중지.
		if (!bluetoothAdapter.isEnabled()) {
			return;
		}

		//	진행 중인 advertising 을 중지
		stopAdvertising();

		//	User Defined UUID 생성
		String uid = StringCoder.encode(userId);
		// The encoded ID must be at least 16 characters long. It fills the last two UUID groups, 4
		// and 12 characters, and must be hex for UUID.fromString to accept it.
		uid = uid.substring(0, 4) + "-" + uid.substring(4, 16);

		String uuid = "f7520000-0000-00ee-" + uid;
		Logger.info(TAG, "adv uuid : " + uuid);

		AdvertiseSettings advertiseSettings = buildAdvertiseSettings(true, 3500);
		AdvertiseData advertiseData = buildAdvertiseData(UUID.fromString(uuid), (short) 0, (short) 0,
				(byte) -59);

		bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
	}

	/**
	 * Stop advertising.
	 *
	 */
	private void stopAdvertising() {
		if (bluetoothAdapter == null)
			return;

		if (bluetoothLeAdvertiser == null)
			return;

		bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
	}

	/**
	 * Build advertising data.
	 *
	 * @param proximityUuid	Service UUID for advertising
	 * @param major identifier
	 * @param minor identifier
	 * @param txPower	ref RSSI
	 *
	 * @return AdvertiseData AdvertiseData
	 *
	 */
	private AdvertiseData buildAdvertiseData(UUID proximityUuid, short major, short minor, byte txPower) {
		// The 23 bytes are the 2 header bytes, 16 bytes of UUID, 2 bytes of major, 2 bytes of
		// minor and 1 byte of TX power: 2 + 16 + 2 + 2 + 1 = 23.
		byte[] manufacturerData = new byte[23];
		ByteBuffer byteBufer = ByteBuffer.wrap(manufacturerData);

		byteBufer.order(ByteOrder.BIG_ENDIAN);

		// The header bytes give type 2 and a length of 21 for the bytes that follow (16 + 2 + 2 +
		// 1). This matches the iBeacon layout, which is sent with manufacturer ID 76 (Apple).
		byteBufer.put((byte) 2);
		byteBufer.put((byte) 21);

		byteBufer.putLong(proximityUuid.getMostSignificantBits());
		byteBufer.putLong(proximityUuid.getLeastSignificantBits());

		byteBufer.putShort(major);
		byteBufer.putShort(minor);
		byteBufer.put(txPower);

		AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
		dataBuilder.addManufacturerData(76, manufacturerData);
		dataBuilder.setIncludeDeviceName(false);
		return dataBuilder.build();
	}


	/**
	 * Bluetooth Advertise callback
	 */
	private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartFailure(int errorCode) {
			super.onStartFailure(errorCode);
			Logger.error(TAG, "Adv Fail " + errorCode);
		}

		@Override
		public void onStartSuccess(AdvertiseSettings settings) {
			super.onStartSuccess(settings);
			Logger.info(TAG, "Adv Success " + settings.toString());

			//	본문에 적은 메세지를 보여준다 (FrontToast)
			Logger.info(TAG, "Adv Success[" + frontToast + "]");
			if (frontToast != null && !frontToast.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), frontToast, Toast.LENGTH_SHORT).show();
			}

		}
	};
}
