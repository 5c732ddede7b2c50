/*
 * Drives the consent screen, the complex picker and the registration/settings screen under
 * Robolectric, against one local BackendServer shared by the whole class. Each test starts from
 * the same state. setUp points GlobalState at the server and recreates both hash stores with the
 * keys the screens update. It also resets the static HashDatabaseHelper, ParkingDbHelper and
 * Register_Activity fields that earlier tests or screens may have changed. Tests then start
 * activities, click views or call onActivityResult directly, and check toasts, started intents,
 * result codes, button drawables and stored hash values. Work the activities do on worker threads
 * is awaited by idling the main looper and sleeping in short rounds.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.parking.DangiInfo;
import app.parking.DrawableIds;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.StringIds;
import app.parking.ViewIds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Consent, complex picker and the registration/settings screen (jobs J3-J6). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationScreensTest {

    /**
     * Started once before the first test and stopped after the last, so every test and every
     * activity reaches the same url.
     */
    private static BackendServer server;
    private Context ctx;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The Robolectric application serves as context for the stores and for reading resource
        // strings such as the picker's extra keys.
        ctx = RuntimeEnvironment.getApplication();
        // Screens read the main server url from this static, so it must be set before any activity
        // is created.
        GlobalState.mainServerUrl = server.url();
        // Reset for each test because the last part of txPowerTapStoresAndBroadcastsOncePerSecond
        // turns it off; with it false the tx buttons store nothing and show a toast instead.
        GlobalState.enabled = true;
        // The stores as Intro_Activity opens them, with the rows this screen updates.
        Intro_Activity.mainDbHelper = GlobalState.mainDbHelper = new HashDatabaseHelper(ctx, "sopp3.db", null, 1);
        // The table must exist before insertHash. Each key gets an empty value so later updates
        // and getHashValue calls find a row, and assertions that a value stayed "" start from
        // that.
        Intro_Activity.mainDbHelper.createHashTable();
        for (String key : new String[] {"ONEPASS_TX_LEVEL", "EV_RSSI_SCAN_VALUE", "RESERVATION_5", "UI_TYPE", "CI_TYPE", "DELAY_TIME1", "DELAY_TIME2"})
            Intro_Activity.mainDbHelper.insertHash(key, "");
        // Intro_Activity and GlobalState hold the same helper instance, so whichever one the
        // screens use, the tests read the same rows.
        Intro_Activity.parkingDbHelper = GlobalState.parkingDbHelper = new ParkingDbHelper(ctx, "sopp4.db", null, 1);
        Intro_Activity.parkingDbHelper.createHashTable();
        for (String key : new String[] {"DP_Rssi_Scan_Value", "Dangi_Name", "Dangi_Idx", "Server_Info", "Manual_Idx", "Parking_Type"})
            Intro_Activity.parkingDbHelper.insertHashEntry(key, "");
        // Screens read these static copies of stored values when they are created. Resetting them
        // gives each test an unregistered user with uiType "1", reservation5 "0" and manual index
        // "1", unless the test sets others before setupActivity.
        HashDatabaseHelper.onePassIdRegisterSuccess = "0";
        HashDatabaseHelper.uiType = "1";
        HashDatabaseHelper.serialNum = "";
        HashDatabaseHelper.carTagRegisterSuccess = "";
        HashDatabaseHelper.onePassTxLevel = HashDatabaseHelper.evRssiScanValue = "";
        HashDatabaseHelper.reservation5 = "0";
        ParkingDbHelper.dpRssiScanValue = ParkingDbHelper.dangiName = "";
        ParkingDbHelper.manualIdx = "1";
        // Register_Activity fills this from the server on a worker thread; clearing it lets
        // statusShowsOnTheButtonsAndTheServersManualOpens wait for the new url rather than find an
        // old one.
        Register_Activity.mTextManualUrl = "";
    }

    @Test
    public void agreementNeedsConsentThenOpensThePickerWithTheServersList() throws Exception {
        // setupActivity takes the activity through create, start and resume, so its views are laid
        // out and clickable.
        Agreement_Activity agreement = Robolectric.setupActivity(Agreement_Activity.class);
        View start = agreement.findViewById(ViewIds.agreementStartButton);
        // Without the consent check, the start button only shows a toast and starts nothing.
        start.performClick();
        assertEquals("동의를 체크해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agreement).getNextStartedActivity());
        // The privacy link starts the server's permission page for result, built from
        // GlobalState.mainServerUrl.
        agreement.findViewById(ViewIds.privacyLinkText).performClick();
        assertEquals(server.url() + "/manual/permission", shadowOf(agreement).getNextStartedActivityForResult().intent.getDataString());

        // Called directly with a null view; toggling consent switches the start button's
        // background to the agreed drawable.
        agreement.onAgreementCheckOnClick(null);
        assertEquals(DrawableIds.agreeOnButton, shadowOf(start.getBackground()).getCreatedFromResId());
        // The active network is removed to reach the offline path and restored afterwards, because
        // the later start click in this test must reach the server.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Online, the click asks the server for the complex list, so the picker intent only
        // appears after the reply has been handled.
        start.performClick();
        ShadowActivity.IntentForResult picker = awaitStartedForResult(agreement);
        assertEquals(DangiName_Activity.class.getName(), picker.intent.getComponent().getClassName());
        // Request 1001 with registerFlow 3 marks the consent path; the picker turns registerFlow
        // into its result code, as the flow table in the next test shows.
        assertEquals(1001, picker.requestCode);
        assertEquals(3, GlobalState.registerFlow);
        // The list travels as a Serializable extra under a key read from resources; its first
        // entry is the first complex in the server's list.
        List<?> list = (List<?>) picker.intent.getSerializableExtra(ctx.getString(StringIds.dangiListKey));
        assertEquals("Stand-in Apartments", ((DangiInfo) list.get(0)).getAptName());

        // The chosen complex's ManualIdx picks the instructions screen.
        String manualKey = ctx.getString(StringIds.dangiNameKey) + "_ManualIdx";
        // receiveResult delivers the result to the running activity as the picker would. Manual
        // index "4" leads to DPRegisterInfomation_Activity and is kept in
        // ParkingDbHelper.manualIdx. Index "1", on a second instance via onActivityResult, leads
        // to RegisterInfomation_Activity.
        shadowOf(agreement).receiveResult(picker.intent, 1001, new Intent().putExtra(manualKey, "4"));
        assertEquals(DPRegisterInfomation_Activity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", ParkingDbHelper.manualIdx);
        Agreement_Activity other = Robolectric.setupActivity(Agreement_Activity.class);
        other.onActivityResult(1001, 1001, new Intent().putExtra(manualKey, "1"));
        assertEquals(RegisterInfomation_Activity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerFiltersAndReturnsTheChosenComplexToEachCaller() {
        DangiName_Activity picker = startPicker();
        ListView list = picker.findViewById(ViewIds.dangiListView);
        EditText search = picker.findViewById(ViewIds.dangiSearchText);
        // Matching ignores case: "GREEN" matches both "Green Village" and "green park" from
        // startPicker's three entries, so the list shows 2 rows and the empty layout is gone.
        search.setText("GREEN");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, picker.findViewById(ViewIds.dangiEmptyLayout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // An empty query hides the list altogether rather than showing all three entries.
        search.setText("");
        assertEquals(View.GONE, list.getVisibility());

        // Each pair is a registerFlow value and the result code the picker must finish with: flow
        // 1 gives 1102, flow 2 gives 1000, flow 3 gives 1001.
        int[][] flowToResult = {{1, 1102}, {2, 1000}, {3, 1001}};
        Intent chosen = null;
        for (int[] pair : flowToResult) {
            GlobalState.registerFlow = pair[0];
            // A new picker for each round, because the previous one has finished.
            picker = startPicker();
            ((EditText) picker.findViewById(ViewIds.dangiSearchText)).setText("hill");
            list = picker.findViewById(ViewIds.dangiListView);
            // After the "hill" filter only "Blue Hill" is left, so item 0 is that complex, and
            // clicking it opens a confirmation alert.
            shadowOf(list).performItemClick(0);
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs whatever the positive button queued on the main looper before
            // isFinishing and the result are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(picker.isFinishing());
            assertEquals(pair[1], shadowOf(picker).getResultCode());
            chosen = shadowOf(picker).getResultIntent();
        }
        // chosen holds the result of the last round (flow 3). Its extras carry the name under the
        // resources key and the manual index under key + "_ManualIdx", here "7" from Blue Hill's
        // entry.
        String key = ctx.getString(StringIds.dangiNameKey);
        assertEquals("Blue Hill", chosen.getStringExtra(key));
        assertEquals("7", chosen.getStringExtra(key + "_ManualIdx"));

        // Register_Activity stores the pick (request 1102) in both stores.
        HashDatabaseHelper.onePassIdRegisterSuccess = "1";
        Register_Activity register = Robolectric.setupActivity(Register_Activity.class);
        register.onActivityResult(1102, 1102, chosen);
        assertEquals("http://10.1.2.3:8080", Intro_Activity.parkingDbHelper.getHashValue("Server_Info"));
        assertEquals("Blue Hill", Intro_Activity.parkingDbHelper.getHashValue("Dangi_Name"));
        assertEquals("22", Intro_Activity.parkingDbHelper.getHashValue("Dangi_Idx"));
        assertEquals("7", Intro_Activity.parkingDbHelper.getHashValue("Manual_Idx"));
        assertEquals("2", Intro_Activity.parkingDbHelper.getHashValue("Parking_Type"));
        assertEquals("9", Intro_Activity.mainDbHelper.getHashValue("UI_TYPE"));
        assertEquals("30", Intro_Activity.mainDbHelper.getHashValue("DELAY_TIME1"));
        assertEquals("Blue Hill", ((TextView) register.findViewById(ViewIds.txtAptName)).getText().toString());

        picker = startPicker();
        // Cancelling finishes the picker with a toast that complex registration is not complete.
        picker.onBtnCancelClicked(null);
        assertEquals("단지등록이 완료되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void txPowerTapStoresAndBroadcastsOncePerSecond() {
        Register_Activity register = Robolectric.setupActivity(Register_Activity.class);
        // Advances the main looper's clock one second before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        register.findViewById(ViewIds.btnTxPower3).performClick();
        // Tx button 3 writes its level into ONEPASS_TX_LEVEL, lights its own background and
        // broadcasts the UKR RSSI control action.
        assertEquals("2013", Intro_Activity.mainDbHelper.getHashValue("ONEPASS_TX_LEVEL"));
        assertEquals(DrawableIds.btnTxPowerOn, shadowOf(register.findViewById(ViewIds.btnTxPower3).getBackground()).getCreatedFromResId());
        assertTrue(broadcastSent("kr.co.evvera.smartonepass_project3_theh_ACTION_UKR_RSSI_VALUE_CONTROL"));

        // Tapped in the same second as the previous tap, the elevator button is ignored: its row
        // stays "" and its broadcast is never sent.
        register.findViewById(ViewIds.btnEleTxPower2).performClick();
        assertEquals("", Intro_Activity.mainDbHelper.getHashValue("EV_RSSI_SCAN_VALUE"));
        assertFalse(broadcastSent("kr.co.evvera.smartonepass_project3_theh_ACTION_EV_RSSI_VALUE_CONTROL"));

        // After another second a tap goes through again; this one writes the DP row in the parking
        // store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        register.findViewById(ViewIds.btnDpTxPower5).performClick();
        assertEquals("2025", Intro_Activity.parkingDbHelper.getHashValue("DP_Rssi_Scan_Value"));
        assertTrue(broadcastSent("kr.co.evvera.smartonepass_project3_theh_ACTION_DP_RSSI_VALUE_CONTROL"));

        // With the service disabled, even a tap a second later stores nothing and shows the
        // service-stopped toast.
        GlobalState.enabled = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        register.findViewById(ViewIds.btnEleTxPower2).performClick();
        assertEquals("", Intro_Activity.mainDbHelper.getHashValue("EV_RSSI_SCAN_VALUE"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서비스 중지중"));
    }

    @Test
    public void statusShowsOnTheButtonsAndTheServersManualOpens() throws Exception {
        // With setUp's defaults (unregistered, uiType "1"), the door-phone button shows the
        // unregistered drawable, the register number is empty and the service manual button is
        // visible.
        Register_Activity unregistered = Robolectric.setupActivity(Register_Activity.class);
        assertEquals(DrawableIds.btnUnregistered, backgroundOf(unregistered, ViewIds.btnDoorPhone1));
        assertEquals("", ((TextView) unregistered.findViewById(ViewIds.txtRegisterNum)).getText().toString());
        assertEquals(View.VISIBLE, unregistered.findViewById(ViewIds.btnServiceManual).getVisibility());

        // Registered state is read from these statics when the activity is created, so they are
        // set before setupActivity.
        HashDatabaseHelper.onePassIdRegisterSuccess = "1";
        HashDatabaseHelper.serialNum = "12345678";
        HashDatabaseHelper.carTagRegisterSuccess = "1";
        // With UI type "4", lytSetting2 is shown instead of lytSetting.
        HashDatabaseHelper.uiType = "4";
        HashDatabaseHelper.reservation5 = "1"; // bit 6 clear: no door-phone page button
        Register_Activity register = Robolectric.setupActivity(Register_Activity.class);
        assertEquals(DrawableIds.btnRegistered, backgroundOf(register, ViewIds.btnDoorPhone2));
        assertEquals(DrawableIds.btnCarTagRegistered, backgroundOf(register, ViewIds.btnCarTag));
        assertEquals("등록번호: 12345678", ((TextView) register.findViewById(ViewIds.txtRegisterNum)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(ViewIds.lytSetting2).getVisibility());
        assertEquals(View.GONE, register.findViewById(ViewIds.lytSetting).getVisibility());
        assertEquals(View.GONE, register.findViewById(ViewIds.btnServiceManual).getVisibility());

        // The manual url reaches mTextManualUrl from a worker thread. The loop polls up to 100 ×
        // 50 ms, about 5 s, before clicking, or the click would find no url yet.
        for (int i = 0; i < 100 && !Register_Activity.mTextManualUrl.endsWith("/images/manual_1.png"); i++)
            Thread.sleep(50);
        // The manual button opens that image url with ACTION_VIEW, outside the app.
        register.findViewById(ViewIds.btnManual).performClick();
        Intent manual = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals(server.url() + "/images/manual_1.png", manual.getDataString());

        // Registered: back goes to the main screen.
        register.onBackClicked(null);
        assertEquals(Main_Activity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void idRegistrationNeedsBluetoothAndHandsOverToTheDoorPhoneDialog() {
        HashDatabaseHelper.uiType = "2";
        Register_Activity register = Robolectric.setupActivity(Register_Activity.class);
        // With the adapter off, the ID button only shows a toast that Bluetooth is off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        register.findViewById(ViewIds.btnDoorPhone1).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("블루투스가 꺼져 있습니다"));

        // Once Bluetooth is on, the same button starts the scan dialog for result, with request
        // 1100 and RegScanAlertDialog's title extra.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        register.findViewById(ViewIds.btnDoorPhone1).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(1100, scan.requestCode);
        assertEquals(RegScanAlertDialog.keyTitle, scan.intent.getStringExtra("SettingListTitleKey"));

        register.onActivityResult(1100, Activity.RESULT_CANCELED, new Intent()); // no scan value: just refreshes
        assertNull(shadowOf(register).getNextStartedActivityForResult());
        // Result code 1201 with a BLE_DP_SCAN_RESULT_VALUE hands over to RegDoorPhoneDialog,
        // looked up by name in RegScanAlertDialog's package, with request 1200.
        register.onActivityResult(1100, 1201, new Intent().putExtra("BLE_DP_SCAN_RESULT_VALUE", "1"));
        ShadowActivity.IntentForResult dialog = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(RegScanAlertDialog.class.getPackage().getName() + ".RegDoorPhoneDialog", dialog.intent.getComponent().getClassName());
        assertEquals(1200, dialog.requestCode);
    }

    private DangiName_Activity startPicker() {
        ArrayList<DangiInfo> list = new ArrayList<DangiInfo>();
        list.add(new DangiInfo(21, "Green Village", "10.1.2.1", "8080", "1", "1", "1", "1", 15, 60));
        list.add(new DangiInfo(22, "Blue Hill", "10.1.2.3", "8080", "2", "9", "7", "2", 30, 90));
        list.add(new DangiInfo(23, "green park", "10.1.2.4", "8080", "1", "1", "3", "1", 15, 60));
        Intent intent = new Intent(ctx, DangiName_Activity.class).putExtra(ctx.getString(StringIds.dangiListKey), list);
        return Robolectric.buildActivity(DangiName_Activity.class, intent).setup().get();
    }

    /**
     * Returns the resource id the view's background drawable was created from, for comparison with
     * DrawableIds.
     */
    private static int backgroundOf(Activity activity, int viewId) {
        return shadowOf(activity.findViewById(viewId).getBackground()).getCreatedFromResId();
    }

    /**
     * Scans every broadcast the application has sent so far, so true can come from any earlier
     * send of the same action.
     */
    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(intent.getAction())) return true;
        return false;
    }

    /** The picker is started from the worker thread's reply, posted to the main looper. */
    private static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s of sleeping. Each round idles the main looper so
        // posted replies run, then checks for an intent started for result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }
}
