/*
 * Pairs a Status with optional LocationSettingsStates as the Result of a settings check, and
 * writes both as tagged parcel fields that LocationSettingsResultCreator reads back.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import api.Result;
import safeparcel.SafeParcelWriter;
import safeparcel.SafeParcelableBase;

// API로 부터 리턴되는 설정에 대한 결과
public final class LocationSettingsResult extends SafeParcelableBase implements Result {
    public static final Parcelable.Creator<LocationSettingsResult> CREATOR = new LocationSettingsResultCreator();
    private final com.google.android.gms.common.api.Status status;
    private final LocationSettingsStates settingsStates;

    /**
     * Leaves settingsStates null, so getSettingsStates then returns null.
     */
    public LocationSettingsResult(Status status) {
        this(status, null);
    }

    @Override
    public final com.google.android.gms.common.api.Status getStatus() {
        return status;
    }

    public final LocationSettingsStates getSettingsStates() {
        return settingsStates;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1 and 2 must match LocationSettingsResultCreator's cases.
        SafeParcelWriter.writeParcelable(dest, 1, getStatus(), flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, getSettingsStates(), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }

    public LocationSettingsResult(Status status, LocationSettingsStates states) {
        this.status = status;
        this.settingsStates = states;
    }
}
