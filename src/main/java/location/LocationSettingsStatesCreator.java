/*
 * Rebuilds a LocationSettingsStates from tagged boolean fields, reading up to the header's end
 * position.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

/*
객체 : 상태 정보 생성
부모 : 없음
자식 : 없음
포함 : 없음
 */
public final class LocationSettingsStatesCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every flag defaults to false, so an absent id reads as false; a parcel holding only id 4
        // set true yields gpsUsable true and the other five false.
        boolean blePresent = false;
        boolean gpsPresent = false;
        boolean networkPresent = false;

        boolean gpsUsable = false;
        boolean networkUsable = false;
        boolean bleUsable = false;

        int readValue = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < readValue) {
            int readInt = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readInt)) {
            case 1:
                blePresent = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 2:
                gpsPresent = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 3:
                networkPresent = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 4:
                gpsUsable = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 5:
                networkUsable = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 6:
                bleUsable = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            default:
                // Unknown ids are skipped, so extra fields do not stop reading.
                SafeParcelReader.skipUnknownField(parcel, readInt);
                break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, readValue);
        // Arguments follow the constructor order, which matches ids 1 to 6.
        return new LocationSettingsStates(blePresent, gpsPresent, networkPresent, gpsUsable, networkUsable, bleUsable);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsStates[size];
    }
}
