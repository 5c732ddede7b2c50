/*
 * Runs a dialog-style screen that registers the phone with a household door unit over BLE. Tapping
 * register checks connectivity. A background thread then posts the stored phone id to the main
 * server, turns the returned complex list into DangiInfo objects and opens a picker. The picker's
 * result fills the parking and hash stores and calls startRegister. startRegister derives the
 * certification id and serial when none is registered, hands them to BleDoorConnector, and runs a
 * one-second countdown that gives up after 20 ticks. The connector's success or failure callback
 * saves the outcome, stops the countdown and closes the screen two seconds later with result code
 * 1200.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.ViewIds;
import app.parking.LayoutIds;
import app.parking.StringIds;
import app.parking.HttpUtil;
import app.parking.StatusCodes;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.DangiInfo;
import app.parking.CipherHelper;
import app.parking.NetworkUtil;
import app.phonekey.ble.BleDoorConnector;
import callback.RegisterCallback;
import base.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 세대현관 등록
 */
public class RegDoorPhoneDialog extends BaseActivity {

	private Button registerButton;
	private Button infoButton;

	/**
	 * Toggled by each register tap. It is true between a tap that starts the search and its cancel
	 * or a BLE callback result. It is public static, so its value outlives this instance.
	 */
	public static boolean registering;
	/**
	 * True while a BLE registration run is active. startRegister flips it, so the same call starts
	 * or stops a run depending on its current value.
	 */
	public static boolean buttonFlag;
	/**
	 * Set by any register tap and cleared on success. onTouchEvent uses it to choose which close
	 * path runs.
	 */
	public static boolean registerRequested;

	private ProgressBar progressBar;
	private TextView statusText;

	/**
	 * Scratch values for the parse loop in searchDangiNames. After a response they hold the fields
	 * of the last entry in the list.
	 */
	private static int dangiIdx;
	private static String aptName;
	private static String serverIp;
	private static String serverPort;
	private static String ciType;
	private static String uiType;
	private static String manualIdx;
	private static String parkingType;
	private static int delayTime1;
	private static int delayTime2;

	Thread searchThread;
	public static Activity activity;

	/**
	 * Created in onCreate. Every stop path calls stop() on it, so it must exist before any click
	 * or timer tick.
	 */
	private BleDoorConnector bleConnector = null;

	public CipherHelper cipherHelper = new CipherHelper();

	/**
	 * A cancelled Timer cannot take new tasks, so initTimer builds a fresh timer and task for each
	 * run.
	 */
	private TimerTask timerTask = null;
	private Timer timer = null;
	/**
	 * Countdown ticks seen in the current run. It is reset to 0 whenever a run starts, stops or
	 * ends.
	 */
	private int retryCount = 0;
	private int selectedIdx = 0;
	private String selectedDangiName = "";
	private String selectedServerIp = "";
	private String selectedServerPort = "";
	private String selectedCiType = "";
	private String selectedUiType = "";
	private String selectedManualIdx = "";
	private String selectedParkingType = "";
	
	/**
	 * Set by both BLE callbacks, so cancelRegister does not overwrite the final status text with
	 * the stop message.
	 */
	public boolean registerDone = false;
			
	/**
	 * One-shot guards in onTouchEvent, so a stream of touch events calls finish only once per
	 * path.
	 */
	boolean dialogClosed = false;
	boolean touchClosed = false;

	/**
	 * Copied from ParkingDbHelper.serverInfo when a complex is picked. onSuccess compares it with
	 * the new URL to flag a server change.
	 */
	public String previousServerInfo = ""; // 이전 서버 정보
	public String serverUrl = "";

	/**
	 * Updates both the in-memory ids and their stored rows. With result 0, an already registered
	 * phone (flag "1") gets an empty id and serial, and any other phone gets a fixed all-F id and
	 * the serial "00000000". Any other result stores the given values unchanged, which is how
	 * onSuccess re-saves the current ids.
	 */
	private void saveCertification(int result, String certificationId, String serialNum) {
		if(result == 0) {
			if(HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
				certificationId = "";
				serialNum = "";
			} else {
				certificationId = "FFFFFFFFFFFFFFFF";
				HashDatabaseHelper.certificationId = certificationId;

				serialNum = "00000000";
				HashDatabaseHelper.serialNum = serialNum;
			}
		}
		HashDatabaseHelper.certificationId = certificationId;
		HashDatabaseHelper.serialNum = serialNum;

		Intro_Activity.mainDbHelper.updateHash("CERTIFICATION_ID",certificationId);// 인증 ID
		Intro_Activity.mainDbHelper.updateHash("SERIAL_NUM",serialNum);// 일련번호
	}

	private void saveMacAddress(String address) {
		HashDatabaseHelper.doorphoneMac = address;//BLE MAC 주소
		Intro_Activity.mainDbHelper.updateHash("Dp_Mac",address);// BLE MAC
																	// 주소
	}

	private void saveRegisterSuccess(String value) {
		HashDatabaseHelper.onePassIdRegisterSuccess = value;// ONEPASS 등록성공 여부
		Intro_Activity.mainDbHelper.updateHash("ID_ONEPASS_REGISTER_SUCCESS",value);// ONEPASS
																		// 등록성공
																		// 여부
	}

	/**
	 * Runs only when no registration is stored (flag "0" or empty), so a registered phone keeps
	 * its ids. Order matters: certificationId is encrypted from a fresh time-based id first.
	 * phoneId, the key bytes and the serial are then derived from it, and the IV bytes come from
	 * the serial.
	 */
	private void prepareRegisterIds() {
		if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("0") || HashDatabaseHelper.onePassIdRegisterSuccess.equals("")) {
			// 등록하지 않은 경우
			// 세대현관 등록을 진행전에 가변값을 설정한다.
			String androidId = makeAndroidId(getApplicationContext());
			HashDatabaseHelper.certificationId = cipherHelper.encrypt(androidId);
			HashDatabaseHelper.phoneId = cipherHelper.encrypt(HashDatabaseHelper.certificationId);

			HashDatabaseHelper.cipherKeyBytes = HttpUtil.hexToBytes(HashDatabaseHelper.certificationId);
			Log.d("RegDoorPhoneDialog", "TEST DBHelper.mByArEncodePassingId updated");
			// Assigns serialNum and passes the same 8-digit string to hexToBytes in one step.
			HashDatabaseHelper.cipherIvBytes = HttpUtil.hexToBytes(HashDatabaseHelper.serialNum = makeKeySn(HashDatabaseHelper.certificationId));
		}
	}

	/**
	 * Each tick moves to the UI thread because the views can only be changed there. With
	 * schedule(task, 0, 1000) the first tick runs at once, so the text counts 19, 18 and so on.
	 * The twentieth tick, about 19 seconds after start, reports failure, stops BLE, cancels the
	 * timer and closes the screen.
	 */
	private void initTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						retryCount++;
						if (retryCount < 20) {
							statusText.setText("세대현관 ID 등록 중(" + (20 - retryCount) + ")");
						} else {
							progressBar.setVisibility(View.INVISIBLE);
							statusText.setText("세대현관 ID 등록 실패");
							buttonFlag = false;
							registerButton.setText("등록하기");
							bleConnector.stop();
							timer.cancel();
							finish();
						}
					}
				});
			}
		};
	}

	/**
	 * Resets the status only when no run is active and no callback has finished. buttonFlag is
	 * flipped either way, and the screen always closes.
	 */
	private void cancelRegister() {
		Log.d("RegDoorPhoneDialog", "mBBtnFlag : " + buttonFlag);
		Log.d("RegDoorPhoneDialog", "mBRegCheck : " + registerDone);
		if (buttonFlag == false && registerDone == false) {
			bleConnector.stop();
			registerButton.setText("등록하기");
			retryCount = 0;
			progressBar.setVisibility(View.INVISIBLE);
			statusText.setText("세대현관 ID 등록 중지");
		}
		buttonFlag = !buttonFlag;
		registerDone = false;
		finish();
	}

	/**
	 * Network work runs on its own thread, and the picker is started back on the UI thread. The
	 * phone id sent is whatever HashDatabaseHelper holds now, since prepareRegisterIds runs later
	 * in startRegister.
	 */
	private void searchDangiNames() {
		Log.d("RegDoorPhoneDialog", "doDangiNameSearch()");
		searchThread = new Thread() {
			@Override
			public void run() {
				// Gives this freshly created thread its own looper; each search starts a new
				// thread, so it is prepared once per thread.
				Looper.prepare();

				String url = GlobalState.mainServerUrl + "/apt";
				url += "/list/app/spk";

				try {
					JSONObject param = new JSONObject();
					param.put("IMEI", HashDatabaseHelper.phoneId);
					Log.d("RegDoorPhoneDialog", "IMEI set");

					String response = HttpUtil.request(url, "POST", param);
					Log.d("RegDoorPhoneDialog", "response = " + response);
					JSONObject obj = new JSONObject(response);

					// A missing status, msg or list key throws JSONException. The catch only
					// prints it, so no picker opens.
					int status = obj.getInt("status");
					obj.getString("msg");
					String dangiNameList = obj.getString("list");

					ArrayList<DangiInfo> dangiNameData = new ArrayList<DangiInfo>();

					// On a non-success status nothing opens and nothing is shown to the user.
					if (StatusCodes.isSuccess(status)) {
						JSONArray jsonArray = new JSONArray(dangiNameList);
						Log.d("RegDoorPhoneDialog", "단지명 개수 : " + jsonArray.length());

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							dangiIdx = json.getInt("Idx");
							aptName = json.getString("AptName");
							serverIp = json.getString("ServerIP");
							serverPort = json.getString("ServerPort");
							ciType = json.getString("CiType");
							uiType = json.getString("UiType");
							manualIdx = json.getString("ManualIdx");
							parkingType = json.getString("ParkingType");
							delayTime1 = json.getInt("DelayTime1");
							delayTime2 = json.getInt("DelayTime2");
							// UserCnt is written to storage on every loop pass, so after the loop
							// the stored value is the last entry's.
							HashDatabaseHelper.reservation5 = Integer.toString(json.getInt("UserCnt"));

							Intro_Activity.mainDbHelper.updateHash("RESERVATION_5", HashDatabaseHelper.reservation5);

							dangiNameData.add(new DangiInfo(dangiIdx, aptName, serverIp, serverPort, ciType, uiType, manualIdx, parkingType, delayTime1, delayTime2));
						}

						Intent intent = new Intent(getApplicationContext(), DangiName_Activity.class);
						Bundle bundle = new Bundle();

						bundle.putSerializable(getString(StringIds.dangiListKey), dangiNameData);
						intent.putExtras(bundle);

						// registerFlow picks the request code: 1102 for flow 1 and 1000 for flow
						// 2. Any other value opens nothing, and the register tap sets flow 2.
						runOnUiThread(() -> {
							if (GlobalState.registerFlow == 1) {
								startActivityForResult(intent, 1102);
								Log.d("RegDoorPhoneDialog", "ManualIdx TEST 6");
							} else if (GlobalState.registerFlow == 2) {
								startActivityForResult(intent, 1000);
								Log.d("RegDoorPhoneDialog", "ManualIdx TEST 7");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		searchThread.start();
	}

	/**
	 * Builds a 16-character decimal id from the current time in milliseconds followed by a
	 * zero-padded 3-digit random number. The formatted GMT time is only logged. For example, a
	 * 13-digit millisecond value plus "042" gives exactly 16 characters and is returned unchanged.
	 */
	private String makeAndroidId(Context context) {
		DateFormat gmtFormat = DateFormat.getTimeInstance();
		gmtFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		String gmtTime = gmtFormat.format(new Date());
		long ltime = System.currentTimeMillis();
		String strTime = String.valueOf(ltime);
		String _strRandom = String.format("%03d", new SecureRandom().nextInt(1000));
		Log.d("RegDoorPhoneDialog", "gmtTime = " + gmtTime);
		Log.d("RegDoorPhoneDialog", "strTime = ****");
		Log.d("RegDoorPhoneDialog", "_strRandom = ****");
		String androidId = strTime + _strRandom;
		String temp = "";
		int length = androidId.length();
		// Shorter results are left-padded with zeros. For example, 12 digits plus 3 random digits
		// gives 15, so one "0" is prefixed.
		if (length < 16) {
			for (int i = 0; i < 16 - length; i++) {
				temp += "0";
			}
			androidId = temp + androidId;
		}
		// A longer result is cut to its first 15 characters.
		if (length > 16) {
			androidId = androidId.substring(0, 15);
		}
		Log.d("RegDoorPhoneDialog", "androidId = ****");
		return androidId;
	}

	/**
	 * Reads the id as a hex number and packs bytes 1 to 3 of its big-endian form into one 24-bit
	 * value, printed as 8 decimal digits. For bytes 12 34 56 78 the value is 0x345678 = 3430008,
	 * returned as "03430008". The largest value, 16777215, still fits in 8 digits.
	 */
	private String makeKeySn(String id) {
		// toByteArray adds a leading zero byte when the top bit of the value is set, which shifts
		// the three bytes read by one position. An id that is not hex throws
		// NumberFormatException.
		byte idBytes[] = new BigInteger(id, 16).toByteArray();
		int keySn;

		Log.d("RegDoorPhoneDialog", "mStrId : ****");
		Log.d("RegDoorPhoneDialog", "a_by[1] : ****, (a_by[1] & 0xff) * 0x010000 : ****");
		Log.d("RegDoorPhoneDialog", "a_by[2] : ****, (a_by[2] & 0xff) * 0x0100 : ****");
		Log.d("RegDoorPhoneDialog", "a_by[3] : ****, (a_by[3] & 0xff): ****");

		keySn = ((idBytes[1] & 0xff) * 0x010000) + ((idBytes[2] & 0xff) * 0x0100) + (idBytes[3] & 0xff);
		Log.d("RegDoorPhoneDialog", "mNKeySn : ****");
		return String.format("%08d", keySn);
	}

	/**
	 * Acts as a toggle on buttonFlag. When idle, it prepares ids, passes the encoded id and serial
	 * to the connector and starts the countdown. When a run is active, it stops BLE and the timer
	 * and closes.
	 */
	public void startRegister() {
		Log.d("RegDoorPhoneDialog", "mBBtnFlag: " + buttonFlag);
		if (buttonFlag == false) {
			prepareRegisterIds();

			Log.d("RegDoorPhoneDialog", " DBHelper.mStrCertificationId2 updated");

			bleConnector.setAuthInfo(cipherHelper.encodeId(HashDatabaseHelper.certificationId), HashDatabaseHelper.serialNum);

			registerButton.setText("등록중지");
			progressBar.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("세대현관 ID 등록 중");
			initTimer();
			// Cleared before scheduling because the first tick runs immediately.
			retryCount = 0;
			timer.schedule(timerTask, 0, 1000);
		} else {
			bleConnector.stop();
			registerButton.setText("등록하기");
			retryCount = 0;
			timer.cancel();
			progressBar.setVisibility(View.INVISIBLE);
			statusText.setText("세대현관 ID 등록 중지");
			finish();
		}
		buttonFlag = !buttonFlag;
		if (buttonFlag) bleConnector.start(); // last: start() may call onFailed at once, which needs the timer
	}

	/**
	 * Only result code 1000 from the complex picker continues; any other result leaves the dialog
	 * as it is. The picked values go into the shared in-memory stores here, but server info and
	 * the stored rows change only in onSuccess.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1000) {
			data.getStringExtra(getString(StringIds.dangiNameKey));

			selectedIdx = data.getIntExtra(getString(StringIds.dangiNameKey) + "_Idx", 0);
			selectedDangiName = data.getStringExtra(getString(StringIds.dangiNameKey) + "_DangiName");
			selectedServerIp = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ServerIP");
			selectedServerPort = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ServerPort");
			selectedCiType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_CiType");
			selectedUiType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_UiType");
			selectedManualIdx = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ManualIdx");
			selectedParkingType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ParkingType");

			ParkingDbHelper.dangiIdx = String.valueOf(selectedIdx);

			Log.d("RegDoorPhoneDialog", " DBHelperParking.mStrServer : "	+ ParkingDbHelper.serverInfo);
			Log.d("RegDoorPhoneDialog", " strServerIpTemp1 : " + previousServerInfo);

			// Keeps the current server so onSuccess can compare it with serverUrl.
			previousServerInfo = ParkingDbHelper.serverInfo;
			Log.d("RegDoorPhoneDialog", " strServerIpTemp2 : " + previousServerInfo);
			serverUrl = "http://" + selectedServerIp + ":" + selectedServerPort;

			ParkingDbHelper.dangiName = selectedDangiName;
			HashDatabaseHelper.ciType = selectedCiType;
			HashDatabaseHelper.uiType = selectedUiType;
			ParkingDbHelper.manualIdx = selectedManualIdx;
			ParkingDbHelper.parkingType = selectedParkingType;

			startRegister();
		}
	}
	/**
	 * cancelRegister already closes the screen. The task is cancelled afterwards only when a timer
	 * was created.
	 */
	@Override
	public void onBackPressed() {
		searchThread = null;
		cancelRegister();
		if (timer != null) {
			timerTask.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The catch lets the dialog open when the platform refuses a fixed orientation for this
		// window.
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch(IllegalStateException e){

		}
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.regDoorPhoneDialog);

		// Static handle to the live instance, cleared in onDestroy.
		activity = this;
		registerButton = (Button) findViewById(ViewIds.registerButton);
		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
		statusText = (TextView) findViewById(ViewIds.statusText);
		infoButton = (Button) findViewById(ViewIds.infoButton);

		bleConnector = new BleDoorConnector(getApplicationContext());
		bleConnector.setCallback(new RegisterCallback() {

			@Override
			public void onFailed(int errorCode) {
				Log.d("RegDoorPhoneDialog", "onFailed : " + errorCode);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				retryCount = 0;
				buttonFlag = false;
				registering = false;

				registerButton.setText("세대현관 등록");
				progressBar.setVisibility(View.INVISIBLE);
				statusText.setText("세대현관 ID 등록 실패[" + errorCode + "]");

				registerDone = true;
				timer.cancel();

				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("BLE_DP_REG_RESULT_VALUE", "0");
						setResult(1200, intent);

						finish();
					}
				}, 2000);
			}

			@Override
			public void onStatus(int status, int value) {
				Log.i("RegDoorPhoneDialog", "onStatus : " + status + " " + value);
				Toast.makeText(getApplicationContext(), "onStatus : " + status + " " + value, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(final String macAddress) {
				Log.d("RegDoorPhoneDialog", "onSuccess : " + macAddress);

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				retryCount = 0;
				buttonFlag = false;
				registerRequested = false;
				registering = false;
				registerButton.setText("등록하기");

				ParkingDbHelper.serverInfo = serverUrl;

				if (!ParkingDbHelper.serverInfo.equals(previousServerInfo))
				{
					Main_Activity.serverChanged = true;
					Log.d("RegDoorPhoneDialog", "서버 변경");
				}

				Intro_Activity.parkingDbHelper.updateHashValue("Dangi_Name", ParkingDbHelper.dangiName);
				Intro_Activity.parkingDbHelper.updateHashValue("Dangi_Idx", ParkingDbHelper.dangiIdx);
				Intro_Activity.parkingDbHelper.updateHashValue("Server_Info", ParkingDbHelper.serverInfo);
				Intro_Activity.mainDbHelper.updateHash("CI_TYPE", HashDatabaseHelper.ciType);
				Intro_Activity.mainDbHelper.updateHash("UI_TYPE", HashDatabaseHelper.uiType);
				Intro_Activity.parkingDbHelper.updateHashValue("Manual_Idx", ParkingDbHelper.manualIdx);
				Intro_Activity.parkingDbHelper.updateHashValue("Parking_Type", ParkingDbHelper.parkingType);
				Intro_Activity.mainDbHelper.updateHash("DELAY_TIME1", HashDatabaseHelper.delayTimeSeconds);
				Intro_Activity.mainDbHelper.updateHash("DELAY_TIME2", HashDatabaseHelper.delayTime2Seconds);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The complex name is shown only for UI types 6 and 9 with a non-empty
						// name; otherwise the field is cleared.
						if(!ParkingDbHelper.dangiName.equals("") && (HashDatabaseHelper.uiType.equals("6") || HashDatabaseHelper.uiType.equals("9")))
						{
							Register_Activity.mTxtAptName.setText(ParkingDbHelper.dangiName);
							Register_Activity.mTxtAptNotice.setText("아파트 이름이 다를 경우 재등록을 진행해 주세요");
						}
						else
						{
							Register_Activity.mTxtAptName.setText("");
						}
					}
				});

				saveMacAddress(macAddress);
				
				timer.cancel();
				progressBar.setVisibility(View.INVISIBLE);
				statusText.setText("세대현관 ID 등록 완료");

				registerDone = true;
				saveRegisterSuccess("1");
				// Result 1 skips the reset branch, so the ids derived in prepareRegisterIds are
				// saved as they are.
				saveCertification(1, HashDatabaseHelper.certificationId, HashDatabaseHelper.serialNum);

				Register_Activity.mRegister = true;
				Log.d("RegDoorPhoneDialog", "세대현관 등록 성공");

				// The 2-second delay keeps the completion text visible before returning result
				// 1200 with value "1".
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("BLE_DP_REG_RESULT_VALUE", "1");
						setResult(1200, intent);

						finish();
					}
				}, 2000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogClosed = false;
		bleConnector.stop();
		if (timer != null)
			timer.cancel();
		activity = null;

		finish();
	}

	/**
	 * Opens the door info page in another app. Failures, such as no app able to handle it, are
	 * only printed.
	 */
	public void onDoorPhoneInfomationClicked(View view) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(GlobalState.mainServerUrl + "/images/spk/doors.html"));
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDoorPhoneRegisterClicked(View view) {

		// XOR flips registering, so alternate taps start and cancel.
		registering ^= true;
		registerRequested = true;

		if (registering) {
			GlobalState.registerFlow = 2;
			// Touches are blocked only while the network check runs and the search thread starts,
			// and the block is cleared right after. On the no-network path, finish closes the
			// screen with the block still set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			int networkStatus = NetworkUtil.getNetworkType(getApplicationContext());

			// Only network types 1 and 2 proceed; any other value shows a toast and closes.
			if (!((networkStatus == 2) || (networkStatus == 1))) {
				Toast.makeText(this, "WIFI 또는 모바일 데이터가 꺼져 있습니다. 단말의 설정을 확인해주세요.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			searchDangiNames();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			// Cancel path: resets the flow and the UI, stops BLE and the countdown task if one
			// exists, then closes.
			GlobalState.registerFlow = 0;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			bleConnector.stop();
			registerButton.setText("등록하기");
			retryCount = 0;

			if (timer != null) {
				timerTask.cancel();
			}
			progressBar.setVisibility(View.INVISIBLE);
			statusText.setText("세대현관 ID 등록 중지");
			finish();
			registering = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(registerRequested == false && touchClosed ==false)
		{
			Log.d("RegDoorPhoneDialog", "onTouchEvent()1");
			finish();
			touchClosed = true;
		}
		else if(registerRequested == true && dialogClosed ==false)
		{
			Log.d("RegDoorPhoneDialog", "onTouchEvent()2");
			if (timer != null) {
				timer.cancel();
			}
			finish();
			dialogClosed = true;
		}
		return true;
	}
}
