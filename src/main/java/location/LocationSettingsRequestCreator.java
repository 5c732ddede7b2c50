/*
 * Rebuilds a LocationSettingsRequest from tagged parcel fields, reading until the header's end
 * position and skipping unknown ids.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

/*
객체 : 위치 요청 생성
부모 : 없음
자식 : 없음
포함 : 없음
 */
public final class LocationSettingsRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays null when field 1 is absent; the flags then default to false and clientInfo to
        // null.
        ArrayList arrayList = null;

        boolean needBle = false;
        boolean alwaysShow = false;

        ClientInfo clientInfo = null;
        int readValue = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < readValue) {
            int readInt = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readInt)) {
            case 1:
                // Each list element is built by LocationRequest.CREATOR.
                arrayList = SafeParcelReader.createTypedList(parcel, readInt, LocationRequest.CREATOR);
                break;
            case 2:
                alwaysShow = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 3:
                needBle = SafeParcelReader.readBoolean(parcel, readInt);
                break;
            case 5:
                // ClientInfo is nested as its own parcelable and rebuilt by ClientInfoCreator
                // through ClientInfo.CREATOR.
                clientInfo = (ClientInfo) SafeParcelReader.createParcelable(parcel, readInt, ClientInfo.CREATOR);
                break;
            default:
                SafeParcelReader.skipUnknownField(parcel, readInt);
                break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, readValue);
        return new LocationSettingsRequest(arrayList, alwaysShow, needBle, clientInfo);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsRequest[size];
    }
}
