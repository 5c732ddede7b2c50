/*
 * Drives Main_Activity under Robolectric with the phone registration held in HashDatabaseHelper's
 * static fields, then checks what the screen starts. startRegisteredMain must run first in each
 * test because the activity reads those statics while it is being set up. Tests read started
 * services, started activities and sent broadcasts from the application's shadow. Broadcast
 * receivers and worker replies only take effect once the main looper is idled, so each test idles
 * it after sending.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import kr.co.pridadex.smart.service.PhonekeyBluetoothLeService;
import server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Fetched once per test instance; JUnit builds a new instance for every test, so each test
	 * sees the application Robolectric created for it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Bluetooth, permissions and GPS on; a registered phone in auto mode. */
	private Main_Activity startRegisteredMain() {
		RegDeviceStandIn.bluetoothOn();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		// The statics are assigned before buildActivity because setup() runs onCreate through
		// onResume; a value changed later is only picked up on a restart such as the one
		// ACTION_UKR_RSSI triggers below.
		HashDatabaseHelper.certificationId = "0123456789abcdef";
		HashDatabaseHelper.serialNum = "02311527";
		HashDatabaseHelper.doorphoneMac = "AA:BB:CC:DD:EE:FF";
		HashDatabaseHelper.manualService = "0";
		HashDatabaseHelper.onePassTxLevel = "2013";
		return Robolectric.buildActivity(Main_Activity.class).setup().get();
	}

	@Test
	public void startsTheAutoServiceFromTheStoredSettingsAndRestartsItOnANewLevel() {
		startRegisteredMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhonekeyBluetoothLeService.class.getName(), started.getComponent().getClassName());
		assertEquals("0123456789abcdef", started.getStringExtra("userId"));
		assertEquals("02311527", started.getStringExtra("serialNumber"));
		// The house UUID ends in the door-phone MAC lower-cased without colons: AA:BB:CC:DD:EE:FF
		// becomes aabbccddeeff.
		assertEquals("e8beda40-d04e-460d-b97a-aabbccddeeff", started.getStringExtra("houseUuid"));
		// Level 2013 gives -84 and, after the change below, 2015 gives -92: 4 dBm lower per level
		// step, the same step as the 2021 and 2025 pair in the next test.
		assertEquals(-84, started.getIntExtra("frontDoorRssi", 0));
		assertTrue(GlobalState.enabled);

		HashDatabaseHelper.onePassTxLevel = "2015";
		app.sendBroadcast(new Intent(Main_Activity.ACTION_UKR_RSSI));
		// The receiver only runs when the main looper is idled, so the restarted service can be
		// read only after this.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restarted = shadowOf(app).getNextStartedService();
		assertEquals(PhonekeyBluetoothLeService.class.getName(), restarted.getComponent().getClassName());
		assertEquals(-92, restarted.getIntExtra("frontDoorRssi", 0));
	}

	@Test
	public void txLevelsMapToRssiThresholdsAndOlderValuesKeepTheDefault() {
		// A string that is not a level, such as "-77", or an empty string, returns the default
		// argument unchanged.
		assertEquals(-69, Main_Activity.levelRssi("2021", 2021, -77));
		assertEquals(-85, Main_Activity.levelRssi("2025", 2021, -77));
		assertEquals(-77, Main_Activity.levelRssi("-77", 2021, -77));
		assertEquals(-77, Main_Activity.levelRssi("", 2021, -77));
	}

	@Test
	public void parkingTapShowsTheAlertAndSendsTheFreeZonesText() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			// Set before the activity starts so its parking request goes to the local
			// BackendServer.
			ParkingDbHelper.serverInfo = server.url();
			Main_Activity main = startRegisteredMain();
			app.sendBroadcast(new Intent(Main_Activity.ACTION_CLICK_PARKING));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(EnableAlertDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			Intent text = null;
			// Polls for up to 100 rounds of 50 ms, about five seconds, because the free-zone text
			// is broadcast after a worker thread gets its reply; getBroadcastIntents lists every
			// broadcast sent so far, so each round rescans all of them.
			for (int i = 0; i < 100 && text == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				for (Intent sent : shadowOf(app).getBroadcastIntents())
					if (Main_Activity.ACTION_TEXT_PARKING.equals(sent.getAction()))
						text = sent;
			}
			assertTrue(text.getStringExtra("text").contains("여유"));
		} finally {
			server.stop();
		}
	}
}
