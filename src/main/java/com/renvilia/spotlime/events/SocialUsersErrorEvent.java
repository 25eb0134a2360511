package com.renvilia.spotlime.events;

/**
 * Posted when a social user list could not be retrieved.
 */
public class SocialUsersErrorEvent {
}
