/*
 * Filter for category "cat4", keyed "key_club", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class ClubFilter extends Filter {

	public ClubFilter() {
		super("cat4",
				"key_club",
				R.string.bt_filter_club_label,
				R.drawable.new_filter_club_unselected,
				R.drawable.new_filter_club_selected);
	}

}
