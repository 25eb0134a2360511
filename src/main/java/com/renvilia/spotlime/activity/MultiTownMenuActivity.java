/*
 * Town-switching screen with a toolbar and drawer. It shows the progress view on creation, sets
 * the toolbar icons, then attaches the town list that the base class fills on start.
 */
package com.renvilia.spotlime.activity;

import android.os.Bundle;

import com.renvilia.R;

/**
 * The purpose of this Activity class is to handle the town switching process.
 * 
 */
public class MultiTownMenuActivity extends MultiTownBaseActivity
{
	// TODO configure loggging
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "TownSwitchingActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_town_switching);
		setProgressViewContainer(R.id.progress_town_switching);
		doShowProgress();
		setupToolbar(R.id.tb_town_switching);
		doHideRightShareIcon();
		doHideLeftBackIcon();
		doShowLeftMenuIcon();
		doHideRightSwitchIcon();
		setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);
		// Must follow setContentView, since the list is found inside the inflated layout.
		setupLocalityListView(R.id.i_town_list_view);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	/**
	 * Used as the action of click analytics events.
	 */
	@Override
	protected String getGACategory()
	{
		return "menu";
	}
}
