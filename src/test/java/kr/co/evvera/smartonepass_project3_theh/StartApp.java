/*
 * Runs the real app under Robolectric against a local BackendServer and prints what it shows, for
 * reading rather than asserting. run prepares the simulated device and the launch intent. follow
 * then builds each started activity in turn: it lets worker threads answer, prints the screen and
 * takes the next started intent. It stops when nothing new starts or the intent leaves the app.
 * Each id from the click property is then looked up on the current screen and clicked, and follow
 * continues from there. lastToast lives across screens so each toast is printed once.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.parking.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

/**
 * Starts the app for a person, not a test (its name matches no surefire pattern):
 * {@code mvn -q test -Dtest=StartApp [-Dlink=smartonepass://login?userCode=...&siteCode=1] [-Dclick=idName,idName]}.
 * A device with Bluetooth on, every permission granted, GPS on and the battery whitelist set; the
 * stand-in server as the main server. Prints each screen the app reaches (activity, title, view
 * tree with ids and texts, a shown dialog, the latest toast), then clicks the named views in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Gives the package name used to resolve view ids and to tell app intents from outside ones.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last toast already printed, so a toast that is still the latest on a later screen is not
	 * printed again.
	 */
	Toast lastToast;

	@Test
	public void run() throws Exception {
		dalvik.system.CloseGuard.setEnabled(false);  // unclosed-cursor reports would bury the screens
		BackendServer server = BackendServer.start();
		GlobalState.mainServerUrl = server.url();
		String pkg = app.getPackageName();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Every permission the manifest requests is granted up front, so no permission prompt
		// stops the walk.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
		System.out.println("main server (stand-in): " + server.url());

		// The launcher intent supplies the starting component; a link property replaces it with an
		// ACTION_VIEW intent for that uri, sent to the same component.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
		if (System.getProperty("link") != null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link"))).setComponent(intent.getComponent());
		Activity screen = follow(null, intent);
		// An empty click property splits into one empty id, which is skipped. Clicks are also
		// skipped once screen is null, which happens when the first activity's class cannot be
		// loaded.
		for (String id : System.getProperty("click", "").split(",")) {
			if (id.isEmpty() || screen == null) continue;
			// Ids are resolved by resource name in the app's package; a name with no view on the
			// current screen is reported and not clicked.
			View view = screen.findViewById(screen.getResources().getIdentifier(id, "id", pkg));
			System.out.println("\n>>> click " + id + (view == null ? ": no such view on this screen" : ""));
			// Only a click that performClick reports as handled is followed; follow then lets the
			// current screen run on, with no new intent.
			if (view != null && view.performClick()) screen = follow(screen, null);
		}
		server.stop();
	}

	/** Starts intent (or lets screen run on), prints, and follows each app screen that is started. */
	Activity follow(Activity screen, Intent intent) throws Exception {
		// Each round either builds the activity for intent or, when called with a null intent,
		// keeps the given screen.
		while (true) {
			if (intent != null) {
				Class<? extends Activity> type;
				try {
					// The activity class is loaded by the name in the intent; if no such class
					// exists, the walk ends on the current screen.
					type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					System.out.println("\n=== " + intent.getComponent().getClassName() + ": not built");
					return screen;
				}
				screen = Robolectric.buildActivity(type, intent).setup().get();
			}
			// Intro_Activity's appToAppThread, when set, is joined for up to 10 s before printing.
			if (screen instanceof Intro_Activity && ((Intro_Activity) screen).appToAppThread != null)
				((Intro_Activity) screen).appToAppThread.join(10000);
			// Twenty rounds of 100 ms sleep and a main-looper idle, about 2 s in all.
			for (int i = 0; i < 20; i++) { // lets the server calls on worker threads answer
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(screen);
			// Three more seconds of looper time after printing let delayed posts run, any of which
			// may start the next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(screen).getNextStartedActivity();
			if (intent == null) return screen;
			// An intent with no component, or with another package's component, is printed and
			// ends the walk.
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("\n=== started outside the app: " + intent);
				return screen;
			}
		}
	}

	void print(Activity screen) {
		System.out.println("\n=== " + screen.getClass().getSimpleName() + " | title: " + screen.getTitle()
				+ (screen.isFinishing() ? " | finishing" : ""));
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		// Only the latest alert dialog is checked, and only its positive and negative buttons are
		// listed, when visible.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
			for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
				if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE)
					System.out.println("  [dialog button] " + dialog.getButton(which).getText());
		}
		// Any other showing dialog has its content tree printed like the screen's, indented one
		// level deeper.
		Dialog plain = ShadowDialog.getLatestDialog();
		if (plain != null && plain.isShowing() && !(plain instanceof AlertDialog)) {
			System.out.println("  [dialog]");
			print(plain.getWindow().getDecorView().findViewById(android.R.id.content), "    ");
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Prints one line per view, with nesting shown by indent. A line holds the class, #entry name
	 * (or the raw id when the resource has none), quoted text for any TextView, and "(hidden)"
	 * when not VISIBLE. Children of a hidden group are still printed.
	 */
	void print(View view, String indent) {
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (android.content.res.Resources.NotFoundException e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + hidden);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
