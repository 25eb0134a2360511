/*
 * Adds a custom toolbar to the share activities, with a title, menu and back icons on the left,
 * map and share icons and a skip label on the right. setupToolbar must run after the content view
 * is set: it looks up the views, sets fonts, makes the toolbar the support action bar, and
 * connects each control to an overridable hook. The show and hide helpers change only visibility
 * and use fields that stay null until setupToolbar has run. A debug message built from location,
 * Wi-Fi and memory data can be shown in a single reusable dialog.
 */
package com.renvilia.spotlime.activity;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.MessageDialog3;
import com.renvilia.spotlime.manager.MemoryLogger;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.widget.ClickThrottleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public abstract class SpotlimeToolbarActivity extends SpotlimeShareActivity {

	private static final String LOG_TAG = SpotlimeToolbarActivity.class
			.getSimpleName();

	// Toolbar UI components
	protected TextView 	titleToolbarTextView = null; 
	/**
	 * Toolbar views stay null until setupToolbar; every show, hide and click hook depends on it
	 * having run.
	 */
	protected ImageView rightIconMapToolbarImageView = null, rightIconShareToolbarImageView = null;
	protected TextView 	rightSkipTextView = null; 
	protected ImageView leftIconMenuToolbarImageView = null, leftIconBackToolbarImageView = null;

	/**
	 * Holds the last debug dialog so a new request can dismiss it before showing another.
	 */
	private MessageDialog3 debugAlertDialog = null;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	

	/**
	 * Setup Toolbar
	 */
	protected void setupToolbar(int idToolbar) {

		// Setup view - using a custom toolbar
		Toolbar toolbar = (Toolbar) findViewById(idToolbar);
		
		// Must come before getSupportActionBar below, which otherwise has no action bar to return.
		setSupportActionBar(toolbar);
		
		titleToolbarTextView = (TextView) findViewById(R.id.toolbar_tv_title);
		leftIconMenuToolbarImageView = (ImageView) findViewById(R.id.toolbar_iv_left_icon);
		leftIconBackToolbarImageView = (ImageView) findViewById(R.id.toolbar_iv_left_icon_back);
		rightIconMapToolbarImageView  = (ImageView) findViewById(R.id.toolbar_iv_right_icon);
		rightIconShareToolbarImageView= (ImageView) findViewById(R.id.toolbar_iv_right_icon_share);
		rightSkipTextView		 = (TextView) findViewById(R.id.toolbar_tv_right_skip);
		// All six toolbar ids must exist in the layout; a missing one gives a null field and fails
		// here or when its listener is set.
		rightSkipTextView.setTypeface(getFontMedium());

		// Shows the activity title in the custom TextView; the action bar's own title is cleared
		// next so the title does not appear twice.
		titleToolbarTextView.setText(getTitle());
		titleToolbarTextView.setTypeface(getFontMedium());
		
		
		getSupportActionBar().setTitle((CharSequence) null);
		
		
		// Start and end insets are given in pixels, so their size on screen depends on density.
		toolbar.setContentInsetsAbsolute(10, 10);

		
		leftIconMenuToolbarImageView.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onClick(View v) {
				

				doOnLeftMenuIconClick();
				
				
			}
		});
		
		
		leftIconBackToolbarImageView.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onClick(View v) {

				doOnLeftBackIconClick();
				
				
			}
		});

		// The skip label reuses the back hook, so by default it goes back as well.
		rightSkipTextView.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onClick(View v) {

				doOnLeftBackIconClick();
				
				
			}
		});
		
		rightIconMapToolbarImageView.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onClick(View v) {

				// The right icons also pass the activity's elapsed-time check and record the click
				// time before calling their hook, which drops a quick repeat tap.
				if(isElapsedTimeAboveThereshold()) {
					updateClickTime();
					doOnRightSwitchIconClick();
				}
			}
		});

		rightIconShareToolbarImageView.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onClick(View v) {
				if(isElapsedTimeAboveThereshold()) {
					updateClickTime();
					doOnRightShareIconClick();
				}
			}
		});
		
	}
	
	
	/**
	 * What to do when the left menu icon is clicked
	 */
	protected void doOnLeftMenuIconClick() {
		
	}
	
	/**
	 * What to do when the left back icon is clicked
	 */
	protected void doOnLeftBackIconClick() {
		
		// Default back action; TutorialWebViewActivity overrides onBackPressed, so there the
		// WebView history is walked first.
		onBackPressed();
		
	}
	
	/**
	 * What to do when the right share icon is clicked 
	 */
	protected void doOnRightShareIconClick() {
		
	}
	
	/**
	 * What to do when the right switch icon is clicked
	 */
	protected void doOnRightSwitchIconClick() {
		
	}

	
	/**
	 * Do show left menu icon
	 */
	protected void doShowLeftMenuIcon() {
		// VISIBLE here and GONE in the hide helpers; GONE also takes the view out of the layout,
		// unlike INVISIBLE.
		leftIconMenuToolbarImageView.setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * Do show left back icon
	 */
	protected void doShowLeftBackIcon() {
		leftIconBackToolbarImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Do show right share icon
	 */
	protected void doShowRightShareIcon() {
		rightIconShareToolbarImageView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Do show right switch icon
	 */
	protected void doShowRightSwitchIcon() {
		rightIconMapToolbarImageView.setVisibility(View.VISIBLE);
	}

	
	protected void doShowRightSkip() {
		rightSkipTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Do hide left menu icon
	 */
	protected void doHideLeftMenuIcon() {
		leftIconMenuToolbarImageView.setVisibility(View.GONE);
	}
	

	
	/**
	 * Do hide left back icon
	 */
	protected void doHideLeftBackIcon() {
		leftIconBackToolbarImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Do hide right share icon
	 */
	protected void doHideRightShareIcon() {
		rightIconShareToolbarImageView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Do hide right switch icon
	 */
	protected void doHideRightSwitchIcon() {
		rightIconMapToolbarImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Do hide right skip
	 */
	protected void doHideRightSkip() {
		rightSkipTextView.setVisibility(View.GONE);
	}
	
	
	protected String doPrintDebugString() {
		
		boolean isGPSEnabled 	= com.renvilia.spotlime.location.LocationUtilities.isGpsEnabled(getApplicationContext());
		boolean isNetworkEnabled= com.renvilia.spotlime.location.LocationUtilities.isNetworkEnabled(getApplicationContext());
		String wifiSSID         = ConnectivityUtils.getWifiSsid(SpotlimeToolbarActivity.this);
		
		
		String usedMemory 		= MemoryLogger.logMemoryUsage(getClass());	
		
		String finalMessage = getResources().getString(R.string.debug_string_base);
		// The resource must hold four format specifiers filled in this order: GPS flag, network
		// flag, Wi-Fi SSID and memory text. A null SSID is shown as the literal "null".
		finalMessage = String.format(finalMessage, 
									 isGPSEnabled,
									 isNetworkEnabled,
									 wifiSSID == null ? "null" : wifiSSID,
									 usedMemory);
		
		return finalMessage;
	}
	
	private void copyDB() {
		
	}
	
	
	/**
	 * Copies the app database to external storage.
	 */
	private class CopyDBAsynTask extends AsyncTask<Void, Void, Boolean> {
		
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
		        // Copies the database file to the external-storage root as dbout.sqlite, only when
		        // that root is writable and the source exists; any exception is swallowed.
		        File sd = Environment.getExternalStorageDirectory();
		        File data = Environment.getDataDirectory();
		        if (sd.canWrite()) {
		        	// File normalises the doubled separators, so this resolves to a path under the
		        	// data directory.
		        	String currentDBPath = "//data//com.renvilia//databases//spotlime.sqlite";
		            String backupDBPath = "dbout.sqlite";
		            File currentDB = new File(data, currentDBPath);
		            File backupDB = new File(sd, backupDBPath);

		            if (currentDB.exists()) {
		                @SuppressWarnings("resource")
						FileChannel src = new FileInputStream(currentDB).getChannel();
		                @SuppressWarnings("resource")
						FileChannel dst = new FileOutputStream(backupDB).getChannel();
		                // Copies the whole source, src.size() bytes starting at position 0, into
		                // the backup file.
		                dst.transferFrom(src, 0, src.size());
		                src.close();
		                dst.close();
		            }
		        }
		    } catch (Exception e) { }
			
			return null;
		}

		
		
	}
	
	/**
	 * Display debug information
	 **/
	private void doPrintDebugInformation() {
		// Retrieve string information regarding debugging
		String finalMessage = doPrintDebugString();
		
		
		// Dismisses a dialog that is still showing, so only one debug dialog is on screen at a
		// time.
		if (debugAlertDialog != null && debugAlertDialog.isShowing()) {
			debugAlertDialog.dismiss();
		}
		
		// Show debug dialog
		debugAlertDialog = DialogFactory.createMessageDialog(null, finalMessage, SpotlimeToolbarActivity.this);
		debugAlertDialog.show();
		
		copyDB();
		
	}

	
}
