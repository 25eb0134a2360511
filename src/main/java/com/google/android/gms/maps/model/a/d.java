/*
 * Binder entry point for the bitmap-descriptor-factory descriptor: a(IBinder) returns null for a
 * null binder, the in-process implementation when queryLocalInterface finds one, and otherwise a
 * new e proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.fr;

public abstract class d extends fr implements a_2 {
    public static a_2 a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        return queryLocalInterface instanceof a_2 ? (a_2) queryLocalInterface : new e(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
