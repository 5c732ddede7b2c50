/*
 * Immutable client details written into a Parcel as tagged fields, which ClientInfoCreator reads
 * back.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelWriter;
import safeparcel.SafeParcelableBase;

/*
객체 : 클라이언트 정보 저장
부모 : Class <SafeParcelableBase>
자식 : 없음
포함 : 없음
 */
public final class ClientInfo extends SafeParcelableBase {
    public static final Parcelable.Creator<ClientInfo> CREATOR = new ClientInfoCreator();
    private final String sessionId;
    private final String packageName;
    private final String tag;

    ClientInfo(String sessionId, String packageName, String tag) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel outB, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(outB);

        // Field ids 1, 2 and 5 must match the cases in ClientInfoCreator; the constructor takes
        // sessionId first, but it is written last under id 5.
        SafeParcelWriter.writeString(outB, 1, this.packageName, false);
        SafeParcelWriter.writeString(outB, 2, this.tag, false);
        SafeParcelWriter.writeString(outB, 5, this.sessionId, false);

        SafeParcelWriter.finishObjectHeader(outB, header);
    }
}
