/*
 * Walks Intro_Activity's start-up through its branches. Each test starts with Bluetooth on,
 * multi-advertising supported and GPS on. It then either grants everything up front or answers
 * permission requests one by one. Finally it lets the splash delay pass to see which screen
 * follows: Agreement_Activity for a phone not yet registered, or Main_Activity for one registered
 * through stored rows, a deep link or another app's content provider. The activity keeps its
 * database helpers in static fields, which the assertions read after start, and assertNoLogHolds
 * checks that key material never reaches the log.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.HttpUtil;
import app.parking.StringIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	/**
	 * The five runtime permissions that allowAll grants at once.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
	/**
	 * 16 hex digits; the deep link appends an 8-digit serial to it.
	 */
	static final String CERT = "0123456789ABCDEF";

	Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		HashDatabaseHelper.onePassIdRegisterSuccess = "";  // app statics outlive one test's sandbox
		// Both the state and the enabled flag are set, so a check on either sees Bluetooth on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
		// Only the GPS provider is enabled here; the GPS test switches it off again.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Everything granted and whitelisted: the start needs no answer from the user. */
	void allowAll() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Background location, notifications and the battery whitelist cover the steps that would
		// otherwise ask the user.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}

	Intro_Activity start(Intent intent) {
		// setup runs create, start and resume, so the activity's checks have run before this
		// returns.
		return Robolectric.buildActivity(Intro_Activity.class, intent).setup().get();
	}

	/** The screen the splash hands over to after its delay. */
	String nextScreen(Activity intro) {
		// Two seconds cover the splash delay before the next screen starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertTrue(intro.isFinishing());
		// Short class names start with a dot for classes in the app package; removing it turns
		// .Main_Activity into Main_Activity.
		return next.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	/** The user allows what the last request asked for. */
	void allow(Activity intro, int expectedCode) {
		ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
		assertEquals(expectedCode, request.requestCode);
		// The shadow grant makes later permission checks pass, matching the results handed to the
		// activity.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// permission reads as allowed.
		int[] results = new int[request.requestedPermissions.length];
		intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	@Test
	public void firstRunWritesDefaultsAndWalksThePermissionChainToAgreement() {
		// No store exists yet, so the start writes default rows into both helpers.
		Intro_Activity intro = start(new Intent(app, Intro_Activity.class));
		assertEquals("0", Intro_Activity.mainDbHelper.getHashValue("ID_ONEPASS_REGISTER_SUCCESS"));
		assertEquals("2013", Intro_Activity.mainDbHelper.getHashValue("ONEPASS_TX_LEVEL"));
		assertEquals("15", Intro_Activity.mainDbHelper.getHashValue("DELAY_TIME1"));
		assertEquals("2023", Intro_Activity.parkingDbHelper.getHashValue("DP_Rssi_Scan_Value"));
		assertEquals("false", Intro_Activity.parkingDbHelper.getHashValue("FCM_Token_Flag"));
		assertEquals(app, GlobalState.appContext);

		// The chain asks with request code 9000 first, then 9003.
		allow(intro, 9000);
		allow(intro, 9003);
		// After the permissions, the battery dialog is started for a result with code 1901, and an
		// OK result moves the intro on.
		ShadowActivity.IntentForResult battery = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(BatteryOptimizationDialog_Activity.class.getName(), battery.intent.getComponent().getClassName());
		assertEquals(1901, battery.requestCode);
		shadowOf(intro).receiveResult(battery.intent, Activity.RESULT_OK, null);
		assertEquals("Agreement_Activity", nextScreen(intro));
	}

	@Test
	public void registeredStoreLandsOnMain() {
		allowAll();
		// Uses the database names the activity opens, filled as a registered phone before start.
		HashDatabaseHelper store = new HashDatabaseHelper(app, "sopp3.db", null, 1);
		store.createHashTable();
		store.insertHash("ID_ONEPASS_REGISTER_SUCCESS", "1");
		store.insertHash("CERTIFICATION_ID", CERT);
		store.insertHash("SERIAL_NUM", "89ABCDEF");
		ParkingDbHelper parking = new ParkingDbHelper(app, "sopp4.db", null, 1);
		parking.createHashTable();
		parking.insertHashEntry("Access_Token", "tok-4711");
		Intro_Activity intro = start(new Intent(app, Intro_Activity.class));
		// The stored flag is loaded into the static field at start.
		assertEquals("1", HashDatabaseHelper.onePassIdRegisterSuccess);
		// The cipher key loaded from the stored rows is 8 bytes long.
		assertEquals(8, HashDatabaseHelper.cipherKeyBytes.length);
		assertEquals("Main_Activity", nextScreen(intro));
		// None of these may appear in any log message: the certification id, the serial, the
		// spaced hex form of the id's first bytes, or the access token.
		assertNoLogHolds(CERT, "89ABCDEF", "01 23 45", "tok-4711");
	}

	/** The reader key, its IV and the user's code stay out of the system log. */
	static void assertNoLogHolds(String... secrets) {
		// Every captured log entry is checked against every secret, but only the message text is
		// searched, not the tag. The failure message names the tag and message that leaked.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			for (String secret : secrets)
				assertFalse(item.tag + ": " + item.msg, item.msg.contains(secret));
	}

	@Test
	public void bluetoothOffOrNoAdvertisingShowsADialogThatCloses() {
		allowAll();
		// First branch: with Bluetooth off, a dialog appears whose OK button finishes the intro.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Intro_Activity intro = start(new Intent(app, Intro_Activity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("블루투스가 꺼져 있습니다"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());

		// Second branch: with Bluetooth on but no multi-advertising, a different dialog appears,
		// and it also finishes the intro without starting a screen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(false);
		intro = start(new Intent(app, Intro_Activity.class));
		// getLatestAlertDialog returns the newest dialog, the one this second start showed.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringIds.bleAdvertiseUnsupported), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void gpsOffAsksForLocationSettingsAndContinuesOnResult() {
		allowAll();
		LocationManager location = app.getSystemService(LocationManager.class);
		// GPS is off but the network provider is on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Intro_Activity intro = start(new Intent(app, Intro_Activity.class));
		// After the delay, the intro asks for a location resolution with request code 101 and also
		// opens the location settings screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowActivity.IntentSenderRequest resolution = shadowOf(intro).getLastIntentSenderRequest();
		assertEquals(101, resolution.requestCode);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS back on, the result for request 101 lets the start continue to the agreement
		// screen.
		shadowOf(intro).callOnActivityResult(101, Activity.RESULT_OK, null);
		assertEquals("Agreement_Activity", nextScreen(intro));
	}

	@Test
	public void deepLinkStoresTheComplexFromTheServer() throws Exception {
		allowAll();
		// A local backend answers the registration; its URL replaces the main server URL, which
		// the finally block restores.
		BackendServer server = BackendServer.start();
		try {
			GlobalState.mainServerUrl = server.url();
			// userCode is CERT followed by the serial 00001234, 16 + 8 = 24 characters.
			Uri link = Uri.parse("smartonepass://login?gate=1&username=kim&userCode=" + CERT + "00001234&userSecret=x&homeId=101&siteCode=1");
			Intro_Activity intro = start(new Intent(Intent.ACTION_VIEW, link).setClass(app, Intro_Activity.class));
			// The link is handled on a background thread, which is joined for up to 10 seconds
			// before the stores are read.
			intro.appToAppThread.join(10000);
			HashDatabaseHelper main = Intro_Activity.mainDbHelper;
			ParkingDbHelper parking = Intro_Activity.parkingDbHelper;
			assertEquals("1", main.getHashValue("ID_ONEPASS_REGISTER_SUCCESS"));
			assertEquals("00001234", main.getHashValue("SERIAL_NUM"));
			// CERTIFICATION_ID is stored encrypted, and decrypting it gives back CERT.
			assertEquals(CERT, new app.parking.CipherHelper().decrypt(main.getHashValue("CERTIFICATION_ID")));
			// The cipher key is the stored encrypted id as bytes, and the IV is the serial's
			// bytes.
			assertArrayEquals(HttpUtil.hexToBytes(main.getHashValue("CERTIFICATION_ID")), HashDatabaseHelper.cipherKeyBytes);
			assertArrayEquals(HttpUtil.hexToBytes("00001234"), HashDatabaseHelper.cipherIvBytes);
			// UI_TYPE, DELAY_TIME2 and the complex rows come from the server's answer.
			assertEquals("6", main.getHashValue("UI_TYPE"));
			assertEquals("60", main.getHashValue("DELAY_TIME2"));
			assertEquals(server.url(), parking.getHashValue("Server_Info"));
			assertEquals("Stand-in Apartments", parking.getHashValue("Dangi_Name"));
			assertEquals("1", parking.getHashValue("Dangi_Idx"));
			assertEquals("1", parking.getHashValue("Manual_Idx"));
			assertEquals("2", parking.getHashValue("Parking_Type"));
			assertEquals("Main_Activity", nextScreen(intro));
			// Neither the plain id nor its stored encrypted form may appear in a log message.
			assertNoLogHolds(CERT, main.getHashValue("CERTIFICATION_ID"));

			// Here userCode has 4 characters, against 24 in the first link.
			Intro_Activity shortCode = start(new Intent(Intent.ACTION_VIEW, Uri.parse("smartonepass://login?userCode=0123&siteCode=1")).setClass(app, Intro_Activity.class));
			assertEquals("Main_Activity", nextScreen(shortCode));   // the link is ignored, the stored phone starts
		} finally {
			// Restores the server URL so later tests do not reach the local backend.
			GlobalState.mainServerUrl = "https://onepass-server.example:443";
			server.stop();
		}
	}

	/** The older app's export, as its DBContentProvider serves it. */
	public static class OldAppProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The columns match what the import reads: an id, a key and a value.
			MatrixCursor rows = new MatrixCursor(new String[]{"_id", "HashKey", "HashValue"});
			// The HashTable path gets the registered main rows; any other path gets the single
			// complex-name row.
			if (uri.getLastPathSegment().equals("HashTable")) {
				rows.addRow(new Object[]{1, "ID_ONEPASS_REGISTER_SUCCESS", "1"});
				rows.addRow(new Object[]{2, "CERTIFICATION_ID", CERT});
				rows.addRow(new Object[]{3, "SERIAL_NUM", "89ABCDEF"});
			} else {
				rows.addRow(new Object[]{1, "Dangi_Name", "Old's Apartments"});
			}
			return rows;
		}

		/**
		 * onCreate returns true so the provider counts as loaded; the write operations change
		 * nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void providerImportCopiesTheOldAppsRows() {
		allowAll();
		ProviderInfo info = new ProviderInfo();
		info.authority = "kr.co.evvera.smartonepass_project3_hyundai.DBContentProvider";
		// Registering under this authority makes the provider visible to the intro's import.
		Robolectric.buildContentProvider(OldAppProvider.class).create(info);
		Intro_Activity intro = start(new Intent(app, Intro_Activity.class));
		// The imported rows land in both helpers and in the static complex name, and with the
		// registration row the intro goes to Main_Activity.
		assertEquals(CERT, Intro_Activity.mainDbHelper.getHashValue("CERTIFICATION_ID"));
		assertEquals("Old's Apartments", Intro_Activity.parkingDbHelper.getHashValue("Dangi_Name"));
		assertEquals("Old's Apartments", ParkingDbHelper.dangiName);
		assertEquals("Main_Activity", nextScreen(intro));
	}
}
