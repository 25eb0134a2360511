/*
 * Receiving side of the tile-provider Binder interface: a(IBinder) yields either a same-process
 * object or a c proxy, and onTransact answers code 1 with a Tile.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.fr;
import com.google.android.gms.internal.fs;
import com.google.android.gms.maps.model.Tile;

public abstract class b extends fr implements i {
    public static i a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
        return queryLocalInterface instanceof i ? (i) queryLocalInterface : new c(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Inherited handling runs first, so only codes it does not claim reach the switch.
        if (a(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                // Java evaluates arguments left to right, so the three ints are read as x, y,
                // zoom, which is the order c writes them.
                Tile tile = a(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                fs.b(reply, tile);
                return true;
            default:
                return false;
        }
    }
}
