// Stand-in for the Play services AbstractSafeParcelable: base of the location/ parcelables,
// which write themselves with SafeParcelWriter.
package safeparcel;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
