/*
 * Drives RegScanList_Activity through its scan modes, chosen by the title passed under
 * SettingListTitleKey, with RegDeviceStandIn playing readers, door locks and car tags. Each test
 * starts from an unregistered phone whose hash keys exist but are empty, sends adverts into the
 * running scan, taps list rows and answers the resulting GATT connection. It then checks the list
 * contents, the bytes the phone wrote, the values stored in the hash database and the activity's
 * finish or result.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.HttpUtil;
import app.parking.ViewIds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RegScanList_Activity (jobs.md J7; ble.md L1, L2b, L4). */
@RunWith(RobolectricTestRunner.class)
public class RegScanListTest {
	/**
	 * Service UUIDs advertised by the readers and car tags here; READER is also the GATT service
	 * each reader offers.
	 */
	static final String READER = "87211af0-e087-11e7-8f1a-0800200c9a66", CAR_TAG = "4361725f-5461-675f-5465-726d696e616c";
	BluetoothAdapter adapter;
	HashDatabaseHelper db;

	@Before
	public void unregisteredPhone() {
		Application app = RuntimeEnvironment.getApplication();
		// The helper is published through both Intro_Activity and GlobalState so the activity uses
		// the same database the test reads.
		Intro_Activity.mainDbHelper = GlobalState.mainDbHelper = db = new HashDatabaseHelper(app, "sopp3.db", null, 1);
		db.createHashTable();
		for (String key : new String[] {"ID_ONEPASS_REGISTER_SUCCESS", "CERTIFICATION_ID", "SERIAL_NUM", "CI_TYPE", "UI_TYPE", "CAR_TAG_MAC", "ID_CARTAG_REGISTER_SUCCESS"})
			db.insertHash(key, "");
		// The static registration flag is reset so no earlier test leaves the phone marked
		// registered.
		HashDatabaseHelper.onePassIdRegisterSuccess = "0";
		// Runs before any screen is built so scanning can start as soon as open() sets the
		// activity up.
		adapter = RegDeviceStandIn.bluetoothOn();
	}

	RegScanList_Activity open(String title) {
		// Each test passes one of RegScanAlertDialog's title constants, which selects what the
		// screen scans for and how a tap is handled.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegScanList_Activity.class).putExtra("SettingListTitleKey", title);
		return Robolectric.buildActivity(RegScanList_Activity.class, intent).setup().get();
	}

	@Test
	public void readerRegistrationSendsIdAndSerialAndStoresThem() {
		RegScanList_Activity screen = open(RegScanAlertDialog.callTitle);
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		RegDeviceStandIn.advertise(reader, RegDeviceStandIn.serviceAdvert(READER), -70);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("00:11:22:33:44:66"), RegDeviceStandIn.serviceAdvert(READER), -80);
		ListView list = screen.findViewById(ViewIds.listView);
		assertEquals(1, list.getAdapter().getCount());   // RSSI -75 or better only

		shadowOf(list).performItemClick(0);
		RegDeviceStandIn device = new RegDeviceStandIn(READER, "87211af1-e087-11e7-8f1a-0800200c9a66", "87211af2-e087-11e7-8f1a-0800200c9a66");
		// The first BluetoothGatt the tap opened on that device is answered, which fires the
		// connection callback synchronously.
		device.accept(shadowOf(reader).getBluetoothGatts().get(0));
		// {1, 0} equals BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, so the phone has
		// enabled notifications before the reader sends anything.
		assertArrayEquals(new byte[] {1, 0}, device.notify.getDescriptors().get(0).getValue());
		device.notifyPhone(0xAA, 0x01, 0x09, 0x63);

		String id = HashDatabaseHelper.certificationId, serial = HashDatabaseHelper.serialNum;
		assertEquals(16, id.length());
		assertTrue(serial.matches("\\d{8}"));
		// The write is FF01 followed by the 16-hex-digit ID and the 8-digit serial read as hex: 2
		// + 8 + 4 = 14 bytes.
		assertArrayEquals(HttpUtil.hexToBytes("FF01" + id + serial), device.written());
		assertTrue(Register_Activity.dangiflag);   // UI 9 + CI 0x63

		// Result byte 0x00 makes the phone store all five keys; CI 0x63 is saved in decimal as
		// "99".
		device.notifyPhone(0xAA, 0x02, 0x00);
		assertEquals("1", db.getHashValue("ID_ONEPASS_REGISTER_SUCCESS"));
		assertEquals(id, db.getHashValue("CERTIFICATION_ID"));
		assertEquals(serial, db.getHashValue("SERIAL_NUM"));
		assertEquals("9", db.getHashValue("UI_TYPE"));
		assertEquals("99", db.getHashValue("CI_TYPE"));
		// The screen closes on a delay, so four seconds of looper time pass before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shortOrFailedReaderAnswersStoreNoRegistration() {
		RegScanList_Activity screen = open(RegScanAlertDialog.keyTitle);
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		RegDeviceStandIn.advertise(reader, RegDeviceStandIn.serviceAdvert(READER), -60);
		shadowOf((ListView) screen.findViewById(ViewIds.listView)).performItemClick(0);
		RegDeviceStandIn device = new RegDeviceStandIn(READER, "87211af1-e087-11e7-8f1a-0800200c9a66", "87211af2-e087-11e7-8f1a-0800200c9a66");
		device.accept(shadowOf(reader).getBluetoothGatts().get(0));
		// A lone 0xAA byte does not end the exchange, since the next notification still sets
		// UI_TYPE.
		device.notifyPhone(0xAA);
		device.notifyPhone(0xAA, 0x01, 0x02);   // no CI byte
		// Without a CI byte, UI 0x02 is stored as "2" and CI_TYPE falls back to "0".
		assertEquals("2", db.getHashValue("UI_TYPE"));
		assertEquals("0", db.getHashValue("CI_TYPE"));

		// A non-zero result byte 0x01 clears the registration: success "0", an ID of sixteen F
		// characters and UI_TYPE back to "0".
		device.notifyPhone(0xAA, 0x02, 0x01);
		assertEquals("0", db.getHashValue("ID_ONEPASS_REGISTER_SUCCESS"));
		assertEquals("FFFFFFFFFFFFFFFF", db.getHashValue("CERTIFICATION_ID"));
		assertEquals("0", db.getHashValue("UI_TYPE"));
	}

	@Test
	public void doorLockAdvertInReaderScanHandsOverWith1201() {
		RegScanList_Activity screen = open(RegScanAlertDialog.firmwareUpdateTitle);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"),
				RegDeviceStandIn.serviceAdvert("e8be0000-d04e-460d-b97a-aabbccddeeff"), -60);
		// In this mode a door-lock advert ends the screen at once with result 1201 and value "1",
		// with no tap or looper idling.
		assertEquals(1201, shadowOf(screen).getResultCode());
		assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("BLE_DP_SCAN_RESULT_VALUE"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unansweredDoorLockConnectClosesTheScreenAndItsGatt() {
		// The controller is kept so the test can destroy the activity and then inspect the GATT it
		// had opened.
		org.robolectric.android.controller.ActivityController<RegScanList_Activity> controller = Robolectric.buildActivity(RegScanList_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegScanList_Activity.class).putExtra("SettingListTitleKey", RegScanAlertDialog.householdTitle)).setup();
		BluetoothDevice lock = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
		RegDeviceStandIn.advertise(lock, RegDeviceStandIn.serviceAdvert("e8be0000-d04e-460d-b97a-aabbccddeeff"), -60);
		shadowOf((ListView) controller.get().findViewById(ViewIds.listView)).performItemClick(0);
		// Nothing answers the connection, so 23 seconds of looper time pass until the screen
		// finishes on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// After destroy, the BluetoothGatt the tap opened is closed.
		assertTrue(shadowOf(shadowOf(lock).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void nearCarTagIsListedAndATapStoresItsMac() {
		RegScanList_Activity screen = open(RegScanAlertDialog.carTagTitle);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("C0:00:00:00:00:01"), RegDeviceStandIn.iBeacon(CAR_TAG), -65);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("C0:00:00:00:00:02"), RegDeviceStandIn.iBeacon(CAR_TAG), -55);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("C0:00:00:00:00:03"), RegDeviceStandIn.serviceAdvert(CAR_TAG), -60);
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("C0:00:00:00:00:04"), RegDeviceStandIn.serviceAdvert(READER), -50);
		ListView list = screen.findViewById(ViewIds.listView);
		// Only the two iBeacons carrying CAR_TAG are listed; the service-list advert with the same
		// UUID and the reader are not, and the -55 tag is first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("C0:00:00:00:00:02", list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		// A tap stores the row's MAC and the car-tag success flag with no GATT exchange; the
		// screen closes two seconds later.
		assertEquals("C0:00:00:00:00:02", db.getHashValue("CAR_TAG_MAC"));
		assertEquals("1", db.getHashValue("ID_CARTAG_REGISTER_SUCCESS"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());
	}
}
