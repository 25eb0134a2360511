package com.renvilia.spotlime.events;

/**
 * Message without any payload.
 */
public class EmptyMessage {

}
