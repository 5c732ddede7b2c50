/*
 * Runs the auto, manual and one-shot phone-key services against BleLockStandIn. The auto service
 * advertises the lobby payload when it sees the lobby beacon and stops on the elevator beacon. For
 * the house beacon it opens a gatt, answers the lock's challenge with a checksummed frame, and
 * closes the client if no connection comes. The manual service's notification buttons start the
 * one-shot advertiser or an activity carrying the extras of the latest start. The lock field is
 * built per test, so every test begins with Bluetooth, permissions and location on.
 */
package app.phonekey.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import app.ble.LookupTables;
import kr.co.pridadex.smart.service.BluetoothLeManualService;
import kr.co.pridadex.smart.service.BluetoothLeOnceAdvService;
import kr.co.pridadex.smart.service.PhonekeyBluetoothLeService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowToast;

import util.HexUtil;
import util.StringCoder;

/** The auto (PBS), manual (MAN) and one-shot (ADV) services against the lock stand-in (ble.md G1, G2). */
@RunWith(RobolectricTestRunner.class)
public class PhonekeyServicesTest {
	/**
	 * Shared with BleServiceControllerTest and used as the service extras and beacon UUIDs.
	 */
	static final String USER = "0123456789abcdef", SERIAL = "02311527";
	static final String LOBBY = "554b522d-4254-2d4f-6e65-506173734944", ELEVATOR = "45562d48-414c-4c2d-5265-616465724944";
	static final String HOUSE = "e8beda40-d04e-460d-b97a-aabbccddeeff";

	private final BleLockStandIn lock = new BleLockStandIn();
	private final Context app = RuntimeEnvironment.getApplication();

	/** iBeacon payload the lobby reader expects: 02 15, f7520000-0000-00ee-enc(userId), major 0, minor 0, tx C5. */
	static byte[] lobbyPayload() {
		// A 10-byte prefix, the first 16 hex digits (8 bytes) of the encoded user id and a 5-byte
		// suffix make 23 bytes in all.
		return HexUtil.hexToBytes("0215f7520000000000ee" + StringCoder.encode(USER).substring(0, 16) + "00000000c5");
	}

	private PhonekeyBluetoothLeService startAuto() {
		// Built straight from extras, bypassing BleServiceController, and no RSSI extras are
		// passed.
		Intent i = new Intent(app, PhonekeyBluetoothLeService.class).putExtra("serialNumber", SERIAL)
				.putExtra("userId", USER).putExtra("houseUuid", HOUSE).putExtra("activity", "android.app.Activity");
		return Robolectric.buildService(PhonekeyBluetoothLeService.class, i).create().startCommand(0, 1).get();
	}

	private ShadowBluetoothLeAdvertiser advertiser() {
		// This is the same adapter the lock uses, so the service's advertising shows up here.
		return shadowOf(lock.adapter.getBluetoothLeAdvertiser());
	}

	@Test
	public void lobbyBeaconAdvertisesTheUserIdAndElevatorBeaconStopsIt() {
		startAuto();
		lock.advertise(LOBBY, -60);
		// A count of one means exactly one advertising request is running.
		assertEquals(1, advertiser().getAdvertisementRequestCount());
		assertArrayEquals(lobbyPayload(), advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(0x004C));
		lock.advertise(ELEVATOR, -60);
		// A count of zero after the elevator beacon means the earlier advertisement was stopped.
		assertEquals(0, advertiser().getAdvertisementRequestCount());
	}

	@Test
	public void houseDoorChallengeGetsTheLookupFrameWithChecksum() throws Exception {
		PhonekeyBluetoothLeService service = startAuto();
		lock.advertise(HOUSE, -60);
		// The house advert makes the service open a gatt, which is read back by reflection and
		// then connected by accept.
		BluetoothGatt gatt = (BluetoothGatt) BleLockStandIn.field(service, "gatt");
		lock.accept(gatt);
		// The connection is signalled with a 1000 ms vibration.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// An RSSI reading of -50 with status 0 is fed before the challenge arrives.
		shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -50, 0);
		lock.notifyPhone("aa02020304");

		// The table cell is row 3, column 4, matching the last two bytes of the challenge
		// aa02020304. The body is 1 table byte + 8 encoded id bytes + 4 serial bytes = 13.
		byte[] body = HexUtil.hexToBytes(String.format("%02x", LookupTables.lookupTable[3][4]) + StringCoder.encode(USER) + SERIAL);
		// The checksum starts at the length 0x0D, adds each body byte as unsigned and keeps the
		// low 8 bits on the cast; a body summing to 0x3F0 gives 0x3FD, stored as 0xFD.
		int sum = 0x0D;
		for (byte b : body) sum += b & 0xFF;
		// The frame is 0xFF, 2, the length 13, the 13 body bytes and the checksum, 17 bytes in
		// all.
		byte[] expected = new byte[17];
		expected[0] = (byte) 0xFF;
		expected[1] = 2;
		expected[2] = 0x0D;
		System.arraycopy(body, 0, expected, 3, 13);
		expected[16] = (byte) sum;
		assertArrayEquals(expected, lock.written());
	}

	@Test
	public void manualFrontButtonAdvertisesOnce() throws Exception {
		// frontToast, both activity names, and the layout with its front button id all travel as
		// extras.
		Intent i = new Intent(app, BluetoothLeManualService.class).putExtra("serialNumber", SERIAL).putExtra("userId", USER)
				.putExtra("frontToast", "열림").putExtra("activity", "android.app.Activity")
				.putExtra("housedoorActivity", "android.app.Activity")
				.putExtra("notificationLayout", LayoutResIds.notificationLayoutRes)
				.putExtra("notificationFront", IdResIds.frontViewId);
		BluetoothLeManualService manual = Robolectric.buildService(BluetoothLeManualService.class, i).create().startCommand(0, 1).get();
		Notification n = shadowOf(manual).getLastForegroundNotification();
		// Applying the RemoteViews inflates a real view, so clicking the front button fires its
		// PendingIntent, which the idle then delivers.
		View view = n.contentView.apply(app, new FrameLayout(app));
		view.findViewById(IdResIds.frontViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BluetoothLeOnceAdvService.class.getName(), tap.getComponent().getClassName());
		// The one-shot service is built from the intent the button produced and advertises the
		// same lobby payload as the auto service.
		BluetoothLeOnceAdvService once = Robolectric.buildService(BluetoothLeOnceAdvService.class, tap).create().startCommand(0, 1).get();
		assertEquals(1, advertiser().getAdvertisementRequestCount());
		assertArrayEquals(lobbyPayload(), advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(0x004C));
		((AdvertiseCallback) BleLockStandIn.field(once, "advertiseCallback")).onStartSuccess(new AdvertiseSettings.Builder().build());
		// The toast shows the frontToast extra once the advertise callback has reported success.
		assertEquals("열림", ShadowToast.getTextOfLatestToast());
		// One second after success, the service has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(once).isStoppedBySelf());
		// A restart after a kill would bring a null intent: the one-shot asks for none.
		assertEquals(Service.START_NOT_STICKY, once.onStartCommand(tap, 0, 2));
	}

	@Test
	public void onceServiceOnAPhoneWithoutBluetoothStopsItself() {
		// With no Bluetooth support, the one-shot service stops itself on its start command even
		// though it has a user id.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Intent tap = new Intent(app, BluetoothLeOnceAdvService.class).putExtra("userId", USER);
		assertTrue(shadowOf(Robolectric.buildService(BluetoothLeOnceAdvService.class, tap).create().startCommand(0, 1).get()).isStoppedBySelf());
	}

	@Test
	public void manualServiceWithoutActivitiesTakesTheNewUserOnRestart() {
		Intent i = new Intent(app, BluetoothLeManualService.class).putExtra("serialNumber", SERIAL).putExtra("userId", USER)
				.putExtra("notificationLayout", LayoutResIds.notificationLayoutRes)
				.putExtra("notificationFront", IdResIds.frontViewId).putExtra("notificationHouse", IdResIds.houseViewId);
		ServiceController<BluetoothLeManualService> manual = Robolectric.buildService(BluetoothLeManualService.class, i).create().startCommand(0, 1);
		// The same intent with a new serial and user arrives as a second start command, with start
		// id 2.
		manual.withIntent(new Intent(i).putExtra("serialNumber", "02311528").putExtra("userId", "fedcba9876543210")).startCommand(0, 2);
		View view = shadowOf(manual.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
		view.findViewById(IdResIds.frontViewId).performClick();
		view.findViewById(IdResIds.houseViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both buttons use the values of the second start: the front button's service gets the new
		// user and the house button's activity gets the new serial.
		assertEquals("fedcba9876543210", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("userId"));
		assertEquals("02311528", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("serialNumber"));
	}

	@Test
	public void houseDoorConnectTimeoutClosesTheGattClient() throws Exception {
		PhonekeyBluetoothLeService service = startAuto();
		lock.advertise(HOUSE, -60);
		BluetoothGatt gatt = (BluetoothGatt) BleLockStandIn.field(service, "gatt");
		// With no accept, the connect goes unanswered, and within twenty seconds the service must
		// have closed its gatt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void updatedNotificationKeepsTheFinishButton() {
		PhonekeyBluetoothLeService service = startAuto();
		// The broadcast carrying a title and content rebuilds the foreground notification.
		app.sendBroadcast(new Intent("kr.co.pridadex.smart.receiver.notificationreceiver").putExtra("title", "t").putExtra("content", "c"));
		shadowOf(Looper.getMainLooper()).idle();
		// In the rebuilt notification, the house view id still carries the button that stops the
		// auto service.
		shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app)).findViewById(IdResIds.houseViewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhonekeyBluetoothLeService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
