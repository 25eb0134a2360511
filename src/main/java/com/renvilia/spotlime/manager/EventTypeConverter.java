package com.renvilia.spotlime.manager;

import android.content.Context;

/**
 * The event type conversion of EventTypeMapper, as an object a screen holds.
 */
public class EventTypeConverter extends EventTypeMapper {

    public EventTypeConverter(Context context) {
    }
}
