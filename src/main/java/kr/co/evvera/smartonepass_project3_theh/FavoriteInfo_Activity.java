/*
 * Shows the user's parking records in a grid and up to three favorite parking zones in a list,
 * resizing four panels by how many favorites there are. The delete button toggles a shared edit
 * mode, and its second press sends the current first three favorites to the server through
 * ServerRequester. The register button may save first, then starts a worker thread that sends an
 * AES-encrypted bearer header, decrypts the reply and refills the static favoriteList. It then
 * opens FavoriteReg_Activity with request code 1103. The edited list that screen returns replaces
 * the list adapter and the layout.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.WaitDialog;
import app.parking.ViewIds;
import app.parking.LayoutIds;
import app.parking.StringIds;
import app.parking.HttpUtil;
import app.parking.ResponseListener;
import app.parking.StatusCodes;
import app.parking.ServerRequester;
import app.parking.AesCipher;
import app.parking.FavoriteAdapter;
import app.parking.CardItem;
import app.parking.RecordAdapter;
import app.parking.RecordItem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteInfo_Activity extends Activity implements ResponseListener {
    ListView listView;     // 즐겨찾기 목록 정보 출력 리스트 뷰
    LinearLayout topPanel;
    /**
     * Set to the newest instance in onCreate; each new instance replaces the previous one here.
     */
    public static Activity activity;
    GridView gridView; // 최초 그리드 뷰
    // 뷰 관련
    LinearLayout middlePanel;
    LinearLayout bottomPanel;

    Button deleteButton; // 즐겨찾기 삭제
    WaitDialog loadingDialog;
    Button confirmButton; // 즐겨찾기 확인
    Button registerButton;// 즐겨찾기 등록

    /**
     * Holds copies of the RecordItems passed in the gridListKey extra, built in onCreate.
     */
    RecordAdapter gridAdapter;
    FavoriteAdapter listAdapter;
    /**
     * This list is static, so all instances share it. requestFavoriteInfo clears and refills it on
     * every request it starts.
     */
    static ArrayList favoriteList = new ArrayList();

    /**
     * initialCount is the favorite count set in onCreate. currentCount is re-read on register and
     * compared with it to decide whether to save first.
     */
    int initialCount = 0;
    int currentCount = 0;

    /**
     * Written by the request thread and read by startRegister, which captures it before posting to
     * the UI thread.
     */
    Intent navIntent;
    /**
     * Taken from the modeKey extra in onCreate and forwarded to the registration screen.
     */
    String mode = ""; // 선호구역 mode

    /**
     * Kept so requestFavoriteInfo can tell whether the previous request thread is still alive.
     */
    Thread requestThread;

    // 즐겨찾기 구역 정보 등록
    private void collectFavorites(FavoriteAdapter adapter) {
        // Reads the listAdapter field, not the adapter argument. Only indexes 0 to 2 are copied,
        // so with one favorite, favor2 and favor3 stay empty strings with flag 0, and any fourth
        // entry onward is dropped.
        int count = listAdapter.getCount();
        Log.d("FavoriteInfo_Activity", "nCnt : " +  count);

        String favor1 = "";
        String favor2 = "";
        String favor3 = "";
        int favor1Flag = 0;
        int favor2Flag = 0;
        int favor3Flag = 0;

            for (int i = 0; i < count; i++) {
                if(i == 0) { // 즐겨찾기 1번째 구역
                    favor1 = listAdapter.getItemKey(i);
                    favor1Flag = listAdapter.getItemFlag(i);

                    Log.d("FavoriteInfo_Activity", "listFavor1 : " + favor1 + "nDong1 : " + favor1Flag);
                } else if(i == 1) { // 즐겨찾기 2번째 구역
                    favor2 = listAdapter.getItemKey(i);
                    favor2Flag = listAdapter.getItemFlag(i);

                    Log.d("FavoriteInfo_Activity", "listFavor2: " + favor2 + "nDong2 : " + favor2Flag);
                } else if(i == 2) { // 즐겨찾기 3번째 구역
                    favor3 = listAdapter.getItemKey(i);
                    favor3Flag = listAdapter.getItemFlag(i);

                    Log.d("FavoriteInfo_Activity", "listFavor3 : " + favor3 + "nDong3 : " + favor3Flag);
                }
            }
        // The layout is resized for the current count before the save request is sent.
        updateLayoutWeights(count);
        saveFavorites(favor1, favor1Flag, favor2, favor2Flag, favor3, favor3Flag);
    }

    /**
     * The three key and flag pairs go out with the fixed first argument 19008, and this activity
     * is handed to the requester; its ResponseListener methods here have empty bodies.
     */
    private void saveFavorites(String favor1, int nDong1, String favor2, int nDong2, String favor3, int nDong3) {
        Log.d("FavoriteInfo_Activity", "doSaveFavoriteName()");
        ServerRequester requester = new ServerRequester(this);
        requester.saveFavoriteName(19008, favor1, nDong1, favor2, nDong2, favor3, nDong3);
    }

    // 즐겨찾기 레이아웃 weight 수정
    public void updateLayoutWeights(int count) {
        // Weights by favorite count: 0 gives the list 0 and the bottom panel 100, 1 gives 50/50, 2
        // gives 66/34, and any other count gives 75/25. Top and middle go 8/78, 14/72, 21/65,
        // 26/60, always summing to 86.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
        LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middlePanel.getLayoutParams();
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();

        float topWeight, middleWeight, listWeight, bottomWeight;
        if (count == 1) {
            topWeight = 14.0f;
            middleWeight = 72.0f;
            listWeight = 50.0f;
            bottomWeight = 50.0f;
        } else if (count == 2) {
            topWeight = 21.0f;
            middleWeight = 65.0f;
            listWeight = 66.0f;
            bottomWeight = 34.0f;
        } else if (count == 0) {
            topWeight = 8.0f;
            middleWeight = 78.0f;
            listWeight = 0.0f;
            bottomWeight = 100.0f;
        } else {
            topWeight = 26.0f;
            middleWeight = 60.0f;
            listWeight = 75.0f;
            bottomWeight = 25.0f;
        }

        topParams.weight = topWeight;
        middleParams.weight = middleWeight;
        listParams.weight = listWeight;
        bottomParams.weight = bottomWeight;

        // The top panel is made visible for every count, including 0.
        topPanel.setVisibility(View.VISIBLE);

        // The params are set back on each view so the changed weights take effect in the next
        // layout pass.
        topPanel.setLayoutParams(topParams);
        middlePanel.setLayoutParams(middleParams);
        listView.setLayoutParams(listParams);
        bottomPanel.setLayoutParams(bottomParams);

        // Attaching listAdapter here also picks up an adapter that onActivityResult just replaced.
        listView.setAdapter(listAdapter);
    }

    /**
     * Decrypts the AES response text and parses it as JSON. On any failure it returns null, so
     * reading fields from the result throws, and requestFavoriteInfo's catch ends that thread.
     */
    public JSONObject parseResponse(String response) {
        JSONObject objData = null;
        try {
            String strResultDC = AesCipher.decrypt(response);
            Log.d("FavoriteInfo_Activity", "응답 String 복호화  ==> " + strResultDC);

            objData = new JSONObject(strResultDC);
            Log.d("FavoriteInfo_Activity", "응답 String TO Object ==> " + objData);
        } catch(Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {@Override public void run() {}});
        }
        return objData;
    }


    public void requestFavoriteInfo() { // 선호구역 등록화면 이동
        Log.d("FavoriteInfo_Activity", "선호구역 등록화면 ");
        // A press while the last request still runs starts none, so one thread at a time fills favoriteList.
        if (requestThread != null && requestThread.isAlive())
            return;

        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own Looper before the network work starts.
                Looper.prepare();

                // The endpoint is built from ParkingDbHelper.serverInfo, and the header below
                // carries ParkingDbHelper.accessToken.
                String strUrl = ParkingDbHelper.serverInfo + "/apt/nearhome/favor/info";
                try {
                    JSONObject objHeaderData = new JSONObject();
                    objHeaderData.put("Authorization", "Bearer " + ParkingDbHelper.accessToken);

                    // The list is emptied before the request, so a failed request leaves it empty,
                    // not stale.
                    favoriteList.clear();

                    JSONObject objEncryptOut = encryptRequest(objHeaderData);
                    // The HTTP call runs on this worker thread, off the UI thread. The whole
                    // header object travels encrypted as {"data": ...}.
                    final String strResult =  HttpUtil.request(strUrl, "GET", objEncryptOut);
                    Log.d("FavoriteInfo_Activity", "response FavoriteInfo = " + strResult);

                    JSONObject jResult = parseResponse(strResult);

                    int nResultCode = jResult.getInt("status");

                    // 조회 실패 시 등록화면으로 이동
                    if(!StatusCodes.isSuccess(nResultCode)) {
                        // On a failure status the registration screen opens with no list or mode
                        // extras, and execution continues. If the reply lacks NHGetParkingZone,
                        // getString throws and the catch ends the thread.
                        navIntent = new Intent(FavoriteInfo_Activity.this, FavoriteReg_Activity.class);
                        startRegister();
                    }


                    String strNHGetParkingZone = jResult.getString("NHGetParkingZone");

                    // 즐겨찾기 등록된 데이터를 모두 가져온다.
                    if(StatusCodes.isSuccess(nResultCode)) {

                        // The field is read as a string and then parsed as a JSON array.
                        JSONArray jsonArray = new JSONArray(strNHGetParkingZone);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            int nMapNum = jObject.getInt("MapNum");

                            String strZoneFloor  = jObject.getString("Zone_Floor");
                            String strZoneArea = jObject.getString("Zone_Area");
                            String strZoneBlock = jObject.getString("Zone_Block");
                            String strZoneTotalCnt = jObject.getString("Total_Count");
                            String strZoneFreeCnt = jObject.getString("Free_Count");

                            // Default_Zone is optional and counts as 0 when absent.
                            int  nMapDefault = 0;
                            if(jObject.has("Default_Zone"))
                                nMapDefault = jObject.getInt("Default_Zone");

                            // For example, Zone_Floor "B1", Zone_Area "A" and Zone_Block "31" give
                            // the block name "A31" and the location "B1A31".
                            String strBlockName = strZoneArea + strZoneBlock;
                            String strZoneLocation = strZoneFloor + strZoneArea + strZoneBlock;

                            CardItem listCard = new CardItem(nMapNum,strZoneLocation, strZoneTotalCnt,
                                    strZoneFreeCnt, strZoneFloor, strBlockName, nMapDefault);
                            favoriteList.add(listCard);
                        }

                        navIntent = new Intent(FavoriteInfo_Activity.this, FavoriteReg_Activity.class);
                        Bundle bundle = new Bundle();
                        Log.d("FavoriteInfo_Activity", "response mListNHFavorInfo = " + favoriteList);
                        // Keys come from string resources, so the registration screen must read
                        // favoriteListKey and modeKey with the same resources.
                        bundle.putSerializable(getString(StringIds.favoriteListKey), favoriteList);
                        navIntent.putExtra(getString(StringIds.modeKey), mode);
                        navIntent.putExtras(bundle);

                        startRegister();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestThread.start();
    }



    /** Opens navIntent's FavoriteReg_Activity for 1103 on the main thread (the caller is the request thread). */
    private void startRegister() {
        // Capturing navIntent now means a later assignment by another request can't change which
        // intent this post opens.
        final Intent intent = navIntent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 1103);
            }
        });
    }

    @Override
    public void onError(int errorCode, Exception e) {

    }

    /**
     * Wraps the encrypted JSON text as {"data": ...}. On any failure it returns null, and that
     * null is passed to HttpUtil.request.
     */
    public JSONObject encryptRequest(JSONObject object) {
        JSONObject objDataOut = null;

        // 인증 토큰이 포함되므로 요청 내용은 로그에 남기지 않는다
        Log.d("FavoriteInfo_Activity", "요청 Object TO String ==> " + object.names());
        try {
            // 요청 String 암호화 ==> Object {"data":암호화스트링}
            String strDataIn = AesCipher.encrypt(object.toString());
            Log.d("FavoriteInfo_Activity", "요청 String 암호화 ==> " + strDataIn);

            objDataOut = new JSONObject();
            objDataOut.put("data", strDataIn);
            Log.d("FavoriteInfo_Activity", "요청 String TO Object ==> " + objDataOut);
        }catch(Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {@Override public void run() {}});
        }
        return objDataOut;
    }

    @Override
    public void onDataWithParams(int id, JSONObject data, int status, String strJSON, String cause) {

    }

    @Override
    public void onDataReceived(int type, JSONObject response) {
    }

    @Override
    public void onNotFound(int type) {

    }

    // 즐겨찾기 등록 후 코드
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any resultCode is accepted; only the request code and a non-null data decide whether the
        // list is replaced.
        if(requestCode == 1103) { // 즐겨찾기 등록화면에서 수정된 구역정보를 받아옴
            if (data != null) {
                ArrayList editedList = (ArrayList) data.getSerializableExtra(getString(StringIds.favoriteListKey));

                // The list shown from now on is the edited list from the registration screen, not
                // favoriteList.
                listAdapter = new FavoriteAdapter(FavoriteInfo_Activity.this, editedList);

                updateLayoutWeights(editedList.size());
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                // After a return, the delete and confirm buttons always show and register hides,
                // as in any mode other than "1".
                deleteButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.GONE);
                deleteButton.setText("삭제");
            }
        }
    }

    /**
     * This calls super.onBackPressed and skips this class's override, so it clears editMode
     * itself.
     */
    public void onBackClicked(View v) {
        super.onBackPressed();
        editMode = false;
    }

    @Override
    public void onBackPressed() {
        // Clearing the static editMode on leaving means the next instance starts outside edit
        // mode.
        super.onBackPressed();

        editMode = false;
    }

    // 즐겨찾기 정보 삭제 / 완료
    public void onBtnDeleteClicked(View v) {
        // The first press enters edit mode and relabels the button. The second press leaves it and
        // sends the list to the server. notifyDataSetChanged redraws the rows after each mode
        // change.
        if(editMode == false) {
            deleteButton.setText("확인");
            editMode = true;

            int nCount = listAdapter.getCount();
            updateLayoutWeights(nCount);
            listAdapter.notifyDataSetChanged();
        } else {
            deleteButton.setText("삭제");
            editMode = false;
            listAdapter.notifyDataSetChanged();
            collectFavorites(listAdapter);
        }
    }

    // 즐겨찾기 등록 / 수정 (편집 중 개수가 바뀌었으면 먼저 저장)
    public void onBtnFavoriteRegClicked(View v) {
        // initialCount is only set in onCreate. For example, opening with 3 favorites and deleting
        // 2 in edit mode gives currentCount 1, so the list is saved before fetching. Outside edit
        // mode nothing is saved, even if the counts differ.
        currentCount = listAdapter.getCount();
        if(editMode == true && initialCount != currentCount) {
            // 즐겨찾기 정보 등록 / 수정
            collectFavorites(listAdapter);
        }

        Log.d("FavoriteInfo_Activity", "onBtnFavoriteRegClicked()");
        editMode = false;
        // Clears edit mode first, then fetches the favorites on a worker thread that opens the
        // registration screen.
        requestFavoriteInfo(); // 즐겨찾기 등록 화면 이동
    }


    /**
     * Static, so the flag is shared by all instances and outlives any one of them. The button and
     * back handlers write it.
     */
    public static boolean editMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);


        // Must precede setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.smartpass_activity_gridview);

        try { // 세로 방향 고정, 허용되지 않으면 무시
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }

        activity = this;
        gridView = (GridView) findViewById(ViewIds.gridView);
        listView = (ListView) findViewById(ViewIds.listView);
        middlePanel = (LinearLayout) findViewById(ViewIds.middleLayout);
        topPanel = (LinearLayout) findViewById(ViewIds.topLayout);
        bottomPanel = (LinearLayout) findViewById(ViewIds.bottomLayout);


        Intent intent = getIntent();
        // Both list extras must be present, because their sizes are read below without null
        // checks.
        ArrayList gridItem = (ArrayList) intent.getSerializableExtra(getString(StringIds.gridListKey));

        ArrayList listItem = (ArrayList) intent.getSerializableExtra(getString(StringIds.favoriteListKey));
        // Must be non-null, because equals is called on it just below; "1" shows only the register
        // button.
        mode = intent.getStringExtra(getString(StringIds.modeKey));
        deleteButton = (Button)findViewById(ViewIds.deleteButton);
        confirmButton = (Button)findViewById(ViewIds.confirmButton);
        registerButton = (Button)findViewById(ViewIds.registerButton);


        gridAdapter = new RecordAdapter();
        listAdapter = new FavoriteAdapter(this, listItem);

        if(mode.equals("1")) {
                deleteButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
        } else {
                deleteButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.GONE);
                deleteButton.setText("삭제");
        }


        // 최초 즐겨찾기 리스트 개수
        initialCount = listItem.size();

        // Each RecordItem is rebuilt in a new order, with its category passed as the second
        // constructor argument.
        for (int i = 0; i < gridItem.size(); i++) {
            RecordItem item = (RecordItem)gridItem.get(i);
            int code = item.getCode();
            String strPark = item.getAddress();
            String zonePark = item.getName();
            String strTime = item.getDate();
            String strFlag = item.getCategory();

            gridAdapter.addItem(new RecordItem(code, strFlag , strPark, zonePark, strTime));
        }


        gridView.setAdapter(gridAdapter);
        // Sizes the panels for the favorite count the screen opened with.
        updateLayoutWeights(initialCount);
        listView.setAdapter(listAdapter);

        loadingDialog = new WaitDialog(this);
        // Not cancellable, so back presses don't dismiss it while it shows.
        loadingDialog.setCancelable(false);
        // The background is fully transparent, so only the dialog's own content shows.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


}
