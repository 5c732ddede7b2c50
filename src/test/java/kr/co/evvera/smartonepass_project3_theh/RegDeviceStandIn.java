/*
 * Plays the peripheral side of BLE exchanges through Robolectric's Bluetooth shadows so the
 * screens' scanning and GATT code can run without hardware. The static helpers put the phone into
 * a scannable state and push crafted advertisements into every active LE scan callback. An
 * instance holds one service's GATT table, is handed the phone's BluetoothGatt in accept, and then
 * pushes notifications and reads back what the phone wrote. accept must be called before
 * notifyPhone or written, since both use the gatt it stores.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/** A BLE reader, door lock or car tag played through Robolectric's Bluetooth shadows (ble.md "Harness facts"). */
final class RegDeviceStandIn {
	/**
	 * Built once in the constructor; accept offers this same object as the discoverable service.
	 */
	final BluetoothGattService service;
	final BluetoothGattCharacteristic notify;
	/**
	 * Null until accept; notifyPhone and written both dereference it.
	 */
	BluetoothGatt gatt;

	/** GATT table: service, write characteristic, notify characteristic with its CCCD. */
	RegDeviceStandIn(String serviceUuid, String writeUuid, String notifyUuid) {
		service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The write characteristic is not kept in a field; what the phone writes to it is read
		// back through the shadow in written().
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		// The phone's enable value lands in this descriptor, and tests read it back as notify's
		// first descriptor.
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
	}

	/** Bluetooth on, location permission granted, GPS on; call before the screen is created. */
	static BluetoothAdapter bluetoothOn() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// These are shadow settings on the test application's services, so they hold only for the
		// current Robolectric test and must be set before the activity under test is created.
		shadowOf(adapter).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return adapter;
	}

	/** Flags, one 128-bit service UUID and Apple manufacturer data. */
	static byte[] serviceAdvert(String uuid) {
		UUID u = UUID.fromString(uuid);
		// 27 bytes exactly: 5 header bytes, 16 UUID bytes and 6 trailing bytes. Little-endian
		// order with the least significant half first writes the UUID byte-reversed, the order a
		// 128-bit UUID takes inside an advertisement.
		ByteBuffer adv = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN);
		adv.put(new byte[] {2, 1, 6, 0x11, 0x07}).putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
		return adv.put(new byte[] {5, (byte) 0xFF, 0x4C, 0, 1, 2}).array();
	}

	/** Flags and an iBeacon carrying uuid (no service UUID list). */
	static byte[] iBeacon(String uuid) {
		UUID u = UUID.fromString(uuid);
		// 30 bytes exactly: 9 header bytes, the 16-byte UUID and 5 trailing bytes. The buffer
		// keeps ByteBuffer's default big-endian order with the most significant half first, so the
		// UUID appears in reading order.
		ByteBuffer adv = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15});
		return adv.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).put(new byte[] {0, 1, 0, 2, (byte) 0xC5}).array();
	}

	/** Delivers the advert to every running LE scan (as a match of its filters). */
	static void advertise(BluetoothDevice device, byte[] adv, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// ScanRecord.parseFromBytes builds the record the callbacks receive; the timestamp is 0
		// and no test reads it.
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, 0L);
		// The callback list is copied first because a callback may stop the scan or start another
		// while being notified, which would change the shadow's list during iteration.
		for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** Answers the phone's connectGatt: offers the service and reports "connected". */
	void accept(BluetoothGatt phoneGatt) {
		gatt = phoneGatt;
		// Service and notification permission are registered on the shadow before the connection
		// callback fires, so discovery and notification setup started from that callback find
		// them.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		// Status 0 is BluetoothGatt.GATT_SUCCESS and 2 is BluetoothProfile.STATE_CONNECTED.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, 2);
	}

	void notifyPhone(int... bytes) {
		// Ints are narrowed to bytes so callers can pass 0xAA and similar literals without casts;
		// values above 127 wrap to negative bytes.
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
		notify.setValue(value);
		// The value is set on the shared characteristic first because the callback reads it from
		// that object.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}

	byte[] written() {
		// Only the most recent write is returned, so callers check it right after the exchange
		// that produced it.
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}
