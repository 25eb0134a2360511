/*
 * Shared constants: a default radius, the ordered avatar drawable list, and a mapping from day
 * offsets to labels.
 */
package com.renvilia.spotlime;

import com.renvilia.R;

public class Constants {
	public static class Sizes {
		public final static Float defaultRadius = 10F;
	}

	// Array of avatars
	public static class Avatars {
		public final static Integer[] avatarIcons = new Integer[] {R.drawable.avatar_bear, R.drawable.avatar_cat,
				R.drawable.avatar_deer, R.drawable.avatar_dog, R.drawable.avatar_fox, R.drawable.avatar_frog,
				R.drawable.avatar_monkey, R.drawable.avatar_owl, R.drawable.avatar_panda, R.drawable.avatar_penguin,
				R.drawable.avatar_pig, R.drawable.avatar_rabbit,};
	}

	/**
	 * Only offsets 0, 1 and 2 have labels; any other value, including negatives or 3, returns
	 * null, so callers must handle null.
	 */
	public static String getDayLabel(int daysFromToday) {
		if (daysFromToday == 0) {
			return "oggi";
		} else if (daysFromToday == 1) {
			return "domani";
		} else if (daysFromToday == 2) {
			return "dopo";
		}

		return null;
	}
}
