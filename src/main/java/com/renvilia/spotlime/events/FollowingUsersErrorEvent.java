package com.renvilia.spotlime.events;

/**
 * Posted when the followed users could not be retrieved.
 */
public class FollowingUsersErrorEvent {
}
