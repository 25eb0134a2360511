/*
 * Calls a marker object accepts across Binder; h implements each one by sending Parcels, and every
 * method may throw RemoteException.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface f extends IInterface {
    public int a() throws RemoteException;

    public void a(com.google.android.gms.dynamic.a_2 iObjectWrapper) throws RemoteException;

    public void a(boolean visible) throws RemoteException;

    public boolean a(f marker) throws RemoteException;
}
