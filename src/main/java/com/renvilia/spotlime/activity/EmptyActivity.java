/*
 * Plain Activity without drawer support that only displays the activity_empty layout.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renvilia.R;

public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
	}
}
