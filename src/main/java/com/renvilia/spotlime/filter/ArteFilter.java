/*
 * Filter for category "cat1", keyed "key_arte", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class ArteFilter extends Filter {

	public ArteFilter() {
		super("cat1",
				"key_arte",
				R.string.bt_filter_arte_label,
				R.drawable.new_filter_arte_unselected,
				R.drawable.new_filter_arte_selected);
	}

}
