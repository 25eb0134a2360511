/*
 * Enum of two tracking keys whose toString returns the same text as the constant's name.
 */
package com.renvilia.spotlime.network.request;

public enum TrackingKey {
	
	EVENT_ID_FROM_URL			("EVENT_ID_FROM_URL"),
	PUBLIC_IP_ADDRESS			("PUBLIC_IP_ADDRESS");
	
    private final String value;
	
    private TrackingKey(String name) {
        this.value = name;
    }

    @Override
    public String toString() {
        return this.value;
    }
    
}
