/*
 * Rebuilds a LocationSettingsResult by reading tagged fields up to the header's end position.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import safeparcel.SafeParcelReader;

/*
객체 : LocationSettingResult 생성
부모 : 없음
자식 : 없음
포함 : 없음
 */
public final class LocationSettingsResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Both parts start null, so a parcel missing id 1 or 2 yields a result with that part
        // null.
        LocationSettingsStates locationSettingsStates = null;
        int readValue = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        while (parcel.dataPosition() < readValue) {
            int readInt = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readInt)) {
            case 1:
                // Status is rebuilt with its own CREATOR; id 2 uses
                // LocationSettingsStates.CREATOR.
                status = (Status) SafeParcelReader.createParcelable(parcel, readInt, Status.CREATOR);
                break;
            case 2:
                locationSettingsStates = (LocationSettingsStates) SafeParcelReader.createParcelable(parcel, readInt, LocationSettingsStates.CREATOR);
                break;
            default:
                // Unknown ids are skipped so extra fields do not stop reading.
                SafeParcelReader.skipUnknownField(parcel, readInt);
                break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, readValue);
        return new LocationSettingsResult(status, locationSettingsStates);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsResult[size];
    }
}
