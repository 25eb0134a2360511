// Stand-in for Google Play services GeofencingApi: keeps the geofences it is given and works out their
// transitions (enter 1, exit 2) from the device's location as Android's LocationManager reports it, sending
// each one's pending intent with the transition and the triggering request ids that GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play services declares GeofencingApi as an interface whose geofences it watches itself, while
 * this stub is a class that listens through LocationManager on every enabled provider except the
 * passive one, with no minimum time or distance between updates.
 */
public final class GeofencingApi {
    private static final int ENTER = 1;
    private static final int EXIT = 2;

    /** The geofences kept, by request id: a new one with the same id takes the old one's place. */
    private final Map<String, Fence> fences = new HashMap<>();

    GeofencingApi() {
    }

    private final class Fence implements android.location.LocationListener {
        final Geofence geofence;
        final PendingIntent intent;
        final Context context;
        final LocationManager manager;
        final long expiresAt;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent, Context context) {
            this.geofence = geofence;
            this.intent = intent;
            this.context = context;
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.expiresAt = SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            return distance[0] <= geofence.radius;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (geofence.expirationDuration >= 0 && SystemClock.elapsedRealtime() > expiresAt) {
                remove(this);
                return;
            }
            boolean now = contains(location);
            if (now != inside) {
                inside = now;
                send(this, now ? ENTER : EXIT);
            }
        }
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        for (Geofence geofence : request.geofences) {
            remove(fences.get(geofence.getRequestId()));
            Fence fence = new Fence(geofence, pendingIntent, client.getContext());
            fences.put(geofence.getRequestId(), fence);
            fence.inside = location != null && fence.contains(location);
            // Only the enter initial trigger is handled here, so the exit and dwell triggers and
            // dwell transitions of Play services never fire.
            if (fence.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                send(fence, ENTER);
            }
            for (String provider : fence.manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    fence.manager.requestLocationUpdates(provider, 0L, 0F, fence, Looper.getMainLooper());
                }
            }
        }
        return new PendingResult<>(new Status(0));
    }

    private void remove(Fence fence) {
        if (fence != null) {
            fence.manager.removeUpdates(fence);
            fences.remove(fence.geofence.getRequestId());
        }
    }

    private static void send(Fence fence, int transition) {
        if ((fence.geofence.transitionTypes & transition) == 0) {
            return;
        }
        Intent extras = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{fence.geofence.getRequestId()});
        try {
            fence.intent.send(fence.context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            // The app took its intent back: nothing to tell it.
        }
    }
}
