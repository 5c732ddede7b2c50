/*
 * Drives BleDoorConnector through a household lock registration. The connector scans, connects to
 * the gatt the lock accepts, and writes a 12-byte credential. The lock's notification then ends
 * the run in onSuccess or onFailed, and the callbacks are logged into events in order.
 */
package app.phonekey.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import callback.RegisterCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.HexUtil;
import util.StringCoder;

/** Household door-lock registration through BleDoorConnector (ble.md L3). */
@RunWith(RobolectricTestRunner.class)
public class DoorLockRegisterTest {
	private final List<String> events = new ArrayList<>();

	/** Scan, connect, notify on, then the credential write; returns the lock after the write. */
	private BleLockStandIn registerUntilWritten() throws Exception {
		BleLockStandIn lock = new BleLockStandIn();
		BleDoorConnector connector = new BleDoorConnector(RuntimeEnvironment.getApplication());
		connector.setCallback(new RegisterCallback() {
			@Override public void onSuccess(String uuid) { events.add("success " + uuid); }
			@Override public void onFailed(int code) { events.add("failed " + code); }
			@Override public void onStatus(int type, int state) { events.add("status " + type + state); }
		});
		connector.setAuthInfo("0123456789ABCDEF", "02311527");
		// start must return true for the scan to begin at all.
		assertTrue(connector.start());

		lock.advertise("e8be0000-d04e-460d-b97a-aabbccddeeff", -60);
		// Idling lets the connector handle the scan result and open its gatt, which accept then
		// reads through reflection.
		shadowOf(Looper.getMainLooper()).idle();
		lock.accept((BluetoothGatt) BleLockStandIn.field(connector, "gatt"));
		// This second idle lets service discovery, the notification switch and the credential
		// write run.
		shadowOf(Looper.getMainLooper()).idle();

		// Encoding the lowercase id gives 8 bytes and the serial's 8 hex digits give 4, so 8 + 4 =
		// 12, although setAuthInfo got the id in upper case.
		byte[] credential = HexUtil.hexToBytes(StringCoder.encode("0123456789abcdef") + "02311527");
		assertEquals(12, credential.length);
		assertArrayEquals(credential, lock.written());
		return lock;
	}

	@Test
	public void lockAckEndsInSuccessWithTheLockUuid() throws Exception {
		BleLockStandIn lock = registerUntilWritten();
		lock.notifyPhone("aa01010001");
		shadowOf(Looper.getMainLooper()).idle();
		// The reported UUID differs from the advertised one in its third and fourth bytes, so
		// success does not echo the advert.
		assertEquals(List.of("success e8beda40-d04e-460d-b97a-aabbccddeeff"), events);
	}

	@Test
	public void lockNackEndsInFailure12OnTheMainThread() throws Exception {
		BleLockStandIn lock = registerUntilWritten();
		lock.notifyPhone("aa01010102");
		// The nack is received, but its failure callback is posted to the main looper, so nothing
		// is logged until the idle.
		assertEquals(List.of(), events);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed 12"), events);
	}
}
