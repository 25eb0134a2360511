/*
 * Caller-side proxy for the bitmap-descriptor-factory descriptor, with two calls that each send
 * one argument and read back a strong binder wrapped by a_2.a_3.a.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.fq;
import com.google.android.gms.internal.fs;

public final class e extends fq implements a_2 {
    e(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 a(int resourceId) throws RemoteException {
        Parcel data = e_();
        data.writeInt(resourceId);
        // Code 1 carries an int resource id and code 6 below carries a Bitmap, so the code alone
        // tells the receiver which argument to read.
        Parcel reply = a(1, data);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 a(Bitmap image) throws RemoteException {
        Parcel data = e_();
        fs.a(data, image);
        Parcel reply = a(6, data);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
