/*
 * Bundles location provider flags, whether a location was missing and which provider was used, a
 * venue and an event by name and id, a user id, a time string and a Wi-Fi text field into one
 * immutable value. Every field is final, set once in the constructor and read back through a
 * getter. Every field is marked for both Gson serialization and deserialization, so the whole
 * object can travel as JSON. It carries no ORMLite table mapping.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

public class AsyncVisualizeEventGAReport {
    private final static String LOG_TAG = "AsyncVisualizeEventGAReport";

    @Expose(serialize=true,deserialize=true)
    private final boolean isGPSLocationProviderEnable;

    @Expose(serialize=true,deserialize=true)
    private final boolean isNetworkLocationProviderEnable;

    @Expose(serialize=true,deserialize=true)
    private final boolean isLocationNull;

    @Expose(serialize=true,deserialize=true)
    private final String usedProvider;

    @Expose(serialize=true,deserialize=true)
    private final String venueName;

    @Expose(serialize=true,deserialize=true)
    private final long venueId;

    @Expose(serialize=true,deserialize=true)
    private final String eventName;

    @Expose(serialize=true,deserialize=true)
    private final long eventId;

    /**
     * Kept as a plain String, so its format is whatever the caller supplies; nothing here parses
     * or checks it.
     */
    @Expose(serialize=true,deserialize=true)
    private final String openedWhen;

    @Expose(serialize=true,deserialize=true)
    private final long userId;

    /**
     * A single String rather than a list, so any joining of several networks has to happen before
     * construction.
     */
    @Expose(serialize=true,deserialize=true)
    private final String nearbyWifis;

    /**
     * Arguments are positional, and several neighbours share a type: the three leading booleans,
     * and the long ids for venue, event and user. Swapping two of them still compiles and yields a
     * report with values in the wrong fields.
     */
    public AsyncVisualizeEventGAReport(boolean isGPSLocationProviderEnable,
                                       boolean isNetworkLocationProviderEnable, boolean isLocationNull, String usedProvider, String venueName, long venueId, String eventName, long eventId, String openedWhen, long userId, String nearbyWifis) {
        this.isGPSLocationProviderEnable = isGPSLocationProviderEnable;
        this.isNetworkLocationProviderEnable = isNetworkLocationProviderEnable;
        this.isLocationNull = isLocationNull;
        this.usedProvider = usedProvider;
        this.venueName = venueName;
        this.venueId = venueId;
        this.eventName = eventName;
        this.eventId = eventId;
        this.openedWhen = openedWhen;
        this.userId = userId;
        this.nearbyWifis = nearbyWifis;
    }

    /**
     * @return the isGPSLocationProviderEnable
     */
    public boolean isGPSLocationProviderEnable() {
        return isGPSLocationProviderEnable;
    }

    /**
     * @return the isNetworkLocationProviderEnable
     */
    public boolean isNetworkLocationProviderEnable() {
        return isNetworkLocationProviderEnable;
    }

    /**
     * @return the isLocationNull
     */
    public boolean isLocationNull() {
        return isLocationNull;
    }

    /**
     * @return the usedProvider
     */
    public String getUsedProvider() {
        return usedProvider;
    }

    /**
     * @return the nearbyWifis
     */
    public String getNearbyWifis() {
        return nearbyWifis;
    }

    /**
     * @return the venueName
     */
    public String getVenueName() {
        return venueName;
    }

    /**
     * @return the venueId
     */
    public long getVenueId() {
        return venueId;
    }

    /**
     * @return the eventName
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * @return the eventId
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @return the openedWhen
     */
    public String getOpenedWhen() {
        return openedWhen;
    }

    /**
     * @return the userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Lists every field in declaration order as readable text; this is not the JSON form Gson
     * produces.
     */
    @Override
    public String toString() {
        return "AsyncVisualizeEventGAReport [isGPSLocationProviderEnable="
                + isGPSLocationProviderEnable
                + ", isNetworkLocationProviderEnable="
                + isNetworkLocationProviderEnable + ", isLocationNull="
                + isLocationNull + ", usedProvider=" + usedProvider
                + ", venueName=" + venueName + ", venueId=" + venueId
                + ", eventName=" + eventName + ", eventId=" + eventId
                + ", openedWhen=" + openedWhen + ", userId=" + userId
                + ", nearbyWifis=" + nearbyWifis + "]";
    }

}
