/*
 * Immutable record of six flags, a present and a usable flag for each of BLE, GPS and network,
 * written as tagged booleans that LocationSettingsStatesCreator reads back.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelWriter;
import safeparcel.SafeParcelableBase;

/*
객체 : 상태 정보 저장
부모 : Class <SafeParcelableBase>
자식 : 없음
포함 : 없음
 */
public final class LocationSettingsStates extends SafeParcelableBase {
    public static final Parcelable.Creator<LocationSettingsStates> CREATOR = new LocationSettingsStatesCreator();
    private final boolean blePresent;
    private final boolean gpsPresent;
    private final boolean networkPresent;
    private final boolean gpsUsable;
    private final boolean networkUsable;
    private final boolean bleUsable;

    /**
     * Parameter order matches field ids 1 to 6 in writeToParcel, so positional arguments must
     * follow it: blePresent, gpsPresent, networkPresent, gpsUsable, networkUsable, bleUsable.
     */
    public LocationSettingsStates(boolean blePresent, boolean gpsPresent, boolean networkPresent, boolean gpsUsable, boolean networkUsable, boolean bleUsable) {
        this.blePresent = blePresent;
        this.gpsPresent = gpsPresent;
        this.networkPresent = networkPresent;
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
        this.bleUsable = bleUsable;
    }

    public final boolean getBleUsable() {
        return bleUsable;
    }

    public final boolean getNetworkPresent() {
        return networkPresent;
    }

    public final boolean getGpsUsable() {
        return gpsUsable;
    }

    public final boolean getBlePresent() {
        return blePresent;
    }

    public final boolean getNetworkUsable() {
        return networkUsable;
    }

    public final boolean getGpsPresent() {
        return gpsPresent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1 to 6 must match the cases in LocationSettingsStatesCreator; changing one side
        // alone makes the other read a flag into the wrong field or skip it.
        SafeParcelWriter.writeBoolean(dest, 1, getBlePresent());
        SafeParcelWriter.writeBoolean(dest, 2, getGpsPresent());
        SafeParcelWriter.writeBoolean(dest, 3, getNetworkPresent());
        SafeParcelWriter.writeBoolean(dest, 4, getGpsUsable());
        SafeParcelWriter.writeBoolean(dest, 5, getNetworkUsable());
        SafeParcelWriter.writeBoolean(dest, 6, getBleUsable());
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
