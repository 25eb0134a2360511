// Stand-in for the Google Play services parcel helpers (short name fs): a leading int tells null from a value.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class fs {
    private fs() {
    }

    public static <T extends Parcelable> T a(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void a(Parcel out, Parcelable value) {
        write(out, value, 0);
    }

    /** Writes a value that is the result of a call. */
    public static void b(Parcel out, Parcelable value) {
        write(out, value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    private static void write(Parcel out, Parcelable value, int flags) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, flags);
        }
    }

    public static void a(Parcel out, boolean value) {
        out.writeInt(value ? 1 : 0);
    }

    public static void a(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean a(Parcel in) {
        return in.readInt() != 0;
    }
}
