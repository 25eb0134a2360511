package com.renvilia.spotlime.events;

/**
 * Flag event without payload.
 */
public class EmptyEventOne {
}
