/*
 * Round-trips LocationSettingsRequest and LocationSettingsResult through Parcel bytes to check
 * that each one's writeToParcel and CREATOR agree. write marshals a value to a byte array; read
 * unmarshals the bytes and rebuilds the value with the given creator.
 */
package location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsParcelTest {

	private static byte[] write(Parcelable value) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		// The bytes are already copied out by marshall, so the parcel can go back to the pool.
		parcel.recycle();
		return bytes;
	}

	private static <T> T read(byte[] bytes, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the position at the end of the data, so it is rewound before the
		// creator reads.
		parcel.setDataPosition(0);
		T value = creator.createFromParcel(parcel);
		parcel.recycle();
		return value;
	}

	@Test
	public void requestSurvivesParcel() {
		LocationSettingsRequest request = new LocationSettingsRequest.Builder()
				.addRequest(LocationRequest.create().setPriority(100).setInterval(30000L).setFastestInterval(5000L))
				.setAlwaysShow(true).build();
		byte[] bytes = write(request);
		// No getters: the copy must write exactly the same bytes (list, flags, null client info).
		assertArrayEquals(bytes, write(read(bytes, LocationSettingsRequest.CREATOR)));
	}

	@Test
	public void resultSurvivesParcel() {
		// The six flags mix true and false, so a field swapped or dropped in the parcel changes at
		// least one getter checked below.
		LocationSettingsStates states = new LocationSettingsStates(true, true, false, false, true, false);
		LocationSettingsResult copy = read(write(new LocationSettingsResult(new Status(6), states)), LocationSettingsResult.CREATOR);
		assertEquals(6, copy.getStatus().getStatusCode());
		LocationSettingsStates s = copy.getSettingsStates();
		assertTrue(s.getBlePresent() && s.getGpsPresent() && !s.getNetworkPresent());
		assertTrue(!s.getGpsUsable() && s.getNetworkUsable() && !s.getBleUsable());
	}
}
