/*
 * Filter for category "cat5", keyed "key_drink", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class DrinkFilter extends Filter {

	public DrinkFilter() {
		super("cat5",
				"key_drink",
				R.string.bt_filter_drink_label,
				R.drawable.new_filter_drink_unselected,
				R.drawable.new_filter_drink_selected);
	}

}
