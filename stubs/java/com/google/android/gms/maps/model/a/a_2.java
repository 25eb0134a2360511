// Stand-in for the Google Maps bitmap descriptor factory delegate interface (short name a_2).
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    com.google.android.gms.dynamic.a_2 a(int resourceId) throws RemoteException;

    com.google.android.gms.dynamic.a_2 a(Bitmap image) throws RemoteException;
}
