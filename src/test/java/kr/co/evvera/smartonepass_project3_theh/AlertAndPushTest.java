/*
 * Covers a few small screens and a service. The push service takes a wake lock on creation. The
 * parking alert finishes itself after a delay and shows the zone picked by an intent index. The
 * battery dialog's buttons either ask the system to exempt this package from battery optimisation
 * or return a cancel result.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import app.parking.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AlertAndPushTest {

	@Test
	public void pushServiceWakesTheScreenOnCreation() {
		Robolectric.buildService(FireBaseMessagingService.class).create();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The lock is still held right after create.
		assertTrue(lock.isHeld());
	}

	@Test
	public void parkingAlertClosesItselfAfterTenSeconds() {
		Activity alert = Robolectric.buildActivity(EnableAlertDialogActivity.class).setup().get();
		// The alert is not finishing at 9000 ms but is by 10000 ms, which puts the close delay
		// above 9 seconds and at most 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertTrue(!alert.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(alert.isFinishing());
	}

	@Test
	public void parkingAlertShowsTheZoneAtTheIntentsIndex() {
		// Index 3 in ParkingInfoIdx selects the B1-A21 zone shown in the message.
		Activity alert = Robolectric.buildActivity(EnableAlertDialogActivity.class, new Intent().putExtra("ParkingInfoIdx", 3)).setup().get();
		assertEquals("현재 주차 위치 구역은 B1-A21입니다.", ((TextView) alert.findViewById(ViewIds.messageText)).getText().toString());
	}

	@Test
	public void batteryDialogOkAsksForThisPackageAndCancelReturnsCancel() {
		ActivityController<BatteryOptimizationDialog_Activity> controller = Robolectric.buildActivity(BatteryOptimizationDialog_Activity.class).setup();
		BatteryOptimizationDialog_Activity dialog = controller.get();
		// Both handlers are passed a null view, so neither may use its argument.
		dialog.onBtnOk(null);
		Intent asked = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
		// The data URI is package: followed by the app's own package name.
		assertEquals("package:" + dialog.getPackageName(), asked.getDataString());

		dialog.onBtnCancel(null);
		// Cancel ends with RESULT_CANCELED and the result extra set to cancel.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		assertEquals("cancel", shadowOf(dialog).getResultIntent().getStringExtra("result"));
	}
}
