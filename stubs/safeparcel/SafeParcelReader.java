// Stand-in for the Play services SafeParcelReader: reads the layout SafeParcelWriter describes.
// A field's header is its id; each read method then reads the field's byte length itself.
package safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    /** Reads a field's byte length; true when it marks a null value. */
    private static boolean readNull(Parcel parcel) {
        return parcel.readInt() == SafeParcelWriter.NULL_LENGTH;
    }

    /** Checks the object tag and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int tag = parcel.readInt();
        if (tag != SafeParcelWriter.OBJECT_TAG) {
            // The library throws its own SafeParcelReader.ParseException here, not
            // BadParcelableException.
            throw new BadParcelableException("Not a safe parcel object: tag " + Integer.toHexString(tag));
        }
        int length = parcel.readInt();
        return parcel.dataPosition() + length;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header;
    }

    public static String createString(Parcel parcel, int header) {
        return readNull(parcel) ? null : parcel.readString();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt() != 0;
    }

    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        if (readNull(parcel)) {
            return null;
        }
        int count = parcel.readInt();
        ArrayList<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(parcel.readInt() == 0 ? null : creator.createFromParcel(parcel));
        }
        return list;
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readNull(parcel) ? null : creator.createFromParcel(parcel);
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int length = parcel.readInt();
        if (length != SafeParcelWriter.NULL_LENGTH) {
            parcel.setDataPosition(parcel.dataPosition() + length);
        }
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Safe parcel object read to " + parcel.dataPosition() + ", expected end " + end);
        }
    }
}
