/*
 * Filter for category "cat3", keyed "key_food", with its label and two state icons.
 */
package com.renvilia.spotlime.filter;

import com.renvilia.R;

public class FoodFilter extends Filter {

	public FoodFilter() {
		super("cat3",
				"key_food",
				R.string.bt_filter_food_label,
				R.drawable.new_filter_food_unselected,
				R.drawable.new_filter_food_selected);
	}

}
