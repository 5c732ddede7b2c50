package app.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HashDatabaseHelperTest {

	@Test
	public void settingsStoreKeepsValuesAcrossHelpers() {
		Context context = RuntimeEnvironment.getApplication();
		HashDatabaseHelper first = new HashDatabaseHelper(context, "sopp3.db", null, 1);
		assertFalse(first.hasHashTable());
		first.createHashTable();
		assertTrue(first.hasHashTable());
		first.insertHash("SERIAL_NUM", "02311527");
		assertEquals("02311527", first.getHashValue("SERIAL_NUM"));
		first.updateHash("SERIAL_NUM", "12345678");
		assertEquals("", first.getHashValue("CI_TYPE"));

		HashDatabaseHelper second = new HashDatabaseHelper(context, "sopp3.db", null, 1);
		assertEquals("12345678", second.getHashValue("SERIAL_NUM"));
	}
}
