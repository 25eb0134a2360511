/*
 * Carries search options for a JSON request: two boolean switches and an optional array of
 * category strings. The no-arg constructor turns both switches on and leaves categories null.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class SearchParameters {
	@Expose(serialize = true, deserialize = true)
	private final boolean searchAll;
	@Expose(serialize = true, deserialize = true)
	private final boolean searchCurrentlyRunningEvents;
	@Expose(serialize = true, deserialize = true)
	private final String[] categories;

	public SearchParameters() {
		this(true, true, null);
	}

	public SearchParameters(boolean searchAll, boolean searchCurrentlyRunningEvents, String[] categories) {
		this.searchAll = searchAll;
		this.searchCurrentlyRunningEvents = searchCurrentlyRunningEvents;
		this.categories = categories;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the category contents, or "null" when there are none, where the
		// array's own toString would print only its type and hash.
		return "SearchParameters [searchAll=" + searchAll + ", searchCurrentlyRunningEvents=" + searchCurrentlyRunningEvents + ", categories="
				+ Arrays.toString(categories) + "]";
	}
}
