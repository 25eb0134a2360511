/*
 * Caller-side marker proxy that turns each interface call into a numbered Binder transaction; the
 * two calls that return a value go through a and read the reply, while the two void calls go
 * through b.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.fq;
import com.google.android.gms.internal.fs;

public final class h extends fq implements f {
    h(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final int a() throws RemoteException {
        // Code 17 sends the empty data Parcel from e_() and reads a single int back.
        Parcel reply = a(17, e_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a_2 iObjectWrapper) throws RemoteException {
        Parcel data = e_();
        fs.a(data, iObjectWrapper);
        b(18, data);
    }

    @Override
    public final void a(boolean visible) throws RemoteException {
        Parcel data = e_();
        fs.a(data, visible);
        b(14, data);
    }

    @Override
    public final boolean a(f other) throws RemoteException {
        Parcel data = e_();
        // Code 16 sends the other marker and reads back a boolean answer.
        fs.a(data, other);
        Parcel reply = a(16, data);
        boolean result = fs.a(reply);
        reply.recycle();
        return result;
    }
}
