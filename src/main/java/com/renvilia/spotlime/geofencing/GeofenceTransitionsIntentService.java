package com.renvilia.spotlime.geofencing;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;

/**
 * This class is to receive geofence events.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        // IntentService uses this name for its worker thread, and it handles intents one at a time
        // off the main thread.
        super("GeofenceTransitionsIntentService");
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Stops when no event can be built from the intent, so the calls below never run on null.
        if (geofencingEvent == null) return;

        if (geofencingEvent.hasError()) {
            Integer.toString(geofencingEvent.getErrorCode());
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == 1 || geofenceTransition == 2) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            geofencingEvent.getTriggeringGeofences();
        }
    }

}
