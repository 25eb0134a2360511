/*
 * Caller-side proxy for the tile-provider descriptor: a(x, y, zoom) packs three ints, sends code 1
 * and reads a Tile back from the reply.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.fq;
import com.google.android.gms.internal.fs;
import com.google.android.gms.maps.model.Tile;

public final class c extends fq implements i {
    c(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    @Override
    public final Tile a(int x, int y, int zoom) throws RemoteException {
        Parcel data = e_();
        data.writeInt(x);
        data.writeInt(y);
        data.writeInt(zoom);
        Parcel reply = a(1, data);
        Tile tile = fs.a(reply, Tile.CREATOR);
        // The reply is recycled only after the Tile has been read from it, and the Parcel must not
        // be touched afterwards.
        reply.recycle();
        return tile;
    }
}
