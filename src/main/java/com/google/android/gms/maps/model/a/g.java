/*
 * Binder entry point for the marker descriptor: a(IBinder) maps null to null, hands back a
 * same-process implementation found by queryLocalInterface, and otherwise wraps the binder in an h
 * proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.fr;

public abstract class g extends fr implements f {
    public static f a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return queryLocalInterface instanceof f ? (f) queryLocalInterface : new h(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
