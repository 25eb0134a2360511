/*
 * Screen with test and prod buttons, each wired to one of the two change methods below. It extends
 * DrawerActivity but never calls setupDrawer, so isDrawerEnable stays false. The inherited
 * preference listener is never registered, onDestroy skips unregistering it, and back presses take
 * the default path because drawerLayout stays null. The drawer's entity entry, which opens this
 * screen, is hidden by setupDrawer.
 */
package com.renvilia.spotlime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.renvilia.R;

public class EntitySwitcherActivity extends DrawerActivity {
	
	private static final String LOG_TAG = EntitySwitcherActivity.class.getSimpleName();
	
	private Button testButton = null;
	private Button prodButton = null;
	
	// ***************************************************************************************************************************************
	// SuperClass
	// ***************************************************************************************************************************************
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate only forwards to the superclass, so nothing drawer-related happens
		// before the layout is set.
		super.onCreate(savedInstanceState);
		
		// Must come before the button lookups. Without it findViewById returns null and the
		// setOnClickListener calls below would throw.
		setContentView(R.layout.activity_entity_switcher);
		
		this.testButton = (Button) findViewById(R.id.bt_entity_test);
		this.prodButton = (Button) findViewById(R.id.bt_entity_prod);
		
		testButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFromProdToTestEntity();
			}
		});

		prodButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFromTestToProdEntity();
			}
		});
	}

	// ***************************************************************************************************************************************
	// Private Methods
	// ***************************************************************************************************************************************
	
	private void changeFromProdToTestEntity() {
		// no entity switch is performed
	}
	
	private void changeFromTestToProdEntity() {
		// no entity switch is performed
	}
	
	/**
	 * Delegates to the inherited logout, which needs a connection and ends by relaunching the
	 * splash screen.
	 */
	private void doOnChangeEntity(){
		doLaunchLogout();
	}
	
}
