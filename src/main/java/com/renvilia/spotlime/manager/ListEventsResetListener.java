/*
 * Declares a single callback for asking a listener to reset its list of events.
 */
package com.renvilia.spotlime.manager;

public interface ListEventsResetListener {
    void doResetListEvents();
}
