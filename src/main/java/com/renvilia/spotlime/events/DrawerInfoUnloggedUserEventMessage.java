/*
 * Reduced drawer message for a user who is not logged in: only the scopri label and the town flag,
 * with none of the counts, name or picture of the logged-in variant.
 */
package com.renvilia.spotlime.events;

public class DrawerInfoUnloggedUserEventMessage {

	private final String scopriLabel;
	private final boolean shouldShowTown;

	public DrawerInfoUnloggedUserEventMessage(String scopriLabel, boolean shouldShowTown) {
		this.scopriLabel = scopriLabel;
		this.shouldShowTown = shouldShowTown;
	}

	public String getScopriLabel() {
		return scopriLabel;
	}

	public boolean shouldShowTown() {
		return shouldShowTown;
	}

	@Override
	public String toString() {
		return "DrawerInfoUnloggedUserEventMessage [scopriLabel=" + scopriLabel + ", shouldShowTown=" + shouldShowTown
				+ "]";
	}
}
