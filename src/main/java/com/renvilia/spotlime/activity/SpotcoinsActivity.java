/*
 * Shows the user's spotcoin total and the accrual pockets stored in the local database, and opens
 * the rewards, rules and referral screens from three buttons. onCreate builds the toolbar, drawer,
 * list and buttons. onStart fills the list from the database at once and, when online, asks for a
 * fresh download. The EmptyEventTwo that follows the download makes showPockets read the database
 * again. showPockets is the one place that refreshes both the total and the list.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renvilia.R;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.events.EmptyEventTwo;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.SpotcoinPocketAdapter;
import com.renvilia.spotlime.model.SpotcoinLightPocket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's spotcoins: the total, the latest accruals stored locally, and the ways on to the
 * rewards, the rules and the referral screens.
 */
public class SpotcoinsActivity extends DrawerActivity {

    private TextView totalTextView = null;
    private SpotcoinPocketAdapter pocketAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotcoins);
        setTitle(R.string.spotcoins_title);

        setupToolbar(R.id.tb_spotcoins);
        doHideLeftBackIcon();
        doShowLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();
        setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);

        totalTextView = (TextView) findViewById(R.id.tv_spotcoins_total);
        totalTextView.setTypeface(getFontMedium());
        ListView pocketListView = (ListView) findViewById(R.id.lv_spotcoins_pockets);
        // With no pockets stored, the list is replaced by tv_spotcoins_empty.
        pocketListView.setEmptyView(findViewById(R.id.tv_spotcoins_empty));
        // The adapter starts empty; showPockets supplies the rows from onStart on.
        pocketAdapter = new SpotcoinPocketAdapter(this, R.layout.single_spotcoin_pocket_row, new ArrayList<SpotcoinLightPocket>());
        pocketListView.setAdapter(pocketAdapter);

        setupButton(R.id.i_spotcoins_button_rewards, R.string.bt_spotcoins_rewards_label, SpotcoinWebViewActivity.class);
        setupButton(R.id.i_spotcoins_button_rules, R.string.bt_spotcoins_rules_label, SpotcoinRulesWebViewActivity.class);
        setupButton(R.id.i_spotcoins_button_referral, R.string.bt_spotcoins_referral_label, ReferralActivity.class);
    }

    private void setupButton(int includeId, int labelId, final Class<?> screen) {
        // Each button sits in its own included layout under the same inner id bt_active_button, so
        // the lookup starts from the include. An activity-wide lookup would find only one of the
        // three.
        Button button = (Button) findViewById(includeId).findViewById(R.id.bt_active_button);
        button.setText(labelId);
        button.setTypeface(getFontButton());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SpotcoinsActivity.this, screen));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        showPockets();
        // The stored pockets show at once; the synced ones follow through EmptyEventTwo.
        if (isOnline()) {
            doRetrieveSpotcoins();
        }
    }

    /**
     * Posted by SpotcoinIntentService once the accruals are stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEventTwo event) {
        showPockets();
    }

    private void showPockets() {
        // The helper is released right after the read, so each getHelper has its matching
        // releaseHelper and OrmLite's helper count stays balanced.
        List<SpotcoinLightPocket> pockets = OpenHelperManager.getHelper(this, DatabaseHelper.class).getListSpotcoinLightPocket();
        OpenHelperManager.releaseHelper();
        totalTextView.setText(getResources().getString(R.string.tv_spotcoins_total_label, SpotcoinManager.getSpotcoinCount(this)));
        pocketAdapter.setPockets(pockets);
        // notifyDataSetChanged after setPockets redraws the list, or shows the empty view when no
        // pockets are stored.
        pocketAdapter.notifyDataSetChanged();
    }
}
