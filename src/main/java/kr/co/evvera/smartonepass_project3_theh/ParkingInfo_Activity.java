/*
 * Shows where the user's cars are parked. A background thread fetches encrypted parking data from
 * the server, stores one row per car in the parking image table and downloads each car's map
 * image. It then fills a spinner of car numbers on the UI thread. Choosing a car reads the rows
 * back, writes the floor-and-block text and places a marker bitmap over the stored map, at
 * coordinates scaled to the screen width. Main_Activity.uiParkingType picks the field names and
 * the map file naming, and selectedCarNum is the state shared by the loader, the spinner listener
 * and the location refresh.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.AesCipher;
import app.parking.DrawableIds;
import app.parking.GlobalState;
import app.parking.HttpUtil;
import app.parking.ImageDownloader;
import app.parking.LayoutIds;
import app.parking.StatusCodes;
import app.parking.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingInfo_Activity extends Activity {

    private static String logTag = "ParkingInfo_Activity";
    /**
     * Static reference to the current instance so other code can reach it; onDestroy clears it.
     */
    public static Activity activeInstance;

    RelativeLayout mapLayout;
    ImageView mapImageView;
    Bitmap markerBitmap;
    Bitmap mapBitmap;

    Spinner carSpinner = null;
    ArrayAdapter carAdapter = null;
    public boolean spinnerTouched = false;
    /**
     * Position of the car whose location is shown; set by updateSelectedLocation and by the
     * selection listener.
     */
    private int selectedIndex = 0;
    /**
     * SystemClock.uptimeMillis of the last spinner touch that passed the 1200 ms debounce.
     */
    private long lastTouchTime = 0;
    /**
     * Set by an accepted touch and cleared when the listener takes a new choice; selections
     * arriving while it is false count as programmatic.
     */
    boolean userSelecting = false;
    int pendingIndex = 0;

    TextView locationText;
    String locationDescription = "";

    String parkingDataJson = "";

    Thread loadThread;
    /**
     * Car number whose location is shown; empty until the first load picks the first car, then
     * kept across reloads.
     */
    String selectedCarNum = "";
    ArrayList carNumList = new ArrayList();

    /**
     * Converts dp to pixels by the display density and truncates, e.g. 55 dp at density 2.0 gives
     * 110 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
    }
    /** getIndex By String*/
    private int findItemIndex(Spinner spinner, String item) {
        // Scans every item and keeps the last position equal to item; with no match it returns 0,
        // the first car.
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                index = i;
            }
        }

        return index;
    }
    /** 암호화 해제*/
    public JSONObject parseResponse(String response) {
        // Any failure in decrypting or parsing is printed and null is returned; in
        // fetchParkingInfo that null makes the next getInt throw into its catch, ending the load.
        JSONObject jsonObj = null;
        try {
            String decrypted = AesCipher.decrypt(response);
            Log.d(logTag, "응답 String 복호화  ==> " + decrypted);
            jsonObj = new JSONObject(decrypted);
            Log.d(logTag, "응답 String TO Object ==> " + jsonObj);
        } catch (Exception e) {

            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
        return jsonObj;
    }
    /** 블락 위치 텍스트 생성*/
    public void buildLocationText(String block_location)
    {
        // Splits at the first '-': "B2-15" gives floor "B2" and block "15"; without a '-', indexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException.
        int index = block_location.indexOf("-");
        String floor = block_location.substring(0,index);
        String block = block_location.substring(index+1);
        locationDescription = "현재 " + floor + "층 " + block + "에 주차되어 있습니다.";
    }
    /** 암호화*/
    public JSONObject encryptRequest(JSONObject jsonObj) {
        // The whole object is encrypted as one string and sent as the single field data; on
        // failure the trace is printed and null returned.
        Log.d(logTag, "요청 Object TO String ==> " + jsonObj.toString());
        JSONObject resultObj = null;
        try {
            String encrypted = AesCipher.encrypt(jsonObj.toString());
            Log.d(logTag, "요청 String 암호화 ==> " + encrypted);
            resultObj = new JSONObject();
            resultObj.put("data", encrypted);
            Log.d(logTag, "요청 String TO Object ==> " + resultObj);
        } catch (Exception e) {

            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        return resultObj;
    }
    /** 주차 테이블 비우기*/
    public void refreshParkingDb() {
        Intro_Activity.parkingDbHelper.deleteParkingImageRecords();
    }
    /** The map file's name without ".png": the map number, or the lower-case floor for uiParkingType 1. */
    static String mapName(String mapNo) {
        // For uiParkingType 1, floor "B1" becomes b1 and the file b1.png; other types use the map
        // number unchanged.
        return Main_Activity.uiParkingType == 1 ? mapNo.toLowerCase() : mapNo;
    }
    /** 주차 데이터 저장, and each car's map image from the server into the app's files (on the caller's thread)*/
    public void saveParkingData(JSONArray parkingDataArray) {
        // Each entry's row is stored, then its map is fetched from serverInfo/images/<name>.png,
        // one download per entry even when cars share a map.
        ImageDownloader mapDownloader = new ImageDownloader();

        String parkingBlock = "";
        String mapNo = "", floor = "", mapPos = "", posX = "", posY = "";

        for (int i = 0; i < parkingDataArray.length(); i++) {
            try {
                if(Main_Activity.uiParkingType == 2)
                    parkingBlock = parkingDataArray.getJSONObject(i).getString("Block1");
                else
                    parkingBlock = parkingDataArray.getJSONObject(i).getString("Block");
                // A block without '-' throws StringIndexOutOfBoundsException, which the
                // JSONException catch does not take, so it ends the whole loop and the load.
                int index = parkingBlock.indexOf("-");
                floor = parkingBlock.substring(0,index);
                if(Main_Activity.uiParkingType == 2){
                    // Type 2 splits MapLocation at '^': "120^340" stores posX "120" and posY
                    // "340".
                    mapNo = parkingDataArray.getJSONObject(i).getString("MapNo");
                    mapPos = parkingDataArray.getJSONObject(i).getString("MapLocation");
                    int idxPos = mapPos.indexOf("^");
                    posX = mapPos.substring(0,idxPos);
                    posY = mapPos.substring(idxPos+1);

                    Intro_Activity.parkingDbHelper.insertParkingImageRecord(parkingDataArray.getJSONObject(i).getString("Carnum")
                            , parkingDataArray.getJSONObject(i).getString("Block1")
                            , mapNo, floor, posX, posY);
                }else if(Main_Activity.uiParkingType == 1){
                    // Type 1 uses the floor as the map number, reads HnPosX and HnPosY, and keys
                    // the row by PlateNo.
                    mapNo = parkingBlock.substring(0,index);
                    posX = parkingDataArray.getJSONObject(i).getString("HnPosX");
                    posY = parkingDataArray.getJSONObject(i).getString("HnPosY");

                    Intro_Activity.parkingDbHelper.insertParkingImageRecord(parkingDataArray.getJSONObject(i).getString("PlateNo")
                            , parkingDataArray.getJSONObject(i).getString("Block")
                            , mapNo, floor, posX, posY);
                }
                mapDownloader.downloadImage(ParkingDbHelper.serverInfo + "/images/" + mapName(mapNo) + ".png", mapName(mapNo) + ".png");
            } catch (JSONException e) {
                // A JSONException skips the rest of this entry, its download included, and the
                // loop goes on to the next one.
                e.printStackTrace();
            }
        }
    }
    /** 주차 데이터 생성 쓰레드*/
    public void fetchParkingInfo() {

        Log.d(logTag, "기둥번호 조회");

        // The network call, decryption, database writes and downloads all run on loadThread; only
        // setupSpinner is posted to the UI thread.
        loadThread = new Thread(new Runnable() {
            public void run() {

                Looper.prepare();

                String url = ParkingDbHelper.serverInfo + "/apt/parking/info/web";
                String token = ParkingDbHelper.accessToken;

                try {
                    JSONObject paramObj = new JSONObject();
                    // The bearer token travels inside the encrypted body as an Authorization
                    // field, sent with a GET request.
                    paramObj.put("Authorization", "Bearer " + token);
                    String response = HttpUtil.request(url, "GET", encryptRequest(paramObj));
                    Log.d(logTag, "response = " + response);
                    JSONObject resJson = parseResponse(response);
                    int status = resJson.getInt("status");
                    // parkingDataArray is read before the status check, so a response without it
                    // throws and ends the load whatever its status.
                    parkingDataJson = resJson.getString("parkingDataArray");

                    // Only a success status goes on; otherwise nothing is stored and the spinner
                    // is not built.
                    if (StatusCodes.isSuccess(status)) {

                        JSONArray parkingDataArray = new JSONArray(parkingDataJson);

                        // The table is created on first use and emptied otherwise, so after saving
                        // it holds only this response's cars.
                        if (!Intro_Activity.parkingDbHelper.hasParkingImageArrayTable()) {
                            Log.d(logTag, "!Intro_Activity.mDBHelperParking.hasTableArray2() 실행");
                            Intro_Activity.parkingDbHelper.createParkingImageArrayTable();
                        } else{
                            Log.d(logTag, "Intro_Activity.mDBHelperParking.hasTableArray2() 실행");
                            refreshParkingDb();
                        }

                        saveParkingData(parkingDataArray);

                        carNumList.clear();

                        for (int i = 0; i < parkingDataArray.length(); i++) {
                            JSONObject parkingDataObj = parkingDataArray.getJSONObject(i);
                            // Carnum is tried first, then PlateNo, else an empty entry, so list
                            // positions follow array positions.
                            if(parkingDataObj.has("Carnum"))
                                carNumList.add(parkingDataObj.getString("Carnum"));
                            else
                            {
                                if(!parkingDataObj.has("PlateNo"))
                                    carNumList.add("");
                                else
                                    carNumList.add(parkingDataObj.getString("PlateNo"));
                            }

                            // Only an empty selectedCarNum is replaced, by the first car, so an
                            // earlier choice survives a reload.
                            if(selectedCarNum.equals(""))   // 첫번째 차번 설정
                                selectedCarNum = (String)carNumList.get(0);

                            Log.d(logTag, " mListCarNum " + carNumList.get(i));
                        }

                        // setupSpinner touches views, so it is posted to the UI thread once the
                        // list is complete.
                        runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    setupSpinner();
                                }
                            }
                        );
                    }

                 } catch (Exception e) {
                    // Any failure, a null from parseResponse or a network error included, ends the
                    // load here with only a printed trace.
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
    }

    /** show marker*/
    public void showMapMarker(String mapNo, int posX, int posY) {

        // Every child of mapLayout is removed first, so only the new marker remains.
        mapLayout.removeAllViews();
        ImageView mapPointerImageView = new ImageView(this);

        String mapName = mapName(mapNo);

        Log.d(logTag, "BitmapFactory.decodeFile(imgFile.getAbsolutePath()) : " + GlobalState.appContext.getFilesDir().toString());
        // ImageFile Load
        File imgFile = new File(GlobalState.appContext.getFilesDir().toString() + "/SmartOnePass/Map/" + mapName + ".png");
        // When the map file is absent, the image view keeps whatever it showed before.
        if (imgFile.exists()) {
            mapBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            mapBitmap = mapBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mapImageView = (ImageView)findViewById(ViewIds.mapImage);
            mapImageView.setImageBitmap(mapBitmap);
        }

        // Stored positions are scaled with integer division, e.g. posX 388 gives 388*1280/777 =
        // 639.
        int pinX = posX * 1280 / 777;
        int pinY = posY * 950 / 444;

        // The double division keeps fractions: a 1080 px wide display gives 1250.0/1080, about
        // 1.157.
        double scaleFactor = 1250.0 / getWindowManager().getDefaultDisplay().getWidth();

        mapPointerImageView.invalidate();
        mapPointerImageView.setImageBitmap(null);
        mapPointerImageView.setImageBitmap(markerBitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each margin is the scaled position minus 16, rounded up: 639/1.157 is about 552.1, minus
        // 16 is 536.1, and ceil gives 537.
        int paramx = (int) Math.ceil( (pinX/scaleFactor)-16 );
        int paramy = (int) Math.ceil( (pinY/scaleFactor)-16 );

        params.setMargins(paramx, paramy, 0, 0);
        mapPointerImageView.setLayoutParams(params);
        mapLayout.addView(mapPointerImageView);
    }
    /** 선택 차량 위치 갱신*/
    public void updateSelectedLocation()
    {
        String mapNo = "";
        int posX = 0, posY = 0;

        // With no helper or no rows, the map, text and spinner stay as they are.
        if(GlobalState.parkingDbHelper == null)
            return;

        List<ParkingDbHelper.ParkingImageRecord> arrList = GlobalState.parkingDbHelper.getParkingImageRecords();
        if (arrList.size() == 0)
            return;

        // carNumList is rebuilt from the stored rows; the row matching selectedCarNum supplies
        // text, index, map number and position, and with several matches the last wins.
        carNumList.clear();
        for (int i = 0; i < arrList.size(); i++){
            carNumList.add(arrList.get(i).carNum);  // list 채우기

            if(arrList.get(i).carNum.equals(selectedCarNum)) {  // 선택번호 위치
                buildLocationText(arrList.get(i).parkingBlock);
                selectedIndex = i;
                mapNo = arrList.get(i).mapNo;
                // Positions are stored as text; a non-numeric value throws NumberFormatException.
                posX = Integer.parseInt(arrList.get(i).posX);
                posY = Integer.parseInt(arrList.get(i).posY);
            }
        }

        // With no matching row, mapNo stays empty, the marker goes to 0,0 (margins of -16) and the
        // text keeps its previous value.
        showMapMarker(mapNo, posX, posY);
        locationText.setText(locationDescription);
        carSpinner.setSelection(selectedIndex);
    }
    /**
     * Selects index only when the spinner is elsewhere. setSelection of the current item is a no-op on
     * a device, but a selection listener that calls setSelection unguarded re-enters itself where every
     * setSelection reports (Robolectric).
     */
    private void selectCar(int index) {
        if (carSpinner.getSelectedItemPosition() != index)
            carSpinner.setSelection(index);
    }
    /** Spinner 설정*/
    public void setupSpinner()
    {
        // Called on the UI thread by the loader, so each runOnUiThread here runs its
        // notifyDataSetChanged at once.
        carSpinner = (Spinner) findViewById(ViewIds.carSpinner);
        carAdapter = new ArrayAdapter(this, LayoutIds.spinnerItem, carNumList);
        carAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                carAdapter.notifyDataSetChanged();  // you need to call the notifyDataSetChanged method if you update the content
            }
        });

        carSpinner.setAdapter(carAdapter);
        carSpinner.setSelection(findItemIndex(carSpinner,selectedCarNum));
        // Rebuilds carNumList from the stored rows and draws the first marker and text.
        updateSelectedLocation();

        carSpinner.setDropDownVerticalOffset(dpToPx(this, 55));
        carSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                long currentTouchTime = SystemClock.uptimeMillis();
                // A touch less than 1200 ms after the last accepted one does not mark a user
                // choice; both branches return false, so the spinner still handles every touch.
                if (currentTouchTime - lastTouchTime < 1200) {
                    // Touch occurred too soon after the previous touch, ignore it
                    return false;
                } else {
                    // Update the last touch time and proceed with the original touch handling
                    lastTouchTime = currentTouchTime;
                    userSelecting = true;
                    return false;
                }

            }
        });

        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A selection not started by an accepted touch, such as one from setSelection, is
                // moved to pendingIndex instead of changing the car.
                if(userSelecting == false) {
                    selectedIndex = pendingIndex;
                    selectCar(selectedIndex);
                }
                else {

                    // Reselecting the shown car returns early and leaves userSelecting set, so the
                    // next selection still counts as the user's.
                    if(selectedIndex == i)
                        return;

                    // The flag is cleared first; selectCar then finds the spinner already at i and
                    // does not move it.
                    userSelecting = false;
                    selectedIndex = i;
                    selectCar(selectedIndex);
                    // The chosen car number becomes selectedCarNum, which updateSelectedLocation
                    // matches against the stored rows.
                    selectedCarNum = carSpinner.getItemAtPosition(selectedIndex).toString();

                    updateSelectedLocation();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Set the initial selection to the current value
                selectCar(selectedIndex);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                carAdapter.notifyDataSetChanged();  // you need to call the notifyDataSetChanged method if you update the content
            }
        });

    }
    /** onBackClick커스터마이징*/
    public void onBackClicked(View view) {
        super.onBackPressed();  // custom back
    }
    /** 일반onBackPressed커스터마이징*/
    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeInstance = null;
    }
    /**onCreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.parkingInfoActivity);

        activeInstance = this;

        try {
            // An IllegalStateException from locking portrait is swallowed so the screen still
            // opens.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {

        }

        // Decoded once here and reused by every showMapMarker call.
        markerBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.parkingMarker);
        mapLayout = findViewById(ViewIds.mapLayout);
        locationText = findViewById(ViewIds.parkingLocationText);

        // get the Parking Info from server
        fetchParkingInfo();
    }
}
