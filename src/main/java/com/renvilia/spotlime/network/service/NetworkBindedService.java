package com.renvilia.spotlime.network.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service every NetworkBindedActivity binds while started. While bound it follows
 * connectivity and keeps the location provider running.
 */
public class NetworkBindedService extends ConnectivityAwareService {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public NetworkBindedService getService() {
            return NetworkBindedService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
