/*
 * Checks that LocationApis.settingsChecker answers a settings request according to which providers
 * are on, with the network provider always on. check sets the providers on the shadow
 * LocationManager and connects an ApiClient with the location API. It sends one LocationRequest
 * with always-show set, then idles the main looper so the callback stores the delivered Status.
 * The tests expect success, or a status whose resolution opens the system location settings.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import api.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsCheckTest {
	/**
	 * A new instance per test gives each test its own plain activity, used as context and as the
	 * receiver of the resolution request.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** As Intro_Activity.checkLocationSettings does it, with network location on; returns the delivered status. */
	private Status check(boolean gpsOn, int priority) {
		LocationManager manager = activity.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ApiClient client = new ApiClient.Builder(activity.getApplicationContext()).addApi(LocationApis.locationApi).build();
		client.connect();
		LocationSettingsRequest request = new LocationSettingsRequest.Builder()
				.addRequest(LocationRequest.create().setPriority(priority)).setAlwaysShow(true).build();
		Status[] status = new Status[1];
		// The callback writes into a one-element array because a lambda can capture only
		// effectively final locals; status[0] stays null until the callback has run during the
		// idle below.
		LocationApis.settingsChecker.checkSettings(client, request).setResultCallback(result -> status[0] = result.getStatus());
		shadowOf(Looper.getMainLooper()).idle();
		return status[0];
	}

	@Test
	public void gpsOnOrNetworkForLowerAccuracySucceeds() {
		// 100 is LocationRequest.PRIORITY_HIGH_ACCURACY and 102 is
		// PRIORITY_BALANCED_POWER_ACCURACY; code 0 is success. GPS on satisfies high accuracy, and
		// network location alone satisfies balanced.
		assertEquals(0, check(true, 100).getStatusCode());
		assertEquals(0, check(false, 102).getStatusCode());
	}

	@Test
	public void highAccuracyWithGpsOffRequiresResolutionToLocationSettings() throws Exception {
		Status status = check(false, 100);
		// Code 6 is Play services' resolution-required status; starting its resolution must send
		// request 101 to the location source settings screen.
		assertEquals(6, status.getStatusCode());
		status.startResolutionForResult(activity, 101);
		ShadowActivity.IntentSenderRequest sent = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(101, sent.requestCode);
		// PendingIntents compare equal only when built from an equal intent and request code, so
		// the resolution must use request code 0 and this settings action.
		PendingIntent expected = PendingIntent.getActivity(activity, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
		assertEquals(expected.getIntentSender(), sent.intentSender);
	}
}
