/*
 * Lists nearby Bluetooth LE devices so the user can pick one by MAC address. onCreate builds the
 * adapter and starts a scan. Each scan callback moves to the UI thread and adds a row unless that
 * address is already listed. A scan lasts ten seconds, and the rescan button stays disabled until
 * the delayed stop re-enables it. Tapping a row stops scanning and finishes with result code 1000
 * carrying the address; back also stops the scan.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.IconItem;
import app.parking.LayoutIds;
import app.parking.MipmapIds;
import app.parking.ScanItemView;
import app.parking.ViewIds;

import base.BaseActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class BleScanList_Activity extends BaseActivity {
    private ListView deviceList;
    private Button rescanButton;
    private DeviceAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter; // 스마트폰의 블루투스 동작을 담당
    private Handler handler; // 일정 시간 뒤 스캔을 중단하고 다시 검색 가능하도록 함

    public void startScan(){
        deviceAdapter.clearDevices(); // 리스트 초기화
        // Disabling the button keeps a second scan from starting while one is running; the delayed
        // task re-enables it.
        rescanButton.setEnabled(false); // 스캔하는 동안 버튼을 무효화

        // 10초간 검색 후 스캔 중단
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.stopLeScan(scanCallback);
                rescanButton.setEnabled(true); //버튼 활성화
            }
        },10000);

        // The stop is scheduled before the scan starts; both use the same scanCallback, so
        // stopLeScan ends this scan.
        bluetoothAdapter.startLeScan(scanCallback); // 블루투스 기기 검색
    }

    // 검색된 기기 목록 어댑터
    class DeviceAdapter extends BaseAdapter {
        /**
         * Holds IconItem rows whose label is the MAC address and whose subtitle is the device
         * name.
         */
        ArrayList devices;

        DeviceAdapter() {
            devices = new ArrayList();
        }

        /**
         * Duplicate check is a linear scan by label, so a device reported many times during a scan
         * appears once. This method does not notify; the scan callback calls notifyDataSetChanged
         * after adding.
         */
        public void addDevice(IconItem item) {
            // 중복된 데이터가 없다면 추가
            for (int i = 0; i < devices.size(); i++) {
                if(((IconItem)devices.get(i)).getLabel().equals(item.getLabel())) {
                    return;
                }
            }
            devices.add(item);
        }

        // 리스트 초기화
        public void clearDevices() {
            devices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Row id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Log.d("BleScanList_Activity", "getView Posiont = " + position);
            Log.d("BleScanList_Activity", "items.get(position).getMacAddress() = " + ((IconItem)devices.get(position)).getLabel());
            Log.d("BleScanList_Activity", "items.get(position).getModelName() = " + ((IconItem)devices.get(position)).getSubtitle());
            Log.d("BleScanList_Activity", "items.get(position).getDrawableName() = " + ((IconItem)devices.get(position)).getIcon());

            ScanItemView realAdapterView;
            // view가 null일 경우 커스텀 레이아웃을 얻어옴
            if(convertView == null) {
                realAdapterView = new ScanItemView(getApplicationContext());
            } else {    // view가 null이 아닐 경우 재사용
                // A recycled view is reused as it is, so all three fields are reset below for the
                // new position.
                realAdapterView = (ScanItemView) convertView;
            }
            realAdapterView.setMacAddress(((IconItem)devices.get(position)).getLabel());
            realAdapterView.setModelName(((IconItem)devices.get(position)).getSubtitle());
            realAdapterView.setIconImg(((IconItem)devices.get(position)).getIcon());

            return realAdapterView;
        }

    }

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tapped row's label, which is the MAC address, is the result sent back.
            String macAddress = ((IconItem)deviceAdapter.getItem(i)).getLabel();
            Intent intent = new Intent();
            intent.putExtra("스캔결과" , macAddress);
            // Returns result code 1000 with the address under the Korean key "스캔결과".
            setResult(1000 , intent);
            bluetoothAdapter.stopLeScan(scanCallback);
            finish();
        }
    };

    // 스캔 콜백
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            // 블루투스 장치가 검색될 때마다 호출
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback may arrive off the UI thread; it is reposted with runOnUiThread
                    // because the adapter and list must be changed on the UI thread.
                    Log.d("BleScanList_Activity", "onLeScan");
                    Log.d("BleScanList_Activity", "device = " + device.toString());
                    Log.d("BleScanList_Activity", "device Address=" + device.getAddress());
                    Log.d("BleScanList_Activity", "device Name=" + device.getName());
                    Log.d("BleScanList_Activity", "device UUID=" + device.getUuids());

                    // 검색된 장치를 리스트에 추가
                    deviceAdapter.addDevice(new
                            IconItem(device.getAddress(), device.getName(), getResources().getDrawable(MipmapIds.ic_launcher,null)));
                    // 리스트 갱신
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    // 뒤로가기
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the running scan so callbacks no longer feed a finished screen.
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    public void onBleReScanClicked(View view) {
        startScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bleScanList);

        deviceList = (ListView)findViewById(ViewIds.listView);
        rescanButton = (Button)findViewById(ViewIds.rescanButton);

        // The Handler is created on the main thread in onCreate, so the delayed stop runs there
        // and can touch the button.
        handler = new Handler();

        deviceAdapter = new DeviceAdapter();
        deviceList.setAdapter(deviceAdapter);

        BluetoothManager btManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // 블루투스 어댑터 할당
        bluetoothAdapter = btManager.getAdapter();
        Log.d("BleScanList_Activity", "mBluetoothAdapter = " + bluetoothAdapter);
        // The scan begins right after the adapter is attached; the row click listener is set just
        // after.
        startScan();

        deviceList.setOnItemClickListener(itemClickListener); // 리스트 클릭 이벤트
    }
}
