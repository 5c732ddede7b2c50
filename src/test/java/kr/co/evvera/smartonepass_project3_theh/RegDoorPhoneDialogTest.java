/*
 * Runs RegDoorPhoneDialog's door-lock registration against a local BackendServer and
 * RegDeviceStandIn, and its failure path with Bluetooth never enabled. The success test seeds both
 * hash databases and the static fields the dialog writes, picks the first complex from the list
 * the server returns, then plays the lock: an iBeacon advert, a GATT connection answered through
 * the dialog's private bleConnector, and a notification. It then checks the status text, each
 * stored value and the delayed activity result.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.parking.DangiInfo;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.StringIds;
import app.parking.ViewIds;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** RegDoorPhoneDialog (jobs.md J8, ble.md L3): complex list, then the door lock through BleDoorConnector. */
@RunWith(RobolectricTestRunner.class)
public class RegDoorPhoneDialogTest {
	BackendServer server;
	/**
	 * Captured when JUnit builds the test instance, which happens once per test, so stopServer can
	 * restore the URL the test overwrites.
	 */
	final String mainServerUrl = GlobalState.mainServerUrl;

	@After
	public void stopServer() {
		GlobalState.mainServerUrl = mainServerUrl;
		// Null when the test never started a server, as in the Bluetooth-off test.
		if (server != null) server.stop();
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields declared by the owner's own class, not inherited ones;
		// setAccessible lets the test read private state.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void doorLockRegistrationStoresTheComplexAndDpMacAndReturnsOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HashDatabaseHelper db = Intro_Activity.mainDbHelper = GlobalState.mainDbHelper = new HashDatabaseHelper(app, "sopp3.db", null, 1);
		db.createHashTable();
		// Each key read at the end is inserted empty first, so a value found there was written by
		// the registration.
		for (String key : new String[] {"ID_ONEPASS_REGISTER_SUCCESS", "CERTIFICATION_ID", "SERIAL_NUM", "Dp_Mac", "UI_TYPE"})
			db.insertHash(key, "");
		ParkingDbHelper parking = Intro_Activity.parkingDbHelper = GlobalState.parkingDbHelper = new ParkingDbHelper(app, "sopp4.db", null, 1);
		parking.createHashTable();
		parking.insertHashEntry("Dangi_Name", "");
		parking.insertHashEntry("Server_Info", "");
		HashDatabaseHelper.onePassIdRegisterSuccess = "0";
		// Register_Activity's static text fields get fresh views because the dialog sets the
		// complex name on mTxtAptName, checked at the end.
		Register_Activity.mTxtAptName = new TextView(app);
		Register_Activity.mTxtAptNotice = new TextView(app);
		server = BackendServer.start();
		GlobalState.mainServerUrl = server.url();
		BluetoothAdapter adapter = RegDeviceStandIn.bluetoothOn();

		RegDoorPhoneDialog dialog = Robolectric.buildActivity(RegDoorPhoneDialog.class).setup().get();
		dialog.findViewById(ViewIds.registerButton).performClick();
		ShadowActivity.IntentForResult pick = null;
		// Up to 500 rounds of 10 ms, about five seconds, each idling the main looper; the loop
		// stops at the first intent started for result.
		for (int i = 0; i < 500 && pick == null; i++) {   // the complex list comes from a worker thread
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			pick = shadowOf(dialog).getNextStartedActivityForResult();
		}
		assertEquals(1000, pick.requestCode);
		assertEquals(DangiName_Activity.class.getName(), pick.intent.getComponent().getClassName());
		DangiInfo complex = (DangiInfo) ((ArrayList<?>) pick.intent.getSerializableExtra(dialog.getString(StringIds.dangiListKey))).get(0);

		String key = dialog.getString(StringIds.dangiNameKey);   // as DangiName_Activity answers
		// Each extra key is the dangiNameKey string plus a suffix, filled from the first DangiInfo
		// so the dialog receives exactly the complex the server listed.
		Intent chosen = new Intent().putExtra(key + "_Idx", complex.getIdx()).putExtra(key + "_DangiName", complex.getAptName())
				.putExtra(key + "_ServerIP", complex.getServerIp()).putExtra(key + "_ServerPort", complex.getServerPort())
				.putExtra(key + "_CiType", complex.getCiType()).putExtra(key + "_UiType", complex.getUiType())
				.putExtra(key + "_ManualIdx", complex.getManualIdx()).putExtra(key + "_ParkingType", complex.getParkingType());
		// Request code 1000 matches the pick started above, so the dialog handles it as the
		// complex choice.
		shadowOf(dialog).receiveResult(pick.intent, 1000, chosen);

		// After this advert the dialog opens a GATT connection, whose handle is then read out of
		// the private bleConnector by reflection.
		RegDeviceStandIn.advertise(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), RegDeviceStandIn.iBeacon("e8be0000-d04e-460d-b97a-aabbccddeeff"), -60);
		shadowOf(Looper.getMainLooper()).idle();
		RegDeviceStandIn lock = new RegDeviceStandIn("e8beda40-d04e-460d-b97a-17530819fc1a",
				"e8beda41-d04e-460d-b97a-17530819fc1a", "e8beda42-d04e-460d-b97a-17530819fc1a");
		// accept must get the very BluetoothGatt the dialog opened so the connection callback
		// reaches the dialog's own callback.
		lock.accept((BluetoothGatt) field(field(dialog, "bleConnector"), "gatt"));
		shadowOf(Looper.getMainLooper()).idle();
		// The lock receives one 12-byte write once the connection callback has run and the looper
		// is idled.
		assertEquals(12, lock.written().length);
		lock.notifyPhone(0xAA, 0x01, 0x01, 0x00);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("세대현관 ID 등록 완료", ((TextView) dialog.findViewById(ViewIds.statusText)).getText().toString());
		// Dp_Mac keeps e8beda40-d04e-460d-b97a and takes the advert UUID's last group,
		// aabbccddeeff.
		assertEquals("e8beda40-d04e-460d-b97a-aabbccddeeff", db.getHashValue("Dp_Mac"));
		assertEquals("1", db.getHashValue("ID_ONEPASS_REGISTER_SUCCESS"));
		assertEquals(HashDatabaseHelper.certificationId, db.getHashValue("CERTIFICATION_ID"));
		assertEquals(complex.getUiType(), db.getHashValue("UI_TYPE"));
		assertEquals(complex.getAptName(), parking.getHashValue("Dangi_Name"));
		assertEquals(server.url(), parking.getHashValue("Server_Info"));
		assertEquals(complex.getAptName(), Register_Activity.mTxtAptName.getText().toString());   // UI type 6 with a name

		// The result and finish are posted with a delay, so two seconds of looper time pass before
		// they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1200, shadowOf(dialog).getResultCode());
		assertEquals("1", shadowOf(dialog).getResultIntent().getStringExtra("BLE_DP_REG_RESULT_VALUE"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void bluetoothOffFailsAtOnceWithCode3AndReturnsZero() {
		HashDatabaseHelper.onePassIdRegisterSuccess = "1";
		// bluetoothOn is never called in this test, so the adapter is not enabled.
		RegDoorPhoneDialog dialog = Robolectric.buildActivity(RegDoorPhoneDialog.class).setup().get();
		dialog.startRegister();   // start() reports the failure before it returns
		assertEquals("세대현관 ID 등록 실패[3]", ((TextView) dialog.findViewById(ViewIds.statusText)).getText().toString());
		// buttonFlag is static and is left false by the failure.
		assertTrue(!RegDoorPhoneDialog.buttonFlag);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1200, shadowOf(dialog).getResultCode());
		assertEquals("0", shadowOf(dialog).getResultIntent().getStringExtra("BLE_DP_REG_RESULT_VALUE"));
	}
}
