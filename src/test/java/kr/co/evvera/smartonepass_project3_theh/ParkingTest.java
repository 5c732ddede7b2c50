/*
 * Exercises the parking features against a local BackendServer. ServerRequester sends requests
 * from worker threads, ParkingResponseHandler turns replies into started screens, notification
 * text and zone lists, and the favourite and map screens are built from the intents it produces.
 * setUp wires the static database helpers, the server address and the parking UI type into
 * GlobalState, Intro_Activity, ParkingDbHelper and Main_Activity before each test, because the
 * code under test reads those statics rather than taking arguments. waitFor bridges the asynchrony
 * by polling a condition while running whatever the workers posted to the main looper.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.parking.CardItem;
import app.parking.GlobalState;
import app.parking.ParkingResponseHandler;
import app.parking.RecordItem;
import app.parking.ResponseListener;
import app.parking.ServerRequester;
import app.parking.StringIds;
import app.parking.ViewIds;
import app.parking.ZoneListDialog;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
	BackendServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, stopped in tearDown, so replies never carry over between tests;
		// its URL goes into ParkingDbHelper.serverInfo below.
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		GlobalState.appContext = app;
		// One helper instance is shared through both GlobalState and Intro_Activity so either path
		// reads and writes the same database; createHashTable runs before any hash value is stored
		// or read.
		GlobalState.parkingDbHelper = Intro_Activity.parkingDbHelper = new ParkingDbHelper(app, "sopp4.db", null, 1);
		GlobalState.parkingDbHelper.createHashTable();
		GlobalState.floorDbHelper = new CrFloorDbHelper(app, "sopp5.db", null, 1);
		ParkingDbHelper.serverInfo = server.url();
		// Static, so it is set here for every test rather than inherited from whichever test ran
		// before.
		Main_Activity.uiParkingType = 2;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Polls (bounded) while the worker threads talk to the stand-in, running what they post to the main thread. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks once before sleeping so a condition already met costs no delay; otherwise up to
		// 500 rounds of 10 ms, about five seconds, each idling the main looper so posted callbacks
		// run before the next check. When the bound runs out the assertion fails the test instead
		// of hanging.
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 500 && !ok; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	/** Records "type:status" (or "type:notFound") of each callback. */
	static class Recorder implements ResponseListener {
		/**
		 * Appended to in callback order; onDataWithParams adds nothing, so only the other three
		 * callbacks show up here.
		 */
		final List<String> calls = new ArrayList<String>();
		public void onDataWithParams(int type, JSONObject result, int index, String fileId, String fileTitle) {}
		/**
		 * optInt gives 0 when the reply has no status, so a missing status records as "type:0".
		 */
		public void onDataReceived(int type, JSONObject result) { calls.add(type + ":" + result.optInt("status")); }
		public void onNotFound(int type) { calls.add(type + ":notFound"); }
		public void onError(int type, Exception e) { calls.add(type + ":error"); }
	}

	List<String> saveFavourites(String favor1, int dong1, String favor2, int dong2) throws Exception {
		final Recorder recorder = new Recorder();
		// Request type 19008 carries two zone names with their dong numbers; the last two
		// arguments are passed as an empty string and zero in every call made through this helper.
		new ServerRequester(recorder).saveFavoriteName(19008, favor1, dong1, favor2, dong2, "", 0);
		// Returns as soon as the first callback lands; a second one arriving later would still be
		// appended to the returned list, which failedRepliesAreHandledOnce relies on.
		waitFor(() -> !recorder.calls.isEmpty());
		return recorder.calls;
	}

	Intent nextStartedFromApp() throws Exception {
		// A one-element array lets the lambda store the intent, since captured locals must be
		// effectively final; getNextStartedActivity consumes each intent it returns, so polling
		// never sees the same one twice.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void whereIsMyCarShowsTheCarOnItsMapWithTheText() throws Exception {
		ParkingInfo_Activity screen = Robolectric.buildActivity(ParkingInfo_Activity.class).setup().get();
		TextView text = screen.findViewById(ViewIds.parkingLocationText);
		// The location text is filled in after the server reply, so the test waits for it to
		// become non-empty before asserting.
		waitFor(() -> text.getText().length() > 0);

		assertEquals("현재 B2층 A3에 주차되어 있습니다.", text.getText().toString());
		assertEquals("12가3456", ((Spinner) screen.findViewById(ViewIds.carSpinner)).getSelectedItem());
		// The map image is saved to SmartOnePass/Map/2.png under the app's files directory and
		// then shown in mapImage; the map layout holds exactly one child view.
		assertTrue(new File(app.getFilesDir(), "SmartOnePass/Map/2.png").exists());
		assertNotNull(((ImageView) screen.findViewById(ViewIds.mapImage)).getDrawable());
		assertEquals(1, ((RelativeLayout) screen.findViewById(ViewIds.mapLayout)).getChildCount());
	}

	@Test
	public void favouritesOpenFloorsAndZonesAndFetchTheFloorMaps() throws Exception {
		// Seeds two favourites on the server; 50000 is the status recorded for the accepted save,
		// and the favourite request below then reports both.
		assertEquals("[19008:50000]", saveFavourites("B1-A1", 101, "B2-A3", 103).toString());
		new ParkingResponseHandler(app).requestFavoriteInfo();
		// requestFavoriteInfo starts FavoriteInfo_Activity through the application, so the intent
		// is taken from the app's shadow and replayed into an activity built with setup().
		FavoriteInfo_Activity screen = Robolectric.buildActivity(FavoriteInfo_Activity.class, nextStartedFromApp()).setup().get();

		GridView floors = screen.findViewById(ViewIds.gridView);
		assertEquals(2, floors.getAdapter().getCount());
		RecordItem b1 = (RecordItem) floors.getAdapter().getItem(0);
		assertEquals("B1 전체 70대 15", b1.getCategory() + " " + b1.getName() + " " + b1.getDate());
		ListView zones = screen.findViewById(ViewIds.listView);
		assertEquals(2, zones.getAdapter().getCount());
		assertEquals("B2-A3", ((CardItem) zones.getAdapter().getItem(1)).getTitle());
		screen.findViewById(ViewIds.confirmButton).performClick(); // 확인 reopens the register screen with the saved zones
		final ShadowActivity.IntentForResult[] reg = new ShadowActivity.IntentForResult[1];
		// Intents started for result with another request code are consumed and skipped by the
		// poll; only the 1103 start ends it.
		waitFor(() -> (reg[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && reg[0].requestCode == 1103);
		assertEquals(FavoriteReg_Activity.class.getName(), reg[0].intent.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) reg[0].intent.getSerializableExtra(app.getString(StringIds.favoriteListKey))).size());

		// Fetching the favourites records floor 2 both in the static ParkingDbHelper.mapFloor and
		// in the Map_Floor hash entry; the UnderFloor_2.png download finishes later, so it is
		// waited for.
		assertEquals("2", ParkingDbHelper.mapFloor);
		assertEquals("2", GlobalState.parkingDbHelper.getHashValue("Map_Floor"));
		waitFor(() -> new File(app.getFilesDir(), "SmartOnePass/Map/UnderFloor_2.png").exists());
	}

	@Test
	public void chosenZonesAreSavedOnTheServerAndComeBack() throws Exception {
		ParkingDbHelper.mapFloor = "2";
		// The 19012 reply is fed straight to the handler instead of coming from the server; its
		// two icons mix string and numeric values for MapNo, PosX, PosY and Dong, so both forms
		// are parsed.
		new ParkingResponseHandler(app).onDataReceived(19012, new JSONObject("{status: 50000, NHFloorIcon: ["
				+ "{Block: 'B1-A2', MapNo: '1', PosX: '300', PosY: '200', Dong: '102'}, {Block: 'B2-A3', MapNo: 2, PosX: 500, PosY: 400, Dong: 103}]}"));
		// The overview is opened with mode "1" and empty grid and favourite lists, so nothing is
		// selected before registering.
		Intent extras = new Intent().putExtra(app.getString(StringIds.modeKey), "1")
				.putExtra(app.getString(StringIds.gridListKey), new ArrayList<RecordItem>())
				.putExtra(app.getString(StringIds.favoriteListKey), new ArrayList<CardItem>());
		FavoriteInfo_Activity info = Robolectric.buildActivity(FavoriteInfo_Activity.class, extras).setup().get();

		info.onBtnFavoriteRegClicked(null); // nothing saved yet: the server answers 50004, the empty register screen opens
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
		// The register screen is built from the exact intent the overview started, with the same
		// extras.
		FavoriteReg_Activity reg = Robolectric.buildActivity(FavoriteReg_Activity.class, started[0].intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the markers are drawn from a post

		// Confirming each marker's dialog selects one zone per floor, giving the two zones saved
		// below; the looper is idled so each dialog's handler runs before the next tap.
		for (RelativeLayout floor : new RelativeLayout[] {reg.floor1Slot, reg.floor2Slot}) {
			floor.getChildAt(0).performClick(); // the zone marker, then "확인" in its dialog
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		reg.onBtnSaveClicked(null);
		// Saving goes through the server, so the screen finishes asynchronously and
		// reg::isFinishing is polled.
		waitFor(reg::isFinishing);

		assertEquals(1103, shadowOf(reg).getResultCode());
		// The two activities are built separately, so the register screen's result code and intent
		// are handed to the overview by hand.
		shadowOf(info).receiveResult(started[0].intent, 1103, shadowOf(reg).getResultIntent());
		ListView zones = info.findViewById(ViewIds.listView);
		assertEquals(2, zones.getAdapter().getCount());
		CardItem second = (CardItem) zones.getAdapter().getItem(1);
		// The second item's flag holds the dong sent for that zone, 103 for B2-A3.
		assertEquals("B2-A3 103", second.getTitle() + " " + second.getFlag());
	}

	@Test
	public void freeZonesBuildTheListAndTheNotificationText() throws Exception {
		saveFavourites("B1-A1", 101, "B2-A3", 103);
		final boolean[] ready = {false};
		// The callback writes a flag in a one-element array, the form a lambda may assign to, and
		// waitFor polls that flag.
		new ParkingResponseHandler(app).requestParkingZone(() -> ready[0] = true);
		waitFor(() -> ready[0]);

		// Each of the two saved zones yields one line with its free count, read back through the
		// static FireBaseMessagingService.lastMessage.
		assertEquals(" B1 A-1 여유 : 12 \n B2 A-3 여유 : 21 \n", FireBaseMessagingService.lastMessage);
		ZoneListDialog dialog = new ZoneListDialog(app);
		// ZoneListDialog is filled by copying every field of each CardItem in the static
		// ParkingResponseHandler.zoneList, then bindAdapter attaches them to its list.
		for (Object zone : ParkingResponseHandler.zoneList) {
			CardItem c = (CardItem) zone;
			dialog.addItem(c.getId(), c.getTitle(), c.getSubtitle(), c.getDesc(), c.getKey(), c.getValue(), c.getFlag());
		}
		dialog.bindAdapter();
		assertEquals(2, ((ListView) dialog.findViewById(ViewIds.listView)).getAdapter().getCount());
	}

	@Test
	public void failedRepliesAreHandledOnce() throws Exception {
		// a refused save is reported once (it was reported twice)
		List<String> calls = saveFavourites("Z9-Q1", 1, "", 0);
		// Runs any callback still queued on the main looper so a second report of the same failure
		// would show up in calls.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[19008:50001]", calls.toString());

		// a free-zone reply with 50004 falls back to the floor overview
		new ServerRequester(new ParkingResponseHandler(app)).requestFloorDownload(19003, "/apt/unknown");
		Intent overview = nextStartedFromApp();
		assertEquals(FavoriteInfo_Activity.class.getName(), overview.getComponent().getClassName());
		// The overview receives two floors in its grid list even though no favourite data was
		// fetched.
		assertEquals(2, ((ArrayList<?>) overview.getSerializableExtra(app.getString(StringIds.gridListKey))).size());
	}
}
