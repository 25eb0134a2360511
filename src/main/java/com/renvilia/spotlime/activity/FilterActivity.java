/*
 * Presents six toggle buttons, each bound to one category filter, of which at most four can be
 * selected at once. Each toggle is saved through FilterManager as soon as it happens, and each
 * button remembers the state it had when the screen opened. Tapping the semi-transparent area
 * writes those original states back and closes the screen. Submitting needs a connection: it sends
 * an analytics event, posts EmptyEventEight on the event bus for the event list and closes, and
 * without a connection a warning dialog is shown instead.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.events.EmptyEventEight;
import com.renvilia.spotlime.filter.ArteFilter;
import com.renvilia.spotlime.filter.ClubFilter;
import com.renvilia.spotlime.filter.ConcertFilter;
import com.renvilia.spotlime.filter.DrinkFilter;
import com.renvilia.spotlime.filter.FoodFilter;
import com.renvilia.spotlime.filter.SpecialFilter;
import com.renvilia.spotlime.dialog.CloseErrorListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.SettingsErrorDialog;
import com.renvilia.spotlime.manager.FilterManager;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.widget.NewRefineButton;

public class FilterActivity extends EventActivity implements CloseErrorListener {
    private static final String LOG_TAG = "FilterActivity";

    /**
     * Must match the six buttons wired in onCreate and the size of the button array.
     */
    public static final int NUMBER_OF_FILTERS = 6;

    private NewRefineButton[] filtersNewRefineButton = null;
    private Button submitFilterButton = null;
    private MyOnClickListener myOnClickListener = null;
    private RelativeLayout relativeLayoutSemiTransarent;
    private TextView warningTextView;

    private SettingsErrorDialog networkUnavailableAlertDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        if (filtersNewRefineButton == null) {
            filtersNewRefineButton = new NewRefineButton[6];
        }

        myOnClickListener = new MyOnClickListener(this);

        filtersNewRefineButton[0] = (NewRefineButton) findViewById(R.id.ll_refine_row11);
        filtersNewRefineButton[0].setTextView((TextView) findViewById(R.id.tv_refine_row11));
        filtersNewRefineButton[0].setImageView((ImageView) findViewById(R.id.iv_refine_row11));
        filtersNewRefineButton[0].setFilter(new ConcertFilter());

        filtersNewRefineButton[1] = (NewRefineButton) findViewById(R.id.ll_refine_row12);
        filtersNewRefineButton[1].setTextView((TextView) findViewById(R.id.tv_refine_row12));
        filtersNewRefineButton[1].setImageView((ImageView) findViewById(R.id.iv_refine_row12));
        filtersNewRefineButton[1].setFilter(new ClubFilter());

        filtersNewRefineButton[2] = (NewRefineButton) findViewById(R.id.ll_refine_row13);
        filtersNewRefineButton[2].setTextView((TextView) findViewById(R.id.tv_refine_row13));
        filtersNewRefineButton[2].setImageView((ImageView) findViewById(R.id.iv_refine_row13));
        filtersNewRefineButton[2].setFilter(new ArteFilter());

        filtersNewRefineButton[3] = (NewRefineButton) findViewById(R.id.ll_refine_row21);
        filtersNewRefineButton[3].setTextView((TextView) findViewById(R.id.tv_refine_row21));
        filtersNewRefineButton[3].setImageView((ImageView) findViewById(R.id.iv_refine_row21));
        filtersNewRefineButton[3].setFilter(new FoodFilter());

        filtersNewRefineButton[4] = (NewRefineButton) findViewById(R.id.ll_refine_row22);
        filtersNewRefineButton[4].setTextView((TextView) findViewById(R.id.tv_refine_row22));
        filtersNewRefineButton[4].setImageView((ImageView) findViewById(R.id.iv_refine_row22));
        filtersNewRefineButton[4].setFilter(new DrinkFilter());

        filtersNewRefineButton[5] = (NewRefineButton) findViewById(R.id.ll_refine_row23);
        filtersNewRefineButton[5].setTextView((TextView) findViewById(R.id.tv_refine_row23));
        filtersNewRefineButton[5].setImageView((ImageView) findViewById(R.id.iv_refine_row23));
        filtersNewRefineButton[5].setFilter(new SpecialFilter());

        // Seeds each button and the listener's counter from the saved selections, so the
        // four-filter cap also counts filters chosen on earlier visits. The original state
        // recorded here is what restorePreviousState writes back.
        for (int index = 0; index < NUMBER_OF_FILTERS; index++) {

            final NewRefineButton newRefineButton = filtersNewRefineButton[index];

            newRefineButton.setOnClickListener(myOnClickListener);

            boolean isFilterSelected = FilterManager.isFilterSelected(newRefineButton.getFilter(), this);
            if (isFilterSelected) {
                myOnClickListener.increment();
            }

            newRefineButton.setChecked(isFilterSelected);
            newRefineButton.setOriginallyChecked(isFilterSelected);
        }

        final View submitButton = findViewById(R.id.i_refine_panel_refine_button);
        submitFilterButton = (Button) submitButton.findViewById(R.id.bt_active_button);
        submitFilterButton.setTypeface(getFontButton());
        String labelFilterSubmitButton = getResources().getString(R.string.bt_filter_aggiorna_label);
        submitFilterButton.setText(labelFilterSubmitButton);
        
        warningTextView = (TextView)findViewById(R.id.tv_filter_warning);
        warningTextView.setTypeface(getFontRegularItaliac());

        relativeLayoutSemiTransarent = (RelativeLayout) findViewById(R.id.rl_refine_semitransparent);
        relativeLayoutSemiTransarent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks save immediately, so dismissing without submitting must restore the
                // open-time states before finishing.
                restorePreviousState();
                doCloseActivity();
            }
        });

        for (int index = 0; index < NUMBER_OF_FILTERS; index++) {
           final NewRefineButton newRefineButton = filtersNewRefineButton[index];
           final TextView textView = newRefineButton.getTextView();
           textView.setTypeface(getFontMedium());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The submit button is re-enabled and its listener attached again on every resume.
        if (submitFilterButton != null) {

            submitFilterButton.setEnabled(true);
            submitFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSubmitFilterButton();
                }
            });
        }
    }

    private void doSubmitFilterButton() {
        // Without a connection the toggled filters stay saved, but nothing is posted and the
        // screen stays open behind the warning dialog.
        if (ConnectivityUtils.isConnected(this)) {
            submitFilters();
        } else {
            showNetworkWarningDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void doCloseActivity() {
        finish();
    }

    public void submitFilters() {
        final SpotlimeApp spotlimeApp = (SpotlimeApp) getApplication();
        final Tracker mTracker = spotlimeApp.getGlobalTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("applicaFiltriCategorie").setLabel("").build());

        doShowProgress();

        doSendSubmitInformation();

        doCloseActivity();
    }

    private void doSendSubmitInformation() {
        // EventListActivity receives this event on the main thread; if there is no bus, nothing is
        // sent.
        if (eventBus != null) {
            final EmptyEventEight event = new EmptyEventEight();
            eventBus.post(event);
        }
    }

    /**
     * Counts the selected buttons and caps them at THRESHOLD. Below the cap a tap toggles the
     * button; at the cap only unchecking is allowed. With three selected, checking a fourth brings
     * the count to 4, and after that tapping an unchecked button does nothing until one is
     * unchecked. Each change is saved through FilterManager right away.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private static final String LOG_TAG = "MyOnClickListener";

        private final Activity activity;

        /**
         * Must agree with the checked buttons. It is seeded through increment in onCreate and
         * after that changed only by onClick.
         */
        private int numberOfSelectedCheckboxes = 0;

        public static final int THRESHOLD = 4;

        public MyOnClickListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (activity != null && view instanceof NewRefineButton) {

                final NewRefineButton newRefineButton = (NewRefineButton) view;

                if (numberOfSelectedCheckboxes < THRESHOLD) {
                    final boolean isRefineButtonToCheck = newRefineButton.isRefineChecked();
                    if (isRefineButtonToCheck) {
                        newRefineButton.setChecked(false);
                        numberOfSelectedCheckboxes--;

                        // save here button state for the filter associated
                        FilterManager.saveFilterSelected(newRefineButton.getFilter(), false, activity);
                    } else {
                        newRefineButton.setChecked(true);
                        numberOfSelectedCheckboxes++;

                        // save here button state for the filter associated
                        FilterManager.saveFilterSelected(newRefineButton.getFilter(), true, activity);
                    }
                } else {
                    // I can only uncheck if number if already four
                    final boolean isRefineButtonToCheck = newRefineButton.isRefineChecked();
                    if (isRefineButtonToCheck) {
                        newRefineButton.setChecked(false);
                        numberOfSelectedCheckboxes--;

                        // save here button state for the filter associated
                        FilterManager.saveFilterSelected(newRefineButton.getFilter(), false, activity);
                    }
                }
            }
        }

        /**
         * Called only from onCreate, once for each filter already saved as selected, before any
         * click.
         */
        public void increment() {
            numberOfSelectedCheckboxes++;
        }
    }

    public void showNetworkWarningDialog() {
        // Any dialog still showing is dismissed first, so repeated submits never stack dialogs.
        if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {
            networkUnavailableAlertDialog.dismiss();
        }

        networkUnavailableAlertDialog = DialogFactory.createSplashDialog(this, this);
        networkUnavailableAlertDialog.show();
    }

    @Override
    public void doOnCloseErrorDialog() {
        // Nothing to do when the error dialog closes
    }

    /**
     * Writes each button's open-time state back, undoing every toggle made during this visit.
     */
    private void restorePreviousState() {
        for (int i = 0; i < NUMBER_OF_FILTERS; i++) {
            NewRefineButton btn = filtersNewRefineButton[i];
            FilterManager.saveFilterSelected(btn.getFilter(), btn.isOriginallyChecked(), this);
        }
    }
}
