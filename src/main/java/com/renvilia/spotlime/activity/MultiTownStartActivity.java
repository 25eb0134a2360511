package com.renvilia.spotlime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvilia.R;

/**
 * Startup Activity class that lists the available towns to choose from.
 * 
 */
public class MultiTownStartActivity extends MultiTownBaseActivity 
{
	// TODO configure loggging
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "TownStartupActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_town_startup);
		// The header is part of this layout rather than a list header, so setupLocalityListView
		// gets no header view.
		View vHeader = findViewById(R.id.i_town_header);
		if (vHeader != null)
		{
			TextView tvHeader = (TextView) vHeader.findViewById(R.id.tv_multitown_header_text);
			tvHeader.setTypeface(getFontRegular());
		}
		setProgressViewContainer(R.id.progress_town_startup);
		// Unlike the menu screen, this screen starts with progress hidden.
		doHideProgress();
		setupLocalityListView(R.id.i_town_list_view);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back navigation is disabled on this screen.
	}

	@Override
	protected String getGACategory()
	{
		// Sent as the analytics event action for taps on this screen.
		return "start";
	}
}
