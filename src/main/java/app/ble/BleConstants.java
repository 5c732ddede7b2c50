package app.ble;

import java.util.UUID;

/**
 * GATT UUIDs of the household door lock (same values as RegScanList_Activity's dp constants).
 */
public class BleConstants {
	/** Household door service. */
	public static final UUID doorServiceUuid = UUID.fromString("e8beda40-d04e-460d-b97a-17530819fc1a");
	/** Write characteristic. */
	public static final UUID writeCharacteristicUuid = UUID.fromString("e8beda41-d04e-460d-b97a-17530819fc1a");
	/** Notify characteristic. */
	public static final UUID notifyCharacteristicUuid = UUID.fromString("e8beda42-d04e-460d-b97a-17530819fc1a");
	/** Client Characteristic Configuration descriptor (0x2902). */
	public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
