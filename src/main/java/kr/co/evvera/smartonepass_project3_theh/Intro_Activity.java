/*
 * Launch screen that restores stored settings, can provision the device from a deep link, and
 * walks the user through Bluetooth, permission, battery-optimization and GPS checks before moving
 * to the next screen. onCreate opens three SQLite helpers and, while the device is unregistered,
 * copies key/value rows from another app's content provider. It then either seeds defaults or
 * loads the stored rows into static fields of HashDatabaseHelper and ParkingDbHelper, which the
 * rest of the app reads. The checks run as an asynchronous chain: each step asks for something and
 * resumes in onRequestPermissionsResult or onActivityResult, ending in checkBatteryOptimization
 * and startSplashDelayed. startAppRunnable then opens Main_Activity or Agreement_Activity based on
 * the stored registration flag and closes this screen.
 */
package kr.co.evvera.smartonepass_project3_theh;

import base.BaseActivity;
import app.parking.CipherHelper;
import app.parking.FileLogger;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.HttpUtil;
import app.parking.LayoutIds;
import app.parking.NetworkUtil;
import app.parking.StatusCodes;
import app.parking.StringIds;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;
import api.Result;
import api.ResultCallback;

import location.LocationApis;
import location.LocationSettingsRequest;
import location.LocationSettingsResult;

/**
 * Instance fields hold the deep-link parameters and the delayed-start handler. The three static
 * helpers are assigned only in initDatabases and are read by static methods such as
 * loadMainSettings, so they are null until some instance has run onCreate.
 */
public class Intro_Activity extends BaseActivity {
	/**
	 * Created anew on each startSplashDelayed call that finds GPS on; it is the only thing that
	 * schedules startAppRunnable.
	 */
	private Handler delayHandler;
	/**
	 * Passed with the battery-optimization screen; onActivityResult treats this code exactly like
	 * REQUEST_CODE_LOCATION_SETTINGS.
	 */
	public final int REQUEST_CODE_BATTERY_OPTIMIZATION = 1901;
	/**
	 * Passed to the location-settings resolution dialog started in checkLocationSettings, so its
	 * outcome returns through onActivityResult.
	 */
	public final int REQUEST_CODE_LOCATION_SETTINGS = 101;
	/**
	 * Worker started by startAppToAppDangiSearch. It is never joined, so it runs alongside the
	 * permission chain on the main thread.
	 */
	Thread appToAppThread;

	/**
	 * Helper over sopp5.db; importTableData sends floor-icon inserts through it.
	 */
	public static CrFloorDbHelper floorIconDbHelper;

	/**
	 * Helper over sopp3.db holding the main key/value settings mirrored in HashDatabaseHelper's
	 * static fields.
	 */
	public static HashDatabaseHelper mainDbHelper;

	/**
	 * Helper over sopp4.db holding the parking key/value settings mirrored in ParkingDbHelper's
	 * static fields.
	 */
	public static ParkingDbHelper parkingDbHelper;

	String contentProviderAuthority = "kr.co.evvera.smartonepass_project3_hyundai.DBContentProvider";

	/**
	 * The branches in importTableData compare string literals rather than these fields, so editing
	 * a name here does not change what the import does.
	 */
	public final String tableHash = "HashTable";
	public final String tableParking = "HashTable_Parking";
	public final String tableParkingArray = "HashTable_Parking_Array";
	public final String tableParkingImageArray = "HashTable_Parking_Image_Array";
	public final String tableCrIconFloorArray = "HashTable_Cr_Icon_Floor_Array";

	/**
	 * Copies every row of one provider table into the local database with a single multi-row
	 * INSERT. Values are written by position, so columnCount must match both the provider's column
	 * order and the column list in the chosen prefix. The import is skipped once the registration
	 * flag is neither "0" nor empty. In initDatabases that flag is checked before any settings are
	 * loaded from the local databases. Any exception is logged and the cursor closed, and nothing
	 * is rethrown.
	 */
	private void importTableData(String tableName, int columnCount) {
		Log.d("Intro_Activity", "ContentProvider");
		if (!HashDatabaseHelper.onePassIdRegisterSuccess.equals("0") && !HashDatabaseHelper.onePassIdRegisterSuccess.equals(""))
			return;
		Uri tableUri = Uri.parse("content://" + this.contentProviderAuthority + "/" + tableName);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(tableUri, null, null, null, tableName);
			// If the provider is missing, query can return null; getCount then throws, and the
			// catch block below logs the exception.
			Log.e("Intro_Activity", "test DB:" + tableName + "  c.getCount = " + cursor.getCount());
			String insertSql = "";
			// Each branch first creates the destination table through the matching helper, then
			// sets an INSERT prefix whose column list fixes the order the values must follow.
			if (tableName.equals("HashTable_Parking_Array")) {
				parkingDbHelper.createParkingArrayTable();
				insertSql = "INSERT INTO " + tableName + "(CarNum, ParkingBlock, ParkingTime) values ";
			} else {
				if (tableName.equals("HashTable_Cr_Icon_Floor_Array")) {
					GlobalState.floorDbHelper.createFloorArrayTable();
					insertSql = "INSERT INTO " + tableName + "(Block, MapNo, PosX, PosY) values ";
				} else if (tableName.equals("HashTable")) {
					mainDbHelper.createHashTable();
					insertSql = "INSERT INTO " + tableName + "(_id, HashKey, HashValue) values ";
				} else if (tableName.equals("HashTable_Parking")) {
					parkingDbHelper.createHashTable();
					insertSql = "INSERT INTO " + tableName + "(_id, HashKey, HashValue) values ";
				}
			}

			// builds one VALUES tuple per row, quoting each column
			while (cursor.moveToNext()) {
				// Worked example for HashTable with columnCount 3 and a row (5, KEY, it's): column
				// 0 adds ('5' , ', column 1 adds KEY' , ', and column 2 adds it''s'),. The SQL
				// then reads values ('5' , 'KEY' , 'it''s'),, and each tuple ends in a comma that
				// is trimmed after the loop.
				for (int column = 0; column < columnCount; column++) {
					if (column == columnCount - 1) {
						insertSql = insertSql + escapeSqlLiteral(cursor.getString(column)) + "'),";
					} else if (column == 0) {
						if (tableName.equals("HashTable_Parking_Array") || tableName.equals("HashTable_Cr_Icon_Floor_Array")) {
							insertSql = insertSql + "('" + escapeSqlLiteral(cursor.getString(column)) + "' , '";
						} else
							insertSql = insertSql + "('" + cursor.getLong(column) + "' , '";
					} else {
						insertSql = insertSql + escapeSqlLiteral(cursor.getString(column)) + "' , '";
					}
				}
			}
			// Replaces the last character with a semicolon. With at least one row that character
			// is the trailing comma. With zero rows it is the space after "values", so the
			// statement ends in "values;".
			insertSql = insertSql.substring(0, insertSql.length() - 1) + ";";
			Log.e("Intro_Activity", "doDataRead() str" + tableName);
			// Parking array and parking hash rows go to parkingDbHelper.executeSql, the image
			// array to executeRawSql, floor icons to floorIconDbHelper, and anything else, here
			// HashTable, to mainDbHelper.execRawSql.
			if (tableName.equals("HashTable_Parking_Array")) {
				parkingDbHelper.executeSql(insertSql);
			} else if (tableName.equals("HashTable_Parking_Image_Array")) {
				parkingDbHelper.executeRawSql(insertSql);
			} else {
				if (tableName.equals("HashTable_Cr_Icon_Floor_Array")) {
					floorIconDbHelper.executeSql(insertSql);
				} else if (!tableName.equals("HashTable_Parking"))
					mainDbHelper.execRawSql(insertSql);
				else
					parkingDbHelper.executeSql(insertSql);
			}
			// The cursor is closed here on success and in the catch block on failure, so each path
			// releases it once.
			cursor.close();
			return;
		} catch (Exception e) {
			Log.e("Intro_Activity", e.toString());
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Doubles single quotes so a value can sit inside '...' in the built SQL; for example, it's
	 * becomes it''s. String.valueOf turns a null column into the text "null", so a null is stored
	 * as those four letters, not as SQL NULL.
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Adds the FCM_Token_Flag row as "false" to an existing parking database that lacks it. The
	 * static copy is set first, so memory and storage agree.
	 */
	private void addFcmTokenFlag() {
		Log.d("Intro_Activity", "dbAddFCMTokenFlag()");
		ParkingDbHelper.fcmTokenFlag = "false";
		parkingDbHelper.insertHashEntry("FCM_Token_Flag", "false");
	}

	/**
	 * Called when the main database exists but isDelayTimeSet reports false. It seeds both delay
	 * times with "15" and the manual index with an empty string, in the statics and as new rows.
	 */
	private void initDelayTimeSettings() {
		Log.d("Intro_Activity", "dbInitDelayTimeSetting()");
		HashDatabaseHelper.delayTimeSeconds = "15";
		HashDatabaseHelper.delayTime2Seconds = "15";
		ParkingDbHelper.manualIdx = "";
		mainDbHelper.insertHash("DELAY_TIME1", HashDatabaseHelper.delayTimeSeconds);
		mainDbHelper.insertHash("DELAY_TIME2", HashDatabaseHelper.delayTime2Seconds);
		parkingDbHelper.insertHashEntry("Manual_Idx", ParkingDbHelper.manualIdx);
	}

	/**
	 * Persists each static main setting as a new row under the same keys that loadMainSettings
	 * reads back. It reads only the statics, so initDatabases calls setDefaultMainValues just
	 * before it.
	 */
	private void insertMainDefaults() {
		Log.d("Intro_Activity", "dbInitInsert()");
		mainDbHelper.insertHash("CI_TYPE", HashDatabaseHelper.ciType);
		mainDbHelper.insertHash("UI_TYPE", HashDatabaseHelper.uiType);
		mainDbHelper.insertHash("AUTO_PARKING_USE", HashDatabaseHelper.autoParkingUse);
		mainDbHelper.insertHash("ID_ONEPASS_REGISTER_SUCCESS", HashDatabaseHelper.onePassIdRegisterSuccess);
		mainDbHelper.insertHash("CERTIFICATION_ID", HashDatabaseHelper.certificationId);
		mainDbHelper.insertHash("ONEPASS_TX_LEVEL", HashDatabaseHelper.onePassTxLevel);
		mainDbHelper.insertHash("ID_CARTAG_REGISTER_SUCCESS", HashDatabaseHelper.carTagRegisterSuccess);
		mainDbHelper.insertHash("CAR_TAG_MAC", HashDatabaseHelper.carTagMac);
		mainDbHelper.insertHash("AUTO_START", HashDatabaseHelper.autoStart);
		mainDbHelper.insertHash("SERIAL_NUM", HashDatabaseHelper.serialNum);
		mainDbHelper.insertHash("Parking_Block", HashDatabaseHelper.parkingBlock);
		mainDbHelper.insertHash("Parking_Time", HashDatabaseHelper.parkingTime);
		mainDbHelper.insertHash("EMERGENCY_SEQ", HashDatabaseHelper.emergencySeq);
		mainDbHelper.insertHash("EV_RSSI_SCAN_VALUE", HashDatabaseHelper.evRssiScanValue);
		// The "" + concatenation turns the field into a String; a null value is stored as the text
		// "null".
		mainDbHelper.insertHash("CHECK_EXPERMISSION", "" + HashDatabaseHelper.checkExPermission);
		mainDbHelper.insertHash("MANUAL_SERVICE", HashDatabaseHelper.manualService);
		mainDbHelper.insertHash("DELAY_TIME1", HashDatabaseHelper.delayTimeSeconds);
		mainDbHelper.insertHash("DELAY_TIME2", HashDatabaseHelper.delayTime2Seconds);
		mainDbHelper.insertHash("RESERVATION_5", HashDatabaseHelper.reservation5);
		mainDbHelper.insertHash("Parking_Map", HashDatabaseHelper.parkingMap);
		mainDbHelper.insertHash("Parking_PosX", HashDatabaseHelper.parkingPosX);
		mainDbHelper.insertHash("Parking_PosY", HashDatabaseHelper.parkingPosY);
		mainDbHelper.insertHash("UKR_Certification", HashDatabaseHelper.ukrCertificationMethod);
		mainDbHelper.insertHash("Alarm_Certification", HashDatabaseHelper.alarmSetMode);
		mainDbHelper.insertHash("Dp_Mac", HashDatabaseHelper.doorphoneMac);
		mainDbHelper.insertHash("Dp_Certification", HashDatabaseHelper.doorphoneCertificationMethod);
		mainDbHelper.insertHash("Dp_Password", HashDatabaseHelper.doorphonePassword);
		mainDbHelper.insertHash("PARKING_METHOD", HashDatabaseHelper.parkingMethod);
		mainDbHelper.insertHash("BLE_ENABLE_SET", HashDatabaseHelper.bleEnableSet);

		mainDbHelper.insertHash("VIBRATION_USE", HashDatabaseHelper.vibrationUse);
		mainDbHelper.insertHash("USER_IDX", HashDatabaseHelper.userIdx);
		mainDbHelper.insertHash("INFOMATION_MENU", HashDatabaseHelper.informationMenu);
	}

	/**
	 * Parking counterpart of insertMainDefaults. It persists the ParkingDbHelper statics, which
	 * initDatabases fills through setDefaultParkingValues just before.
	 */
	private void insertParkingDefaults() {
		parkingDbHelper.insertHashEntry("Server_Info", ParkingDbHelper.serverInfo);
		parkingDbHelper.insertHashEntry("Register_Token", ParkingDbHelper.registerToken);
		parkingDbHelper.insertHashEntry("Fcm_Token", ParkingDbHelper.fcmToken);
		parkingDbHelper.insertHashEntry("CarNum_Name", ParkingDbHelper.carNumName);
		parkingDbHelper.insertHashEntry("CarNum_Idx", ParkingDbHelper.carNumIdx);
		parkingDbHelper.insertHashEntry("Access_Token", ParkingDbHelper.accessToken);
		parkingDbHelper.insertHashEntry("Dangi_Idx", ParkingDbHelper.dangiIdx);
		parkingDbHelper.insertHashEntry("DP_Reconn_Delay", ParkingDbHelper.dpReconnDelay);
		parkingDbHelper.insertHashEntry("DP_Rssi_Scan_Value", ParkingDbHelper.dpRssiScanValue);
		parkingDbHelper.insertHashEntry("DPConnVib", ParkingDbHelper.dpConnVib);
		parkingDbHelper.insertHashEntry("Dangi_Name", ParkingDbHelper.dangiName);
		parkingDbHelper.insertHashEntry("Check_Download", ParkingDbHelper.checkDownload);
		parkingDbHelper.insertHashEntry("Token_Flag", ParkingDbHelper.tokenFlag);
		parkingDbHelper.insertHashEntry("Manual_Idx", ParkingDbHelper.manualIdx);
		parkingDbHelper.insertHashEntry("Parking_Type", ParkingDbHelper.parkingType);
		parkingDbHelper.insertHashEntry("Dialog_Check_Flag", ParkingDbHelper.dialogCheckFlag);
		parkingDbHelper.insertHashEntry("FCM_Token_Flag", ParkingDbHelper.fcmTokenFlag);
	}

	/**
	 * Reads each main key back into its static field. It is public and static so other classes can
	 * reload settings, but it needs mainDbHelper, which only initDatabases assigns. Besides the
	 * plain copies it derives three values: phoneId by decrypting certificationId, and the cipher
	 * key and IV bytes by hex-decoding certificationId and serialNum.
	 */
	public static void loadMainSettings() {
		Log.d("Intro_Activity", "dbInitLoading()");
		HashDatabaseHelper.ciType = mainDbHelper.getHashValue("CI_TYPE");
		HashDatabaseHelper.uiType = mainDbHelper.getHashValue("UI_TYPE");
		HashDatabaseHelper.autoParkingUse = mainDbHelper.getHashValue("AUTO_PARKING_USE");
		HashDatabaseHelper.onePassIdRegisterSuccess = mainDbHelper.getHashValue("ID_ONEPASS_REGISTER_SUCCESS");
		HashDatabaseHelper.certificationId = mainDbHelper.getHashValue("CERTIFICATION_ID");
		HashDatabaseHelper.serialNum = mainDbHelper.getHashValue("SERIAL_NUM");
		HashDatabaseHelper.reservation5 = mainDbHelper.getHashValue("RESERVATION_5");
		// Must come after the CERTIFICATION_ID read above, since it decrypts that value. onCreate
		// does the reverse, encrypting a plain 16-character id into certificationId.
		HashDatabaseHelper.phoneId = new CipherHelper().decrypt(HashDatabaseHelper.certificationId);
		HashDatabaseHelper.onePassTxLevel = mainDbHelper.getHashValue("ONEPASS_TX_LEVEL");
		HashDatabaseHelper.carTagRegisterSuccess = mainDbHelper.getHashValue("ID_CARTAG_REGISTER_SUCCESS");
		HashDatabaseHelper.carTagMac = mainDbHelper.getHashValue("CAR_TAG_MAC");
		HashDatabaseHelper.autoStart = mainDbHelper.getHashValue("AUTO_START");
		HashDatabaseHelper.serialNum = mainDbHelper.getHashValue("SERIAL_NUM");
		HashDatabaseHelper.parkingBlock = mainDbHelper.getHashValue("Parking_Block");
		HashDatabaseHelper.parkingTime = mainDbHelper.getHashValue("Parking_Time");
		HashDatabaseHelper.emergencySeq = mainDbHelper.getHashValue("EMERGENCY_SEQ");
		HashDatabaseHelper.evRssiScanValue = mainDbHelper.getHashValue("EV_RSSI_SCAN_VALUE");
		HashDatabaseHelper.checkExPermission = mainDbHelper.getHashValue("CHECK_EXPERMISSION");
		HashDatabaseHelper.manualService = mainDbHelper.getHashValue("MANUAL_SERVICE");
		
		HashDatabaseHelper.delayTimeSeconds = mainDbHelper.getHashValue("DELAY_TIME1");
		HashDatabaseHelper.delayTime2Seconds = mainDbHelper.getHashValue("DELAY_TIME2");
		HashDatabaseHelper.parkingMap = mainDbHelper.getHashValue("Parking_Map");
		HashDatabaseHelper.parkingPosX = mainDbHelper.getHashValue("Parking_PosX");
		if (HashDatabaseHelper.parkingPosX.equals("1")) {

		}
		if (HashDatabaseHelper.parkingPosY.equals("1")) {

		}
		HashDatabaseHelper.parkingPosY = mainDbHelper.getHashValue("Parking_PosY");
		HashDatabaseHelper.ukrCertificationMethod = mainDbHelper.getHashValue("UKR_Certification");
		HashDatabaseHelper.alarmSetMode = mainDbHelper.getHashValue("Alarm_Certification");
		HashDatabaseHelper.doorphoneMac = mainDbHelper.getHashValue("Dp_Mac");
		HashDatabaseHelper.vibrationUse = mainDbHelper.getHashValue("VIBRATION_USE");
		HashDatabaseHelper.autoStart = mainDbHelper.getHashValue("AUTO_START");
		HashDatabaseHelper.doorphoneCertificationMethod = mainDbHelper.getHashValue("Dp_Certification");
		HashDatabaseHelper.doorphonePassword = mainDbHelper.getHashValue("Dp_Password");
		HashDatabaseHelper.parkingMethod = mainDbHelper.getHashValue("PARKING_METHOD");
		HashDatabaseHelper.bleEnableSet = mainDbHelper.getHashValue("BLE_ENABLE_SET");
		// The stored BLE_ENABLE_SET value is read and then replaced with "0", so the in-memory
		// setting is always "0" after a load.
		HashDatabaseHelper.bleEnableSet = "0";

		// These two derivations depend on the CERTIFICATION_ID and SERIAL_NUM reads earlier in
		// this method and must stay after them.
		HashDatabaseHelper.cipherKeyBytes = HttpUtil.hexToBytes(HashDatabaseHelper.certificationId);

		HashDatabaseHelper.cipherIvBytes = HttpUtil.hexToBytes(HashDatabaseHelper.serialNum);

		HashDatabaseHelper.userIdx = mainDbHelper.getHashValue("USER_IDX");
		HashDatabaseHelper.informationMenu = mainDbHelper.getHashValue("INFOMATION_MENU");

	}

	/**
	 * Copies the parking rows into the ParkingDbHelper statics. dpReconnDelay, dpConnVib and
	 * manualIdx are set to the fixed values "5000", "false" and "" instead of being read from
	 * storage.
	 */
	private void loadParkingSettings() {
		ParkingDbHelper.registerToken = parkingDbHelper.getHashValue("Register_Token");
		ParkingDbHelper.serverInfo = parkingDbHelper.getHashValue("Server_Info");
		ParkingDbHelper.fcmToken = parkingDbHelper.getHashValue("Fcm_Token");
		ParkingDbHelper.carNumName = parkingDbHelper.getHashValue("CarNum_Name");
		ParkingDbHelper.carNumIdx = parkingDbHelper.getHashValue("CarNum_Idx");
		ParkingDbHelper.accessToken = parkingDbHelper.getHashValue("Access_Token");
		ParkingDbHelper.dangiIdx = parkingDbHelper.getHashValue("Dangi_Idx");
		ParkingDbHelper.dpRssiScanValue = parkingDbHelper.getHashValue("DP_Rssi_Scan_Value");
		ParkingDbHelper.dpReconnDelay = "5000";
		ParkingDbHelper.dpConnVib = "false";
		ParkingDbHelper.dangiName = parkingDbHelper.getHashValue("Dangi_Name");
		ParkingDbHelper.checkDownload = parkingDbHelper.getHashValue("Check_Download");
		ParkingDbHelper.mapFloor = parkingDbHelper.getHashValue("Map_Floor");
		ParkingDbHelper.tokenFlag = parkingDbHelper.getHashValue("Token_Flag");
		ParkingDbHelper.manualIdx = "";
		ParkingDbHelper.parkingType = parkingDbHelper.getHashValue("Parking_Type");
		ParkingDbHelper.fcmTokenFlag = parkingDbHelper.getHashValue("FCM_Token_Flag");
	}

	/**
	 * Called when the main database exists but isManualService reports false. It sets
	 * MANUAL_SERVICE to "0" in memory and inserts the row.
	 */
	private void initManualSetting() {
		Log.d("Intro_Activity", "dbInitManualSetting()");
		HashDatabaseHelper.manualService = "0";
		mainDbHelper.insertHash("MANUAL_SERVICE", "0");
	}

	/**
	 * Called when the main database exists but hasReservation reports false. It sets RESERVATION_5
	 * to "0" in memory and inserts the row.
	 */
	private void initReservation5() {
		Log.d("Intro_Activity", "dbInitReservation5()");
		HashDatabaseHelper.reservation5 = "0";
		mainDbHelper.insertHash("RESERVATION_5", "0");
	}

	/**
	 * Builds the static helpers, imports provider data, and then handles each database one of two
	 * ways. On a first run it sets default statics, creates the table and writes the defaults.
	 * Otherwise it adds any rows missing from older installs and loads everything into the
	 * statics. importInitialData needs the helpers assigned just above and runs before the
	 * existence checks below.
	 */
	private void initDatabases() {
		mainDbHelper = new HashDatabaseHelper(getApplicationContext(), "sopp3.db", null, 1);

		parkingDbHelper = new ParkingDbHelper(getApplicationContext(), "sopp4.db", null, 1);
		floorIconDbHelper = new CrFloorDbHelper(getApplicationContext(), "sopp5.db", null, 1);

		importInitialData();

		// Rows that older databases may lack are inserted before loadMainSettings, so the load
		// finds a value for each key it reads.
		if (!mainDbHelper.hasHashTable()) {
			setDefaultMainValues();
			mainDbHelper.createHashTable();
			insertMainDefaults();
		} else {
			if (!mainDbHelper.isDelayTimeSet())
				initDelayTimeSettings();
			if (!mainDbHelper.hasReservation())
				initReservation5();
			loadMainSettings();
		}
		// Same first-run and existing split for the parking database. The manual-service check on
		// the main database also sits in this branch, so it runs only when the parking table
		// exists.
		if (!parkingDbHelper.hasParkingTable()) {

			setDefaultParkingValues();
			parkingDbHelper.createHashTable();
			insertParkingDefaults();
		} else {
			if (!parkingDbHelper.hasFcmTokenFlagRow())
				addFcmTokenFlag();
			if (!mainDbHelper.isManualService())
				initManualSetting();
			loadParkingSettings();
		}
		// Both log helpers mask tokens, ids and passwords, so these dumps can stay in release logs
		// without exposing those values.
		logMainValues();
		logParkingValues();

	}

	/**
	 * Imports only the two key/value tables; each has the three columns _id, HashKey and
	 * HashValue, which is why 3 is passed.
	 */
	private void importInitialData() {
		Log.d("Intro_Activity", "doDataRead");
		importTableData("HashTable", 3);
		importTableData("HashTable_Parking", 3);
	}

	/**
	 * Dialog whose only button closes the activity. onCreate shows it when BLE advertising is
	 * unavailable and returns straight after.
	 */
	private void showFinishDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setMessage(StringIds.bleAdvertiseUnsupported);
		builder.show();
	}

	/**
	 * Shown by onCreate when isLocationSettingOn is false. It cannot be cancelled, and its button
	 * resumes the chain onCreate would otherwise start: it checks the permissions, then asks for
	 * background location on Q or later, or checks battery optimization on older versions.
	 */
	private void showLocationConsentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("이 앱은 앱이 종료되었거나 사용 중이 아닐 때도 위치 데이터를 이용하여 공동현관 자동 출입, 주차위치 등록, 비상 등 기능을 사용 설정합니다.\n"+
						"(위치 데이터는 수집하지 않습니다.)")
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
						// When permissions are missing, checkLocationPermissions has already
						// issued the request, so the chain continues in onRequestPermissionsResult
						// rather than here.
						if (!checkLocationPermissions()) {
							if (!GlobalState.busy) {
								GlobalState.busy = false;
								Log.d("Intro_Activity", "TEST doSettingExPermission()");
							}

						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								// Demand BG Location Permission
								requestBackgroundLocation();
							} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
								if (ContextCompat.checkSelfPermission(Intro_Activity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
									ActivityCompat.requestPermissions(Intro_Activity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS }, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
								} else {
									checkBatteryOptimization();
								}
							} else {
								checkBatteryOptimization();
							}
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Last gate before leaving this screen. With GPS off it starts checkLocationSettings, whose
	 * resolution dialog returns through onActivityResult and calls this method again. The delayed
	 * start therefore happens only on a pass that finds GPS on. Callers pass 1000, which is the
	 * delay in milliseconds before startAppRunnable runs.
	 */
	private void startSplashDelayed(int milliseconds) {
		Log.d("Intro_Activity", "doStartApp()");

		if (!isGpsEnabled()) {
			checkLocationSettings();
		} else {
			// new Handler() binds to the calling thread's Looper. The callers run on the main
			// thread, so startAppRunnable runs there too.
			delayHandler = new Handler();
			delayHandler.postDelayed(this.startAppRunnable, milliseconds);
			FileLogger.write("스마트폰키 시작");
		}
	}

	/**
	 * First-run defaults for the main settings, held only in the statics until insertMainDefaults
	 * writes them.
	 */
	private void setDefaultMainValues() {
		HashDatabaseHelper.ciType = "";
		HashDatabaseHelper.uiType = "";
		HashDatabaseHelper.autoParkingUse = "1";//AUTO_PARKING_USE
		HashDatabaseHelper.onePassIdRegisterSuccess = "0";
		HashDatabaseHelper.certificationId = "";
		HashDatabaseHelper.onePassTxLevel = "2013";
		HashDatabaseHelper.carTagRegisterSuccess = "0";
		HashDatabaseHelper.carTagMac = "";
		HashDatabaseHelper.autoStart = "0";//AUTO_START
		HashDatabaseHelper.serialNum = "";
		HashDatabaseHelper.parkingBlock = "";
		HashDatabaseHelper.parkingTime = "";
		HashDatabaseHelper.emergencySeq = "0";
		HashDatabaseHelper.manualService = "0";
		HashDatabaseHelper.evRssiScanValue = "2018";
		HashDatabaseHelper.parkingMap = "";
		HashDatabaseHelper.parkingPosX = "";
		HashDatabaseHelper.parkingPosY = "";
		HashDatabaseHelper.ukrCertificationMethod = "";
		HashDatabaseHelper.alarmSetMode = "";
		HashDatabaseHelper.doorphoneMac = "";
		HashDatabaseHelper.doorphoneCertificationMethod = "";
		HashDatabaseHelper.doorphonePassword = "";
		HashDatabaseHelper.parkingMethod = "1001";
		HashDatabaseHelper.bleEnableSet = "0";
		HashDatabaseHelper.phoneId = "";
		HashDatabaseHelper.vibrationUse = "0";
		HashDatabaseHelper.userIdx = "";
		HashDatabaseHelper.informationMenu = "";
		HashDatabaseHelper.delayTimeSeconds = "15";
		HashDatabaseHelper.delayTime2Seconds = "15";
		HashDatabaseHelper.reservation5 = "0";
	}

	/**
	 * First-run defaults for the parking settings, held only in the statics until
	 * insertParkingDefaults writes them.
	 */
	private void setDefaultParkingValues() {

		ParkingDbHelper.serverInfo = "";
		ParkingDbHelper.registerToken = "";
		ParkingDbHelper.fcmToken = "";
		ParkingDbHelper.carNumName = "";
		ParkingDbHelper.carNumIdx = "0";
		ParkingDbHelper.accessToken = "";
		ParkingDbHelper.dangiIdx = "";
		ParkingDbHelper.dpReconnDelay = "5000";
		ParkingDbHelper.dpRssiScanValue = "2023";
		ParkingDbHelper.dpConnVib = "false";
		ParkingDbHelper.dangiName = "";
		ParkingDbHelper.checkDownload = "false";
		ParkingDbHelper.mapFloor = "";
		ParkingDbHelper.tokenFlag = "false";
		ParkingDbHelper.manualIdx = "";
		ParkingDbHelper.parkingType = "";
		ParkingDbHelper.fcmTokenFlag = "false";
	}

	/**
	 * Clears the site and login related statics plus the parking block and time, in memory only.
	 * No database row changes, so reloading from storage brings the stored values back.
	 */
	public static void resetWebVariables() {
		Log.d("Intro_Activity", "initWebVariable()");
		HashDatabaseHelper.parkingBlock = "";
		HashDatabaseHelper.parkingTime = "";
		ParkingDbHelper.registerToken = "";
		ParkingDbHelper.fcmToken = "";
		ParkingDbHelper.carNumName = "";
		ParkingDbHelper.carNumIdx = "0";
		ParkingDbHelper.accessToken = "";
		ParkingDbHelper.dangiIdx = "";
		ParkingDbHelper.dangiName = "";
		ParkingDbHelper.checkDownload = "false";
	}

	/**
	 * Deep-link query parameters filled in onCreate. Each stays "" when the intent carries no data
	 * URI, and becomes null when the URI lacks that parameter, because getQueryParameter returns
	 * null then.
	 */
	private String gate = "";
	private String userName = "";
	private String userCode = "";
	private String userSecret = "";
	private String homeId = "";
	private String siteCode = "";

	/**
	 * On a background thread, posts phoneId as IMEI to mainServerUrl plus "/apt/list/app/spk". The
	 * response is parsed as a status code plus a list held as a JSON-array string. The first entry
	 * whose Idx equals siteCode is copied into the statics and both databases, and the thread
	 * returns. If no entry matches, the thread ends silently. A non-success status or any
	 * exception shows a failure toast that includes siteCode.
	 */
	private void startAppToAppDangiSearch() {
		Log.d("Intro_Activity", "doAppToAppDangiNameSearch()");
		appToAppThread = new Thread() {
			@Override
			public void run() {
				// Toast.makeText needs a Looper on the calling thread, and prepare gives this
				// worker one so the failure toasts below can be built.
				Looper.prepare();

				String appToAppListRequestUrl = GlobalState.mainServerUrl + "/apt/list/app/spk";

				try {
					JSONObject appToAppListRequestJson = new JSONObject();
					appToAppListRequestJson.put("IMEI", HashDatabaseHelper.phoneId);
					Log.d("Intro_Activity", "IMEI set");
					String appToAppListResponse = HttpUtil.request(appToAppListRequestUrl, "POST", appToAppListRequestJson);
					Log.d("Intro_Activity", "response = " + appToAppListResponse);

					JSONObject appToAppListResponseJson = new JSONObject(appToAppListResponse);
					// Both status and list must be present; getInt and getString throw
					// JSONException otherwise, which lands in the catch block and shows the
					// failure toast.
					int httpCode = appToAppListResponseJson.getInt("status");
					String appToAppListArray = appToAppListResponseJson.getString("list");

					if (StatusCodes.isSuccess(httpCode)) {
						JSONArray response = new JSONArray(appToAppListArray);
						Log.d("Intro_Activity", "단지명의 개수 : " + response.length());

						for (int i = 0; i < response.length(); i++) {
							JSONObject serverRes = response.getJSONObject(i);

							int idx = serverRes.getInt("Idx");

							// siteCode is parsed on each iteration. A null or non-numeric siteCode
							// throws NumberFormatException, which is handled by the same catch
							// block as a network failure.
							if (idx == Integer.parseInt(siteCode)) {
								String aptName = serverRes.getString("AptName");
								String serverIp = serverRes.getString("ServerIP");
								String serverPort = serverRes.getString("ServerPort");
								String ciType = serverRes.getString("CiType");
								String uiType = serverRes.getString("UiType");
								String manualIdx = serverRes.getString("ManualIdx");
								String parkingType = serverRes.getString("ParkingType");
								int delayTime1 = serverRes.getInt("DelayTime1");
								int delayTime2 = serverRes.getInt("DelayTime2");

								// UserCnt is optional; RESERVATION_5 changes only when the entry
								// carries it, otherwise the stored value is kept.
								if (serverRes.has("UserCnt")) {
									HashDatabaseHelper.reservation5 = Integer.toString(serverRes.getInt("UserCnt"));
									mainDbHelper.updateHash("RESERVATION_5", HashDatabaseHelper.reservation5);
								}
								// Marks the device as registered. startAppRunnable later reads
								// this flag to choose Main_Activity over Agreement_Activity.
								HashDatabaseHelper.onePassIdRegisterSuccess = "1";
								HashDatabaseHelper.ciType = ciType;
								HashDatabaseHelper.uiType = uiType;
								ParkingDbHelper.dangiIdx = siteCode;
								ParkingDbHelper.serverInfo = "http://" + serverIp + ":" + serverPort;
								ParkingDbHelper.dangiName = aptName;
								ParkingDbHelper.manualIdx = manualIdx;
								ParkingDbHelper.parkingType = parkingType;
								HashDatabaseHelper.delayTimeSeconds = String.valueOf(delayTime1);
								HashDatabaseHelper.delayTime2Seconds = String.valueOf(delayTime2);
								// updateHash and updateHashValue change existing rows rather than
								// inserting new ones, so these keys rely on rows created in
								// initDatabases.
								mainDbHelper.updateHash("ID_ONEPASS_REGISTER_SUCCESS", HashDatabaseHelper.onePassIdRegisterSuccess);
								mainDbHelper.updateHash("CERTIFICATION_ID", HashDatabaseHelper.certificationId);
								mainDbHelper.updateHash("SERIAL_NUM", HashDatabaseHelper.serialNum);
								mainDbHelper.updateHash("CI_TYPE", HashDatabaseHelper.ciType);
								mainDbHelper.updateHash("UI_TYPE", HashDatabaseHelper.uiType);
								parkingDbHelper.updateHashValue("Dangi_Idx", ParkingDbHelper.dangiIdx);
								parkingDbHelper.updateHashValue("Server_Info", ParkingDbHelper.serverInfo);
								parkingDbHelper.updateHashValue("Dangi_Name", ParkingDbHelper.dangiName);
								parkingDbHelper.updateHashValue("Manual_Idx", ParkingDbHelper.manualIdx);
								parkingDbHelper.updateHashValue("Parking_Type", ParkingDbHelper.parkingType);
								mainDbHelper.updateHash("DELAY_TIME1", HashDatabaseHelper.delayTimeSeconds);
								mainDbHelper.updateHash("DELAY_TIME2", HashDatabaseHelper.delayTime2Seconds);

								// Returning here ends the thread at the first match, so any later
								// entry with the same Idx is ignored.
								return;
							}
						}
					} else {
						// A parsed status that isStatusCodes.isSuccess rejects gets the same toast
						// as an exception, with the requested siteCode for reference.
						Toast.makeText(getApplicationContext(), "단지 정보 읽기 실패, 단지 Idx = " + siteCode, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "단지 정보 읽기 실패, 단지 Idx = " + siteCode, Toast.LENGTH_LONG).show();
				}
			}
		};
		appToAppThread.start();
	}

	/**
	 * Order matters: stored settings load first, deep-link values then overwrite some of them, the
	 * GlobalState helpers are set before isLocationSettingOn reads them, and the Bluetooth and
	 * permission checks run last. The network warning at the end runs on every path except the two
	 * advertising failures, which return early.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// setRequestedOrientation can throw IllegalStateException on some Android versions for
			// non-opaque activities; swallowing it lets launch continue in the current
			// orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
		}
		setContentView(LayoutIds.activityIntro);
		// Must run before the deep-link block below, which overwrites the certificationId, phoneId
		// and serialNum loaded here.
		initDatabases();

		// AppToApp 파라미터 처리
		Intent intent = getIntent();
		if(intent != null) {
			Uri uri = intent.getData();

			if(uri != null) {
				gate = uri.getQueryParameter("gate");
				userName = uri.getQueryParameter("username");
				userCode = uri.getQueryParameter("userCode");
				userSecret = uri.getQueryParameter("userSecret");
				homeId = uri.getQueryParameter("homeId");
				siteCode = uri.getQueryParameter("siteCode");

				String app2AppQuery = "Gate: " + gate + " UserName: " + userName + " UserCode: ****" + " UserSecret: ****" + " HomeId: " + homeId + " SiteCode: " + siteCode;

				Log.d("Intro_Activity", "AppToApp Start => " + app2AppQuery);

				// Worked example: userCode 0123456789ABCDEF01234567 (24 characters) gives phoneId
				// 0123456789ABCDEF and serialNum 01234567, its last 8 characters. certificationId
				// is the encrypted phoneId. A 16-character code's serialNum is its characters 8 to
				// 15, overlapping the id. Codes shorter than 16 characters skip provisioning
				// entirely.
				if (userCode != null && userCode.length() >= 16) {
					HashDatabaseHelper.certificationId = new CipherHelper().encrypt(userCode.substring(0, 16));
					HashDatabaseHelper.phoneId = userCode.substring(0, 16);
					HashDatabaseHelper.serialNum = userCode.substring(userCode.length() - 8);
					HashDatabaseHelper.cipherKeyBytes = HttpUtil.hexToBytes(HashDatabaseHelper.certificationId);
					HashDatabaseHelper.cipherIvBytes = HttpUtil.hexToBytes(HashDatabaseHelper.serialNum);

					// The search thread sends the phoneId set just above as its IMEI field, so it
					// must start after these assignments.
					startAppToAppDangiSearch();
				}
			}
		}

		// Lets this screen show over the lock screen, turn the display on and keep it on while the
		// checks run.
		getWindow().addFlags(
				LayoutParams.FLAG_KEEP_SCREEN_ON |
						LayoutParams.FLAG_DISMISS_KEYGUARD |
						LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						LayoutParams.FLAG_TURN_SCREEN_ON);


		// A second set of helpers on the same three files, stored in GlobalState for other
		// classes. These are separate instances from this class's static fields.
		GlobalState.mainDbHelper = new HashDatabaseHelper(getApplicationContext(), "sopp3.db", null, 1);
		GlobalState.parkingDbHelper = new ParkingDbHelper(getApplicationContext(), "sopp4.db", null, 1);
		GlobalState.floorDbHelper = new CrFloorDbHelper(getApplicationContext(), "sopp5.db", null, 1);
		GlobalState.appContext = getApplicationContext();

		// With Bluetooth off or turning off, a non-cancellable dialog appears whose only button
		// finishes the activity. The permission chain does not start on this path.
		if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_OFF
				|| BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
			final AlertDialog.Builder bluetoothDialogBuilder = new AlertDialog.Builder(Intro_Activity.this);

			bluetoothDialogBuilder.setMessage("\ube14\ub8e8\ud22c\uc2a4\uac00 \uaebc\uc838 \uc788\uc2b5\ub2c8\ub2e4. \ube14\ub8e8\ud22c\uc2a4\ub97c \ucf1c\uc2e0 \ud6c4\uc5d0 \uc571\uc744 \uc2e4\ud589\ud574 \uc8fc\uc138\uc694.")
					.setCancelable(false)
					.setPositiveButton("\uc608",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int id) {
									finish();
								}
							});
			final AlertDialog bluetoothDialog = bluetoothDialogBuilder.create();
			bluetoothDialog.setTitle("\ud655\uc778");
			bluetoothDialog.show();

		} else {
			// BLE advertising is required
			if (!BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported()) {

				// Either advertising check failing shows the finish dialog and returns, skipping
				// the network warning at the end of onCreate.
				showFinishDialog();
				return;

			} else if (BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser() == null) {

				showFinishDialog();
				return;
			}
			else {
				// When isLocationSettingOn is true, permissions are checked at once; otherwise the
				// consent dialog runs first and performs the same steps from its button.
				if (isLocationSettingOn()) {
					// This branch is empty because a false result means the request was already
					// issued, and the chain resumes in onRequestPermissionsResult.
					if (!checkLocationPermissions()) {

					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							// Demand BG Location Permission
							requestBackgroundLocation();
						} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS }, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
							} else {
								checkBatteryOptimization();
							}
						} else {
							checkBatteryOptimization();
						}
					}
				} else {
					showLocationConsentDialog();
				}

			}
		}

		// NetworkUtil codes 1 and 2 count as connected. Any other code shows a long toast, but
		// launch continues.
		int connectivityStatus = NetworkUtil.getNetworkType(getApplicationContext());
		if (connectivityStatus != 2 &&
				connectivityStatus != 1) {

			Toast.makeText(this, "WIFI \ub610\ub294 \ubaa8\ubc14\uc77c \ub370\uc774\ud130\uac00 \uaebc\uc838 \uc788\uc2b5\ub2c8\ub2e4. \ub2e8\ub9d0\uc758 \uc124\uc815\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Runs only when fine location is granted. If background location is missing, it shows an
	 * explanation dialog when the platform asks for a rationale, and otherwise requests it
	 * directly. If background location is already granted, it moves on to the notification
	 * permission on API 33 and up, or to the battery check. Cancelling the dialog toasts and
	 * finishes the activity.
	 */
	private boolean requestBackgroundLocation() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)){

					AlertDialog.Builder builderBackground = new AlertDialog.Builder(this);
					builderBackground.setTitle("\uc704\uce58 \uad8c\ud55c \uc124\uc815 \ubcc0\uacbd \uc548\ub0b4")
							.setMessage("\uc774 \uc571\uc740 \ubc31\uadf8\ub77c\uc6b4\ub4dc\uc5d0\uc11c \uc2e4\ud589\ub418\ub294 \ub3d9\uc548\uc5d0\ub3c4 \uc704\uce58 \ub370\uc774\ud130(\ube14\ub8e8\ud22c\uc2a4\uc6a9\ub3c4)\ub97c \uc0ac\uc6a9\ud569\ub2c8\ub2e4. \n\uc774 \uc571\uc758 \uc6d0\ud560\ud55c \uc0ac\uc6a9\uc744 \uc704\ud574 \"\ud56d\uc0c1\ud5c8\uc6a9\"\uc73c\ub85c \uc124\uc815\ud574\uc8fc\uc138\uc694.")
							.setCancelable(false)
							.setPositiveButton("\uc124\uc815",	new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ActivityCompat.requestPermissions(Intro_Activity.this,
											new String[] {
													Manifest.permission.ACCESS_BACKGROUND_LOCATION },
											PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
								}
							}).setNegativeButton("\ucde8\uc18c",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											Toast.makeText(getApplicationContext(),"\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",Toast.LENGTH_LONG).show();
											finish();
										}
									});
					AlertDialog dialogBackground = builderBackground.create();
					dialogBackground.show();
				} else {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION }, PERMISSIONS_REQUEST_BACKGROUND_LOCATION);
						}
					}
				}
			} else {
				// Background location is already granted, so the chain skips ahead: it requests
				// notifications where SDK is above S_V2 and not yet granted, otherwise it checks
				// battery optimization.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS }, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
					} else {
						checkBatteryOptimization();
					}
				} else {
					checkBatteryOptimization();
				}
			}
		}
		// Returns true on every path, including when fine location is not granted and nothing
		// happens; no caller reads the result.
		return true;
	}

	/**
	 * The result is only whether GlobalState.mainDbHelper.hasHashTable() is true; no system
	 * location setting is read. onCreate assigns that helper before calling this.
	 */
	private boolean isLocationSettingOn() {
		if (GlobalState.mainDbHelper.hasHashTable())
			return true;
		return false;
	}

	/**
	 * Thin wrapper kept so callers read as a check; the work and the side effect of requesting
	 * happen in checkAndRequestLocationPermissions.
	 */
	private boolean checkLocationPermissions() {
		return checkAndRequestLocationPermissions();
	}

	/**
	 * Returns true only when every permission needed on this API level is already granted.
	 * Otherwise it issues a request and returns false, and the outcome arrives in
	 * onRequestPermissionsResult. API 28 and below, 29 and 30 need coarse and fine location; 31
	 * and up also need Bluetooth scan, advertise and connect.
	 */
	private boolean checkAndRequestLocationPermissions() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			if (ContextCompat
					.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.ACCESS_FINE_LOCATION)) {

				// In the rationale path, permissions are requested one at a time. Coarse uses
				// PERMISSIONS_REQUEST_LOCATION and fine uses PERMISSIONS_REQUEST_FINE_LOCATION,
				// and onRequestPermissionsResult continues differently for those two codes.
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_COARSE_LOCATION },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
									PERMISSIONS_REQUEST_FINE_LOCATION);
					return false;
				}

			} else {
				// With no rationale, either on first ask or after the user chose not to be asked
				// again, both permissions are requested together. The method then falls through to
				// return false.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION },
						PERMISSIONS_REQUEST_LOCATION);
			}
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {  // location permission only (Android 10)
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.ACCESS_FINE_LOCATION)) {

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_COARSE_LOCATION },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
									PERMISSIONS_REQUEST_FINE_LOCATION);
					return false;
				}

			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION },
						PERMISSIONS_REQUEST_LOCATION);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {  // location and bluetooth permission (Android 12)
			// API 31 and up returns true only when all five location and Bluetooth permissions are
			// granted.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
			) {
				return true;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_COARSE_LOCATION },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
									PERMISSIONS_REQUEST_FINE_LOCATION);
					return false;
				}

				// The single Bluetooth requests reuse PERMISSIONS_REQUEST_LOCATION, so their
				// results go through the same every-result-granted check as the location batch.
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.BLUETOOTH_SCAN },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.BLUETOOTH_ADVERTISE },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.BLUETOOTH_CONNECT },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}

			} else {
				// Above S_V2 the batch also includes POST_NOTIFICATIONS. A denial of any entry,
				// notifications included, finishes the activity through the
				// PERMISSIONS_REQUEST_LOCATION case.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.BLUETOOTH_SCAN,
									Manifest.permission.BLUETOOTH_ADVERTISE,
									Manifest.permission.BLUETOOTH_CONNECT,
									Manifest.permission.POST_NOTIFICATIONS},
							PERMISSIONS_REQUEST_LOCATION);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.BLUETOOTH_SCAN,
									Manifest.permission.BLUETOOTH_ADVERTISE,
									Manifest.permission.BLUETOOTH_CONNECT },
							PERMISSIONS_REQUEST_LOCATION);
				}
			}
		} else { // location permission only (Android 11)
			// Only API 30 reaches this branch, since the ones above cover 28 and below, 29, and 31
			// and up.
			if (ContextCompat
					.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.ACCESS_FINE_LOCATION)) {

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_COARSE_LOCATION },
									PERMISSIONS_REQUEST_LOCATION);
					return false;
				}

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
									PERMISSIONS_REQUEST_FINE_LOCATION);
					return false;
				}

			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION },
						PERMISSIONS_REQUEST_LOCATION);
			}
		}

		// Reached whenever a request was issued in the branches above, so false always means "wait
		// for onRequestPermissionsResult".
		return false;
	}

	/**
	 * Checks only the GPS provider; network-based location being on does not count as enabled
	 * here.
	 */
	private boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean isGpsEnabled = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGpsEnabled) {

			return false;
		} else
			return true;
	}

	/**
	 * Final hand-off, posted by startSplashDelayed.
	 */
	Runnable startAppRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent;

			// The device counts as registered when the flag is neither empty nor "0"; for example,
			// the "1" set by startAppToAppDangiSearch leads to Main_Activity.
			if(!HashDatabaseHelper.onePassIdRegisterSuccess.equals("")
					&& !HashDatabaseHelper.onePassIdRegisterSuccess.equals("0")) {
				intent = new Intent(getApplicationContext(), Main_Activity.class);
			} else {
				intent = new Intent(getApplicationContext(), Agreement_Activity.class);
			}

			startActivity(intent);
			// finish removes this screen, so Back does not return to it.
			// overridePendingTransition, called right after, swaps the default animation for a
			// fade.
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	/**
	 * Routes each request code to the next step of the chain. A refusal of anything the chain
	 * needs shows a toast and finishes the activity. Only a granted background-location result and
	 * the coarse-location code break out of the switch to the trailing block; every other case
	 * returns.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case PERMISSIONS_REQUEST_LOCATION:
				// An empty result array, as when the request is interrupted, is handled as a
				// refusal.
				if (grantResults.length < 1) {
					Toast.makeText(
							getApplicationContext(),
							"\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",
							Toast.LENGTH_LONG).show();
					finish();
				}

				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(
								getApplicationContext(),
								"\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				}
				// This code continues with background location only above Q, while the
				// fine-location case below already does so at Q.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {  // background location is requested separately on Android 11 or later
					requestBackgroundLocation();
				} else {
					checkBatteryOptimization();
				}
				return;
			case PERMISSIONS_REQUEST_FINE_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// Demand BG Location Permission
						requestBackgroundLocation();
					} else {
						checkBatteryOptimization();
					}
					return;
				}
				Toast.makeText(
						getApplicationContext(),
						"\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			// A granted background location moves to the notification permission above S_V2 when
			// it is missing, otherwise to the battery check.
			case PERMISSIONS_REQUEST_BACKGROUND_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS }, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
						} else {
							checkBatteryOptimization();
						}
					} else {
						checkBatteryOptimization();
					}
					// break, not return, so the trailing block runs and logs the grant.
					break;
				}
				Toast.makeText(getApplicationContext(), "\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			// No request in this class uses this code; if it arrives, break sends it to the
			// trailing block.
			case PERMISSIONS_REQUEST_COARSE_LOCATION:
				break;
			case PERMISSIONS_REQUEST_POST_NOTIFICATIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkBatteryOptimization();
					return;
				}
				Toast.makeText(
						getApplicationContext(),
						"\uad8c\ud55c\uc5d0 \ub3d9\uc758 \ud558\uc9c0 \uc54a\uc544 \uc2a4\ub9c8\ud2b8\ud3f0\ud0a4\ub97c \uc885\ub8cc \ud569\ub2c8\ub2e4.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			default:
				return;
		}
		// Reached only through a break. A grant is just logged; otherwise a dialog with an OK
		// button appears, and closing it does nothing further.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("\ub514\ubc84\uae45", "coarse location permission granted");
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(Intro_Activity.this);
			builder.setTitle("\uad8c\ud55c \uc81c\ud55c");
			builder.setMessage("\ube14\ub8e8\ud22c\uc2a4 \uc2a4\uce94\uad8c\ud55c\uc774 \ud5c8\uc6a9\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			builder.show();
		}
	}

	/**
	 * Asks the location-settings service whether a request with a 30-second interval and a
	 * 5-second fastest interval can be met. When the status is RESOLUTION_REQUIRED, it shows the
	 * system dialog, whose result returns through onActivityResult and calls startSplashDelayed
	 * again. A SendIntentException is ignored, and other status codes take no further action here.
	 */
	public void checkLocationSettings() {
		ApiClient apiClient;
		apiClient = new ApiClient.Builder(getApplicationContext())
				.addApi(LocationApis.locationApi)
				.build();
		apiClient.connect();
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(100);
		locationRequest.setInterval(30000L);
		locationRequest.setFastestInterval(5000L);
		LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
				.addRequest(locationRequest);
		locationSettingsRequestBuilder.setAlwaysShow(true);
		LocationApis.settingsChecker.checkSettings(apiClient, locationSettingsRequestBuilder.build()).setResultCallback(new ResultCallback(){
			@Override
			public void onResult(Result result) {
				// The callback receives the generic Result type and casts it, so checkSettings
				// must return a LocationSettingsResult.
				handleResult((LocationSettingsResult) result);
			}
			public void handleResult(LocationSettingsResult locationSettingsResult) {
				final Status status = locationSettingsResult.getStatus();
				if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
					try { // Show the resolution dialog
						status.startResolutionForResult(Intro_Activity.this, REQUEST_CODE_LOCATION_SETTINGS);
					} catch (IntentSender.SendIntentException e) {

					}
				}
			}
		});
	}

	/**
	 * Sensitive fields are logged as ****, and the key and IV byte arrays only by length; a
	 * 16-byte key logs as "**** (16 bytes)".
	 */
	private void logMainValues() {
		Log.w("Intro_Activity", "DBHelper.mStrCiType = " + HashDatabaseHelper.ciType);
		Log.w("Intro_Activity", "DBHelper.mStrUiType = " + HashDatabaseHelper.uiType);
		Log.w("Intro_Activity", "DBHelper.mStrAutoParkingUse = " + HashDatabaseHelper.autoParkingUse);
		Log.w("Intro_Activity", "DBHelper.mStrOnePassIdRegisterSuccess = " + HashDatabaseHelper.onePassIdRegisterSuccess);
		Log.w("Intro_Activity", "DBHelper.mStrOnePassTxLevel = " + HashDatabaseHelper.onePassTxLevel);
		Log.w("Intro_Activity", "DBHelper.mStrCarTagRegisterSuccess = " + HashDatabaseHelper.carTagRegisterSuccess);
		Log.w("Intro_Activity", "DBHelper.mStrCarTagMac = " + HashDatabaseHelper.carTagMac);
		Log.w("Intro_Activity", "DBHelper.mStrCertificationId = ****");
		Log.w("Intro_Activity", "DBHelper.mStrAutoStart = " + HashDatabaseHelper.autoStart);
		Log.w("Intro_Activity", "DBHelper.mStrSerialNum = ****");
		Log.w("Intro_Activity", "DBHelper.mStrParkingBlock = " + HashDatabaseHelper.parkingBlock);
		Log.w("Intro_Activity", "DBHelper.mStrParkingTime = " + HashDatabaseHelper.parkingTime);
		Log.w("Intro_Activity", "DBHelper.mStrEmergencySeq = " + HashDatabaseHelper.emergencySeq);
		Log.w("Intro_Activity", "DBHelper.mStrEvRssiScanValue = " + HashDatabaseHelper.evRssiScanValue);
		Log.w("Intro_Activity", "DBHelper.mStrCheckExPermission = " + HashDatabaseHelper.checkExPermission);
		Log.w("Intro_Activity", "DBHelper.mStrManualService = " + HashDatabaseHelper.manualService);
		Log.w("Intro_Activity", "DBHelper.mStrDelayTime1 = " + HashDatabaseHelper.delayTimeSeconds);
		Log.w("Intro_Activity", "DBHelper.mStrDelayTime2 = " + HashDatabaseHelper.delayTime2Seconds);
		Log.w("Intro_Activity", "DBHelper.mStrReservation5 = " + HashDatabaseHelper.reservation5);
		Log.w("Intro_Activity", "DBHelper.mStrParkingMap = " + HashDatabaseHelper.parkingMap);
		Log.w("Intro_Activity", "DBHelper.mStrParkingPosX = " + HashDatabaseHelper.parkingPosX);
		Log.w("Intro_Activity", "DBHelper.mStrParkingPosY = " + HashDatabaseHelper.parkingPosY);
		Log.w("Intro_Activity", "DBHelper.mStrUkrCertificationMethod = " + HashDatabaseHelper.ukrCertificationMethod);
		Log.w("Intro_Activity", "DBHelper.mStrAlarmSetMode = " + HashDatabaseHelper.alarmSetMode);
		Log.w("Intro_Activity", "DBHelper.mStrDoorphoneMac = " + HashDatabaseHelper.doorphoneMac);
		Log.w("Intro_Activity", "DBHelper.mStrDoorphoneCertificationMethod = " + HashDatabaseHelper.doorphoneCertificationMethod);
		Log.w("Intro_Activity", "DBHelper.mStrDoorphonePassword = ****");
		Log.w("Intro_Activity", "DBHelper.mStrParkingMethod = " + HashDatabaseHelper.parkingMethod);
		Log.w("Intro_Activity", "DBHelper.mStrBleEnableSet = " + HashDatabaseHelper.bleEnableSet);

		Log.w("Intro_Activity", "DBHelper.mStrVibrationUse = " + HashDatabaseHelper.vibrationUse);
		Log.w("Intro_Activity", "DBHelper.KEY_USER_IDX = " + HashDatabaseHelper.userIdx);
		Log.w("Intro_Activity", "DBHelper.KEY_INFOMATION_MENU = " + HashDatabaseHelper.informationMenu);
		Log.w("Intro_Activity", "DBHelper.KEY_CHECK_EXPERMISSION = " + HashDatabaseHelper.checkExPermission);

		if (HashDatabaseHelper.cipherKeyBytes != null) {
			Log.w("Intro_Activity", "DBHelper.mByArEncodePassingId = **** (" + HashDatabaseHelper.cipherKeyBytes.length + " bytes)");
		}

		if (HashDatabaseHelper.cipherIvBytes != null) {
			Log.w("Intro_Activity", "DBHelper.mByArSerial = **** (" + HashDatabaseHelper.cipherIvBytes.length + " bytes)");
		}
	}

	/**
	 * Token fields are masked with ****; the other parking statics are logged as they are.
	 */
	private void logParkingValues() {
		Log.w("Intro_Activity", "DBHelperParking.KEY_Fcm_Token = ****");
		Log.w("Intro_Activity", "DBHelperParking.KEY_Server_Info = " + ParkingDbHelper.serverInfo);
		Log.w("Intro_Activity", "DBHelperParking.KEY_CarNum_Name = " + ParkingDbHelper.carNumName);
		Log.w("Intro_Activity", "DBHelperParking.KEY_CarNum_Idx = " + ParkingDbHelper.carNumIdx);
		Log.w("Intro_Activity", "DBHelperParking.mStrRegisterToken = ****");
		Log.w("Intro_Activity", "DBHelperParking.KEY_Access_Token = ****");
		Log.w("Intro_Activity", "DBHelperParking.KEY_DP_RECONN_DELAY = " + ParkingDbHelper.dpReconnDelay);
		Log.w("Intro_Activity", "DBHelperParking.KEY_DP_Rssi_Scan_Value = " + ParkingDbHelper.dpRssiScanValue);
		Log.w("Intro_Activity", "DBHelperParking.KEY_DP_Conn_Vib = " + ParkingDbHelper.dpConnVib);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Check_Download = " + ParkingDbHelper.checkDownload);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Map_Floor = " + ParkingDbHelper.mapFloor);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Token_Flag = " + ParkingDbHelper.tokenFlag);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Manual_Idx = " + ParkingDbHelper.manualIdx);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Parking_Type = " + ParkingDbHelper.parkingType);
		Log.w("Intro_Activity", "DBHelperParking.KEY_Dialog_Check_Flag = " + ParkingDbHelper.dialogCheckFlag);
		Log.w("Intro_Activity", "DBHelperParking.KEY_FCM_Token_Flag = " + ParkingDbHelper.fcmTokenFlag);
	}

	/**
	 * Request codes matched in onRequestPermissionsResult; the values must stay distinct. As final
	 * fields with constant initializers they are compile-time constants, which is what lets them
	 * serve as case labels.
	 */
	private final int PERMISSIONS_REQUEST_LOCATION = 9000;
	private final int PERMISSIONS_REQUEST_FINE_LOCATION = 9001;
	private final int PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 9003;
	private final int PERMISSIONS_REQUEST_COARSE_LOCATION = 9004;
	private final int PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 9005;


	/**
	 * resultCode is ignored, so both screens re-enter startSplashDelayed(1000) whether the user
	 * accepted or not. That method rechecks GPS before starting.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION || requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
			startSplashDelayed(1000);
		}
	}

	/**
	 * Last step of the permission chain, reached from several places. Every path ends in
	 * startSplashDelayed, either directly or after the battery-optimization screen returns.
	 */
	public void checkBatteryOptimization() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		// ask to be excluded from battery optimization if not yet whitelisted
		if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
			Log.d("\ud654\uc774\ud2b8\ub9ac\uc2a4\ud2b8", "\ud654\uc774\ud2b8\ub9ac\uc2a4\ud2b8\uc5d0 \ub4f1\ub85d\ub418\uc9c0\uc54a\uc558\uc2b5\ub2c8\ub2e4.");
			// The screen is started for a result, so its return lands in onActivityResult with
			// REQUEST_CODE_BATTERY_OPTIMIZATION, which continues with startSplashDelayed.
			startActivityForResult(new Intent(this, BatteryOptimizationDialog_Activity.class), REQUEST_CODE_BATTERY_OPTIMIZATION);
		} else {
			Log.d("\ud654\uc774\ud2b8\ub9ac\uc2a4\ud2b8", "\ud654\uc774\ud2b8\ub9ac\uc2a4\ud2b8\uc5d0 \ub4f1\ub85d\ub418\uc5b4\uc788\uc2b5\ub2c8\ub2e4.");
			startSplashDelayed(1000);
		}
	}
}
