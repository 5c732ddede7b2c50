/*
 * Exercises BleScanList_Activity's legacy LE scan. Scan results fill a list with one row per
 * device, and tapping a row returns its MAC with result code 1000 and finishes the screen. The
 * rescan button clears the list and stays disabled for ten seconds.
 */
package kr.co.evvera.smartonepass_project3_theh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.parking.ViewIds;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BleScanList_Activity (jobs.md J9, ble.md L5): any LE device through the legacy scan. */
@RunWith(RobolectricTestRunner.class)
public class BleScanListTest {

	@Test
	public void scanFillsTheListOncePerDeviceAndATapReturnsTheMac() {
		BluetoothAdapter adapter = RegDeviceStandIn.bluetoothOn();
		BleScanList_Activity screen = Robolectric.buildActivity(BleScanList_Activity.class).setup().get();
		BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
		shadowOf(device).setName("Lock-1");
		// The activity registered one legacy LE scan callback, which the test calls directly in
		// place of the Bluetooth stack.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(device, -90, new byte[] {2, 1, 6});
		// The same device is reported twice, with RSSI -90 then -50, and must still yield one row.
		scan.onLeScan(device, -50, new byte[] {2, 1, 6});
		// Rows are added on the main looper, so the list is checked after the idle.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = screen.findViewById(ViewIds.listView);
		assertEquals(1, list.getAdapter().getCount());
		// The row view is built from the adapter so its MAC and model name text views can be read.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("11:22:33:44:55:66", ((TextView) row.findViewById(ViewIds.macAddressText)).getText().toString());
		assertEquals("Lock-1", ((TextView) row.findViewById(ViewIds.modelNameText)).getText().toString());

		shadowOf(list).performItemClick(0);
		// The result is code 1000, with the MAC under the extra key 스캔결과.
		assertEquals(1000, shadowOf(screen).getResultCode());
		assertEquals("11:22:33:44:55:66", shadowOf(screen).getResultIntent().getStringExtra("스캔결과"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rescanClearsTheListAndLocksTheButtonForTenSeconds() {
		BluetoothAdapter adapter = RegDeviceStandIn.bluetoothOn();
		BleScanList_Activity screen = Robolectric.buildActivity(BleScanList_Activity.class).setup().get();
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("11:22:33:44:55:66"), -50, new byte[0]);
		// Ten seconds pass so the button is enabled again before the rescan is tried.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		android.view.View rescan = screen.findViewById(ViewIds.rescanButton);
		assertTrue(rescan.isEnabled());

		ListView list = screen.findViewById(ViewIds.listView);
		assertEquals(1, list.getCount());
		rescan.performClick();
		// The click disables the button at once and empties the list.
		assertFalse(rescan.isEnabled());
		assertEquals(0, list.getCount());   // the view is told, not only the adapter
		// A further ten seconds enable the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(rescan.isEnabled());
	}
}
