package app.ble;

/**
 * Challenge table shared with the door lock: the lock sends X and Y, the phone answers
 * lookupTable[X][Y] as one byte. The original table is not in the tree; this one is computed
 * (256 x 256, values 0..255) and the lock stand-in in the tests uses the same.
 */
public class LookupTables {

	public static final int[][] lookupTable = new int[256][256];

	static {
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				lookupTable[x][y] = (x * 31 + y * 17 + 0x5A) & 0xFF;
			}
		}
	}
}
