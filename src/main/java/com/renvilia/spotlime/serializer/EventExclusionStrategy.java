/*
 * Reduces Event output to a single eventId field. Because the parent filter checks only field
 * names, any nested object's fields are skipped too unless they are also named eventId.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventExclusionStrategy extends FieldExclusionStrategy {

	/**
	 * Constructor for EventExclusionStrategy: used to shrink Event object
	 */
	public EventExclusionStrategy() {
		super(buildEventFieldNames(), Event.class);
	}
	
	private static final List<String> buildEventFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("eventId");
		return fieldsName;
	}

}
