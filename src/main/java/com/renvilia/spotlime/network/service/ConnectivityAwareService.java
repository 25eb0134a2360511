/*
 * Adds connectivity tracking to a LocationService for as long as the service lives. onCreate
 * registers a single receiver for CONNECTIVITY_ACTION, and onDestroy unregisters it and clears the
 * field, which doubles as the registered flag. On each broadcast the receiver compares the new
 * state with the previous one. Going from offline to online starts PendingRequestIntentService to
 * retry queued requests. Every connected broadcast posts NetworkMessageEvent(true, onWifi), and
 * every disconnected one posts (false, false).
 */
package com.renvilia.spotlime.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renvilia.spotlime.location.LocationService;
import com.renvilia.spotlime.events.NetworkMessageEvent;
import com.renvilia.spotlime.network.runnable.PendingRequestIntentService;

import org.greenrobot.eventbus.EventBus;

public abstract class ConnectivityAwareService extends LocationService {
    
    private BroadcastReceiver connectivityReceiver = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        createLegacyProvider();
    }
    
    @Override
    public void onDestroy() {
        // Unregisters before the parent is torn down, and nulling the field stops a second call
        // from unregistering twice.
        startLocationUpdates();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    protected void selectLocationProvider() {
        // retries the pending network requests
        final Intent intent = new Intent(this, PendingRequestIntentService.class);
        startService(intent);
    }
    
    private boolean createPlayServicesProvider() {
        // A non-null receiver field means the receiver is registered.
        return connectivityReceiver != null;
    }
    
    private void createLegacyProvider() {
        // The guard keeps a repeated call from registering a second receiver.
        if (! createPlayServicesProvider()) {
            // connectivity change
            connectivityReceiver = new ConnectivityReceiver(this);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void startLocationUpdates() {
        if (createPlayServicesProvider()) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    private void postConnectivityEvent(boolean onWifi) {
        EventBus.getDefault().post(new NetworkMessageEvent(true, onWifi));
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        
        private boolean wasConnected;
        
        public ConnectivityReceiver(Context context) {
            // Starting from the current state means a broadcast that arrives while already online
            // does not count as a reconnection.
            wasConnected = ConnectivityUtils.isConnected(context);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = ConnectivityUtils.isConnected(context);
            boolean onWifi = ConnectivityUtils.isOnWifi(context);

            // Only an offline-to-online step triggers the retry. For example, false then true
            // retries, while true then true only posts the event.
            if (!wasConnected && isConnected) {
                selectLocationProvider();
            }

            if (isConnected) {
                postConnectivityEvent(onWifi);
            } else {
                stopLocationUpdates();
            }

            // Stored last, so the next broadcast is compared with this one.
            wasConnected = isConnected;
        }
    }
    
    private void stopLocationUpdates() {
        EventBus.getDefault().post(new NetworkMessageEvent(false, false));
    }
}
