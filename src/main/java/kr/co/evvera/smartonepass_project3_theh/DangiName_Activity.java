/*
 * Lets the user search and pick an apartment complex from the list passed in by the caller.
 * onCreate splits each DangiInfo into ten lists filled in step, so one position refers to the same
 * entry in all of them. Typing filters names into filteredNames. A tap on a filtered row opens a
 * confirm dialog, which maps the name back to its position and returns every field as intent
 * extras. The result code and side effects depend on GlobalState.registerFlow, and
 * RegDoorPhoneDialog flags are reset in flow 2.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.DangiInfo;
import app.parking.GlobalState;
import app.parking.LayoutIds;
import app.parking.StringIds;
import app.parking.ViewIds;
import app.parking.ZoneListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DangiName_Activity extends Activity implements AdapterView.OnItemClickListener {
    ListView listView;
    LinearLayout emptyLayout;

    /**
     * Names currently shown; a tapped row's position indexes this list, not the ten source lists.
     */
    private List filteredNames; // 필터링된 단지명을 저장할 변수
    private ZoneListAdapter adapter;

    /**
     * Ten lists kept aligned by position; the confirm handler reads each at the same index, so
     * they must be added to and cleared together.
     */
    ArrayList indexes = new ArrayList();
    ArrayList dangiNames = new ArrayList();
    ArrayList serverIps = new ArrayList();
    ArrayList serverPorts = new ArrayList();
    ArrayList ciTypes = new ArrayList();
    ArrayList uiTypes = new ArrayList();
    ArrayList manualIndexes = new ArrayList();
    ArrayList parkingTypes = new ArrayList();
    ArrayList delayTime1s = new ArrayList();
    ArrayList delayTime2s = new ArrayList();

    /**
     * Rebuilds filteredNames in place with a case-insensitive substring match. For example, with
     * names [Alpha, Beta] and text "ET", only Beta is kept.
     */
    public void filterNames(String searchText) {
        filteredNames.clear();

        if (searchText.length() == 0) {
            // With empty text the current adapter is kept and only notified; a new adapter is made
            // only for non-empty text.
            filteredNames.addAll(dangiNames); // EditText가 비어있으면 모든 단지명을 표시
        } else {
            for ( int i = 0; i < dangiNames.size() ; i++) {
                if (((String)dangiNames.get(i)).toLowerCase().contains(searchText.toLowerCase())) {
                    filteredNames.add(dangiNames.get(i));
                }
            }

            adapter = new ZoneListAdapter(filteredNames, this);
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        // Rows react to taps only after the first text change, because onCreate does not attach
        // this listener.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            AlertDialog.Builder builder = new AlertDialog.Builder(DangiName_Activity.this);

            // The title comes from filteredNames, the same list the tapped position belongs to.
            builder.setTitle((CharSequence) filteredNames.get(i));
            builder.setMessage("아파트 등록을 진행합니다.").setCancelable(false).setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Yes' Button

                            Intent intent = new Intent();
                            //초기값으로 지정
                            int dangiNumber = 0;

                            // Maps the filtered name back to its source position by equal names.
                            // With [A, B, C] filtered to [B], position 0 gives dangiNumber 1. With
                            // duplicate names the last match wins, and with no match the value
                            // stays 0.
                            for (int index = 0; index < dangiNames.size(); index++) {

                                if (filteredNames.get(i).equals(dangiNames.get(index))) {
                                    dangiNumber = index;
                                }

                            }

                            intent.putExtra(getString(StringIds.dangiNameKey), (String) dangiNames.get(dangiNumber));

                            // Idx and both delay times were stored as boxed Integers, so they go
                            // out as Serializable extras.
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_Idx", (Serializable) indexes.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_DangiName", (String) dangiNames.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_ServerIP", (String) serverIps.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_ServerPort", (String) serverPorts.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_CiType", (String) ciTypes.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_UiType", (String) uiTypes.get(dangiNumber));
                            // Agreement_Activity.onActivityResult reads this "_ManualIdx" extra to
                            // choose its next screen.
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_ManualIdx", (String) manualIndexes.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_ParkingType", (String) parkingTypes.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_DelayTime1", (Serializable) delayTime1s.get(dangiNumber));
                            intent.putExtra(getString(StringIds.dangiNameKey) + "_DelayTime2", (Serializable) delayTime2s.get(dangiNumber));
                            // The result code depends on the caller: 1102 when registerFlow is 1, 1000
                            // when it is 2, 1001 when it is 3 (Agreement_Activity).
                            switch (GlobalState.registerFlow) {
                                case 1:
                                    setResult(1102, intent);
                                    break;
                                case 2:
                                    setResult(1000, intent);
                                    // Flow 2 clears buttonFlag before closing.
                                    RegDoorPhoneDialog.buttonFlag = false;
                                    finish();
                                    break;
                                case 3:
                                    setResult(1001, intent);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                            // Also finishes for any other registerFlow value, so the screen always
                            // closes after confirming.
                            finish();
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the dialog; in flow 2 it also clears buttonFlag so the
                    // caller's button works again.
                    if (GlobalState.registerFlow == 2) {
                        RegDoorPhoneDialog.buttonFlag = false;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };


    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives RESULT_CANCELED; flow 2 also
        // clears both registering flags, and the toast shows in every flow.
        super.onBackPressed();
        if (GlobalState.registerFlow == 2) {
            RegDoorPhoneDialog.registering = false;
            RegDoorPhoneDialog.registerRequested = false;
        }
        Toast.makeText(DangiName_Activity.this, "단지등록이 완료되지 않았습니다.", Toast.LENGTH_LONG).show();
        finish();
    }

    public void onBtnCancelClicked(View view) {
        // The cancel button behaves exactly like back.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dangiName);

        // An IllegalStateException from fixing the orientation is ignored, and the screen keeps
        // its current orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }

        EditText searchBox = findViewById(ViewIds.dangiSearchText); // EditText를 가져옴
        listView = findViewById(ViewIds.dangiListView);
        emptyLayout = findViewById(ViewIds.dangiEmptyLayout);

        Intent intent = getIntent();
        // Expects the ArrayList of DangiInfo that Agreement_Activity put under dangiListKey.
        ArrayList dangiInfos = (ArrayList) intent.getSerializableExtra(getString(StringIds.dangiListKey));

        // All ten lists are cleared together so the positions stay aligned.
        indexes.clear();
        dangiNames.clear();
        serverIps.clear();
        serverPorts.clear();
        ciTypes.clear();
        uiTypes.clear();
        manualIndexes.clear();
        parkingTypes.clear();
        delayTime1s.clear();
        delayTime2s.clear();

        for (int i = 0; i < dangiInfos.size(); i++) {
            DangiInfo info = (DangiInfo) dangiInfos.get(i);
            int idx = info.getIdx();
            String aptName = info.getAptName();
            String serverIp = info.getServerIp();
            String serverPort = info.getServerPort();
            String ciType = info.getCiType();
            String uiType = info.getUiType();
            String manualIdx = info.getManualIdx();
            String parkingType = info.getParkingType();
            int delayTime1 = info.getDelayTime1();
            int delayTime2 = info.getDelayTime2();

            indexes.add(idx);
            dangiNames.add(aptName);
            serverIps.add(serverIp);
            serverPorts.add(serverPort);
            ciTypes.add(ciType);
            uiTypes.add(uiType);
            manualIndexes.add(manualIdx);
            parkingTypes.add(parkingType);
            delayTime1s.add(delayTime1);
            delayTime2s.add(delayTime2);
        }

        // 초기에는 모든 단지명을 표시
        filteredNames = new ArrayList(); // 새로운 ArrayList 생성
        filteredNames.addAll(dangiNames); // dangiNames의 모든 요소 복사

        // The first adapter shows every name, unfiltered.
        adapter = new ZoneListAdapter(filteredNames, this);
        listView.setAdapter(adapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Non-empty text shows the list and hides emptyLayout. Cleared text shows
                // emptyLayout and hides the list, even though filterNames then refills every name.
                if (editable.length() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // Reads the box itself rather than the Editable; both hold the same text here.
                String searchText = searchBox.getText().toString(); // 사용자가 입력한 문자열
                filterNames(searchText); // 입력한 문자열로 단지명을 필터링
            }

        });
    }

}
