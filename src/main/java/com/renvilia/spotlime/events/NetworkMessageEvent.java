/*
 * Reports connectivity as two flags; nothing enforces that isWifi implies isAvailable, and both
 * are readable only via toString.
 */
package com.renvilia.spotlime.events;

public class NetworkMessageEvent {

    private final boolean isAvailable;
    private final boolean isWifi;

    public NetworkMessageEvent(boolean isAvailable, boolean isWifi) {
        this.isAvailable = isAvailable;
        this.isWifi = isWifi;
    }

    @Override
    public String toString() {
        return "NetworkMessageEvent [isAvailable=" + isAvailable + ", isWifi=" + isWifi + "]";
    }

}
