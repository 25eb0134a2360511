/*
 * Filter for category "cat2", keyed "key_concerti", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class ConcertFilter extends Filter {

	public ConcertFilter() {
		super("cat2",
				"key_concerti",
				R.string.bt_filter_concerti_label,
				R.drawable.new_filter_concerto_unselected,
				R.drawable.new_filter_concerto_selected);
	}

}
