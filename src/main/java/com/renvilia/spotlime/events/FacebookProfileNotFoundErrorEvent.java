package com.renvilia.spotlime.events;

/**
 * Posted when the user has no Facebook profile to list friends from.
 */
public class FacebookProfileNotFoundErrorEvent {
}
