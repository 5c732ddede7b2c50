/*
 * Carries a list of LocationRequest objects and two flags, built with the nested Builder and
 * written to a Parcel as tagged fields that LocationSettingsRequestCreator reads back. Builder
 * collects requests and the alwaysShow flag; build passes needBle as the builder holds it and
 * always passes null for the ClientInfo.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import safeparcel.SafeParcelWriter;
import safeparcel.SafeParcelableBase;

/*
객체 : 위치 정보 요청
부모 : Class <SafeParcelableBase>
자식 : 없음
포함 : Builder
 */
public final class LocationSettingsRequest extends SafeParcelableBase {
    public static final Parcelable.Creator<LocationSettingsRequest> CREATOR = new LocationSettingsRequestCreator();
    private final List requests;
    private final boolean alwaysShow;
    private final boolean needBle;
    private ClientInfo clientInfo;

    LocationSettingsRequest(List requests, boolean alwaysShow, boolean needBle, ClientInfo info) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
        this.clientInfo = info;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // The list is wrapped read-only for writing; field ids 1, 2, 3 and 5 must match the
        // creator's cases.
        SafeParcelWriter.writeTypedList(dest, 1, Collections.unmodifiableList(this.requests), false);
        SafeParcelWriter.writeBoolean(dest, 2, this.alwaysShow);
        SafeParcelWriter.writeBoolean(dest, 3, this.needBle);
        SafeParcelWriter.writeParcelable(dest, 5, this.clientInfo, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }

    public static final class Builder {
        private final ArrayList requests;
        private boolean alwaysShow = false;
        private boolean needBle = false;
        private ClientInfo clientInfo = null;

        public Builder() {
            this.requests = new ArrayList();
        }

        public final Builder addRequest(LocationRequest request) {
            // Null requests are silently dropped, so the list holds only non-null entries.
            if (request != null) {
                this.requests.add(request);
            }
            return this;
        }

        public final LocationSettingsRequest build() {
            // The built request stores the builder's own list rather than a copy, so later
            // addRequest calls on this builder also show up in it; needBle has no setter and stays
            // false.
            return new LocationSettingsRequest(this.requests, this.alwaysShow, this.needBle, null);
        }

        public final Builder setAlwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }
    }
}
