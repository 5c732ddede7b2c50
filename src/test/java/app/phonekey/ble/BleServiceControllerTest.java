/*
 * Checks BleServiceController end to end. With Bluetooth off, a start only reports error 3. A
 * valid start launches PhonekeyBluetoothLeService in the foreground with the configured extras,
 * and a beacon the service scans comes back to onBeaconScanned. Each ServiceCallback method
 * appends a line to events, so every assertion compares the full ordered history of callbacks.
 */
package app.phonekey.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import kr.co.pridadex.smart.service.PhonekeyBluetoothLeService;
import listener.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BleServiceController's checks, its start of the auto service, and the local bus back to the host (jobs.md J10). */
@RunWith(RobolectricTestRunner.class)
public class BleServiceControllerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a fresh test instance per test, so each test starts with an empty history.
	 */
	private final List<String> events = new ArrayList<>();

	private BleServiceController controller() {
		BleServiceController c = new BleServiceController(app);
		c.setCallback(new ServiceCallback() {
			@Override public void onError(int code) { events.add("error " + code); }
			@Override public void onStarted() { events.add("started"); }
			@Override public void onBeaconScanned(String uuid, int rssi, int major, int minor) {
				events.add("beacon " + uuid + " " + rssi + " " + major + " " + minor);
			}
			@Override public void onFinish() { events.add("finish"); }
			@Override public void onStateChanged(int type, int value) { events.add("state " + type + value); }
		});
		// The first int, -84, is the value the started intent carries as frontDoorRssi.
		c.configureAutoService(PhonekeyServicesTest.USER, PhonekeyServicesTest.SERIAL, PhonekeyServicesTest.HOUSE,
				-84, -80, 3000, -77, true, 5000, 2000, 13000);
		return c;
	}

	/** A valid start; returns the intent it started the auto service with. */
	private Intent validStart() {
		// Background location and notification permission are granted here, on top of what
		// BleLockStandIn grants, before the start.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		controller().start(new NotificationConfig(app, 611912).setActivity("android.app.Activity"));
		// The controller starts the service, not the test, so the intent is read back from the
		// application's started-service queue.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void startWithBluetoothOffReportsError3() {
		// Only the Bluetooth check is made to fail, and the list holds that one error with no
		// started entry.
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
		controller().start(new NotificationConfig(app, 1));
		assertEquals(List.of("error 3"), events);
	}

	@Test
	public void validStartRunsTheAutoServiceInTheForegroundWithTheExtras() {
		// Built only for its side effects: Bluetooth on, permissions granted, location on.
		new BleLockStandIn();
		Intent started = validStart();
		assertEquals(List.of("started"), events);
		assertEquals(PhonekeyBluetoothLeService.class.getName(), started.getComponent().getClassName());
		assertEquals(PhonekeyServicesTest.USER, started.getStringExtra("userId"));
		assertEquals(PhonekeyServicesTest.SERIAL, started.getStringExtra("serialNumber"));
		assertEquals(PhonekeyServicesTest.HOUSE, started.getStringExtra("houseUuid"));
		assertEquals(-84, started.getIntExtra("frontDoorRssi", 0));
		PhonekeyBluetoothLeService service =
				Robolectric.buildService(PhonekeyBluetoothLeService.class, started).create().startCommand(0, 1).get();
		assertEquals(611912, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(LayoutResIds.notificationLayoutAltRes,
				shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
	}

	@Test
	public void scannedBeaconReachesOnBeaconScannedThroughTheLocalBus() {
		BleLockStandIn lock = new BleLockStandIn();
		Robolectric.buildService(PhonekeyBluetoothLeService.class, validStart()).create().startCommand(0, 1);
		lock.advertise(PhonekeyServicesTest.ELEVATOR, -70);
		// Nothing has arrived yet because the beacon is delivered over a bus on the main looper,
		// so the callback waits for the idle below.
		assertEquals(List.of("started"), events);
		shadowOf(Looper.getMainLooper()).idle();
		// The line holds the uuid, the rssi -70, major 1 and minor 2.
		assertEquals(List.of("started", "beacon " + PhonekeyServicesTest.ELEVATOR + " -70 1 2"), events);
	}
}
