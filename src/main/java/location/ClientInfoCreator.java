/*
 * Rebuilds a ClientInfo by reading tagged fields until the end position given by the object
 * header.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

/*
객체 : 클라이언트 생성자
부모 : 없음
자식 : 없음
포함 : 없음
설명 : 없음
 */
public final class ClientInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Any field missing from the parcel keeps this initial value, since the same string also
        // seeds tag and sessionId below.
        String packageName = "";
        int readValue = SafeParcelReader.validateObjectHeader(parcel);

        String tag;
        String sessionId = tag = packageName;
        while (parcel.dataPosition() < readValue) {
            int readInt = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readInt)) {
            case 1:
                packageName = SafeParcelReader.createString(parcel, readInt);
                break;
            case 2:
                tag = SafeParcelReader.createString(parcel, readInt);
                break;
            case 5:
                sessionId = SafeParcelReader.createString(parcel, readInt);
                break;
            default:
                // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                // still reads.
                SafeParcelReader.skipUnknownField(parcel, readInt);
                break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, readValue);
        // Argument order is sessionId, packageName, tag, unlike the id order 1, 2, 5 read above.
        return new ClientInfo(sessionId, packageName, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClientInfo[size];
    }
}
