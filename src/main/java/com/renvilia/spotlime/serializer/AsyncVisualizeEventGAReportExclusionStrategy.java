/*
 * Builds the exposed-field whitelist for an async event report from two flags and hands it to the
 * name-only filter in FieldExclusionStrategy. Six base fields are always kept, the event and venue
 * fields are added only after an event, and userId only for an active user.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.AsyncVisualizeEventGAReport;

import java.util.ArrayList;
import java.util.List;

public class AsyncVisualizeEventGAReportExclusionStrategy extends FieldExclusionStrategy {

	public AsyncVisualizeEventGAReportExclusionStrategy(boolean isCallAfterEvent, boolean isUserActive) {
		super(buildExposedFieldNames(isCallAfterEvent, isUserActive), AsyncVisualizeEventGAReport.class);
	}
	
	/**
	 * Example: (true, false) yields the six base names plus venueName, eventName, venueId and
	 * eventId, ten in all, and no userId. Each call returns a new list, so a caller may append to
	 * it without affecting other strategies.
	 */
	public static final List<String> buildExposedFieldNames(boolean isCallAfterEvent, boolean isUserActive) {
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("openedWhen");
		fieldsName.add("isGPSLocationProviderEnable");
		fieldsName.add("isNetworkLocationProviderEnable");
		fieldsName.add("isLocationNull");
		fieldsName.add("usedProvider");
		fieldsName.add("listOfScannedWifi");
		if (isCallAfterEvent) {
			fieldsName.add("venueName");
			fieldsName.add("eventName");
			fieldsName.add("venueId");
			fieldsName.add("eventId");
		}
		if (isUserActive) {
			fieldsName.add("userId");
		}
		return fieldsName;
	}

}
