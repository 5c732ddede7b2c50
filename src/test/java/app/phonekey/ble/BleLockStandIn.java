/*
 * Plays a door lock for Robolectric tests. The constructor turns Bluetooth and location on, grants
 * the scan and connect permissions, and builds one primary service with a write and a notify
 * characteristic. advertise hands an iBeacon scan result to the phone's registered scan callbacks.
 * accept then takes the BluetoothGatt the phone opened and reports a connection, and notifyPhone
 * and written exchange bytes over it. The gatt field links these steps, so accept must run before
 * notifyPhone or written.
 */
package app.phonekey.ble;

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

import app.ble.BleConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The household door lock played through Robolectric's Bluetooth shadows (ble.md "Harness facts"). */
final class BleLockStandIn {
	/**
	 * Every advert comes from this one address, so the phone always sees the same remote device.
	 */
	static final String MAC = "AA:BB:CC:DD:EE:FF";

	final BluetoothAdapter adapter;
	/**
	 * Fields initialise before the constructor body, which then hangs the notify descriptor and
	 * both characteristics on this service.
	 */
	final BluetoothGattService service = new BluetoothGattService(BleConstants.doorServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleConstants.writeCharacteristicUuid,
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleConstants.notifyCharacteristicUuid,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	/**
	 * Set only by accept and null until then; notifyPhone and written both use it.
	 */
	BluetoothGatt gatt;

	/** Bluetooth on, location permission granted, GPS on. */
	BleLockStandIn() {
		Application app = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The client configuration descriptor is what lets the phone switch notifications on for
		// notify.
		notify.addDescriptor(new BluetoothGattDescriptor(BleConstants.clientConfigDescriptorUuid,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
	}

	/** Flags + iBeacon advert carrying {@code uuid}, delivered to every registered scan callback. */
	void advertise(String uuid, int rssi) {
		UUID u = UUID.fromString(uuid);
		// A 9-byte header, the 16 UUID bytes and 5 trailing bytes fill the 30 bytes exactly.
		ByteBuffer adv = ByteBuffer.allocate(30);
		adv.put(new byte[] {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15});
		adv.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		adv.put(new byte[] {0, 1, 0, 2, (byte) 0xC5});
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		// The rssi given here is what each callback sees; BleServiceControllerTest sends -70 and
		// expects -70 back.
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, 0L);
		// Iterating a copy lets a callback stop or start a scan during delivery without changing
		// the list this loop walks.
		for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** Answers the phone's connectGatt: offers the door service and reports "connected". */
	void accept(BluetoothGatt phoneGatt) {
		gatt = phoneGatt;
		ShadowBluetoothGatt sg = shadowOf(gatt);
		// Makes the door service turn up when the phone discovers services, and lets the phone
		// enable notifications on notify.
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(notify);
		// Status 0 is BluetoothGatt.GATT_SUCCESS and 2 is BluetoothProfile.STATE_CONNECTED.
		sg.getGattCallback().onConnectionStateChange(gatt, 0, 2);
	}

	void notifyPhone(String hex) {
		// The value is set before the callback fires because the phone reads it from notify inside
		// onCharacteristicChanged.
		notify.setValue(util.HexUtil.hexToBytes(hex));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}

	byte[] written() {
		// Only the most recent write is kept, so a test sees the last frame the phone sent.
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the owner's runtime class, so a field inherited from a
		// superclass is not found and NoSuchFieldException is thrown.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
