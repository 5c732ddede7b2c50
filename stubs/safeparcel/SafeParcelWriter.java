// Stand-in for the Play services SafeParcelWriter, with this project's own layout, which
// SafeParcelReader reads:
//   object = int OBJECT_TAG, int byte length, then its fields;
//   field  = int field id, int byte length (NULL_LENGTH for a null value, no bytes follow), then the value.
// A null value written with writeNull false leaves the field out.
package safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class SafeParcelWriter {
    static final int OBJECT_TAG = 0x53504F42;
    static final int NULL_LENGTH = -1;

    private SafeParcelWriter() {
    }

    /** Writes the tag and a length slot; returns the position after the slot, for finishing. */
    private static int begin(Parcel parcel, int tag) {
        parcel.writeInt(tag);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Fills the length slot before start with the bytes written since start. */
    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Returns true when the value is null, after writing a null field if writeNull asks for it. */
    private static boolean handleNull(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value == null && writeNull) {
            parcel.writeInt(id);
            // The library marks a null field with length 0; this layout uses NULL_LENGTH, so an
            // empty field is not null.
            parcel.writeInt(NULL_LENGTH);
        }
        return value == null;
    }

    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, OBJECT_TAG);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finish(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (handleNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = begin(parcel, id);
        parcel.writeString(value);
        finish(parcel, start);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        int start = begin(parcel, id);
        parcel.writeInt(value ? 1 : 0);
        finish(parcel, start);
    }

    /** The count, then each element as a presence int (0 for null) and its own writeToParcel. */
    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> list, boolean writeNull) {
        if (handleNull(parcel, id, list, writeNull)) {
            return;
        }
        int start = begin(parcel, id);
        parcel.writeInt(list.size());
        for (T item : list) {
            parcel.writeInt(item == null ? 0 : 1);
            if (item != null) {
                item.writeToParcel(parcel, 0);
            }
        }
        finish(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (handleNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        finish(parcel, start);
    }
}
