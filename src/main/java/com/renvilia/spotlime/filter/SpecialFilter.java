/*
 * Filter for category "cat6", keyed "key_stupiscimi", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class SpecialFilter extends Filter {

	public SpecialFilter() {
		super("cat6",
				"key_stupiscimi",
				R.string.bt_filter_stupiscimi_label,
				R.drawable.new_filter_special_unselected,
				R.drawable.new_filter_special_selected);
	}

}
