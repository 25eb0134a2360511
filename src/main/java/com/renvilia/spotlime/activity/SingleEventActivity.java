/*
 * Event detail screen that sends analytics views, fills the price box and picks the submit
 * button's label, colour and click action from the event's state. The throttled listeners lead
 * into three flows: an external link or a one-ticket reservation request, a single-payment dialog
 * or the quantity picker, or the quantity picker for purchases, each gated by login and, for the
 * last two, SMS verification. Dialogs call back into this activity through the payment,
 * reservation and user-data listener methods, which start the reservation service or a payment
 * task; that task is kept in a field so onResume can reattach it. Reservation and confirmation
 * messages from the event bus close the screen after a delay.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.PaymentListener;
import com.renvilia.spotlime.dialog.ReserveEventDialog;
import com.renvilia.spotlime.dialog.ReserveListener;
import com.renvilia.spotlime.dialog.UserDataDialog;
import com.renvilia.spotlime.dialog.UserDataListener;
import com.renvilia.spotlime.events.ConfirmationEventMessage;
import com.renvilia.spotlime.events.ReservationMessageEvent;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.PaymentLauncher;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;
import com.renvilia.spotlime.network.runnable.ReserveEventIntentService;
import com.renvilia.spotlime.network.task.ConfirmReservationTask;
import com.renvilia.spotlime.widget.ClickThrottleListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleEventActivity extends SingleEventBaseActivity implements PaymentListener, UserDataListener, ReserveListener {

    private static final String LOG_TAG = SingleEventActivity.class.getSimpleName();

    /**
     * Last single-payment dialog created by launchPrenotaFlow, for bonus-only events without a
     * seat range.
     */
    private ReserveEventDialog singlePaymentAlertDialog = null;
    /**
     * Last user-data dialog created; onStop and doShowLaunchUserDataDialog dismiss it while it is
     * showing, so at most one stays open.
     */
    private UserDataDialog userDataAlertDialog = null;
    /**
     * Payment task started by doPayWithToken, held so onResume can hand a still-working task the
     * current activity instance.
     */
    private ConfirmReservationTask confirmReservationWithTokenAsynTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics are sent only when the base class supplies an event; its id, as a string, is
        // both the Google Analytics action and the AppsFlyer "viewEvent" value.
        if (getEvent() != null) {
            String eventId = String.valueOf(getEvent().getEventId());

            SpotlimeApp app = (SpotlimeApp) getApplication();
            Tracker tracker = app.getGlobalTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory("evento")
                    .setAction(eventId)
                    .setLabel("detail");
            tracker.send(eventBuilder.build());

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("eventId", eventId);
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "viewEvent", eventValues);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A task started before the activity paused may still be running; giving it this instance
        // lets it report to the visible activity. Finished tasks are left alone.
        if (confirmReservationWithTokenAsynTask != null) {
            if (confirmReservationWithTokenAsynTask.isWorking()) {
                confirmReservationWithTokenAsynTask.setActivityReference(this);
            }
        }

        SpotlimeApp app = (SpotlimeApp) getApplication();
        Tracker tracker = app.getGlobalTracker();
        // The screen name is set on the shared tracker before the hit, so the screen view is
        // attributed to the event detail screen.
        tracker.setScreenName("EVENTDETAIL");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress shown by launchCiVadoFlow or doReserveEvent is hidden when the screen stops,
        // and the user-data dialog is closed if it is showing.
        doHideProgress();

        if (userDataAlertDialog != null && userDataAlertDialog.isShowing()) {
            userDataAlertDialog.dismiss();
        }
    }

    @Override
    public void fillConfirmationBox() {
        // nothing to do
    }

    /**
     * Shows the detail price box and, only when the event has seat data, fills seat notes, the
     * bonus box, the bonus warning and the price; without seats only the box visibility changes.
     */
    @Override
    protected void fillPriceBoxDetails() {
        if (detailsPriceBoxView != null) {
            detailsPriceBoxView.setVisibility(View.VISIBLE);
        }

        if (getEvent() != null) {
            if (getEvent().getSeats() != null) {

                if (EventUtils.hasSeatNotes(getEvent())) {
                    seatNotesTextView.setVisibility(View.VISIBLE);
                    seatNotesTextView.setText(getEvent().getSeats().getNotes());
                } else {
                    seatNotesTextView.setVisibility(View.GONE);
                }

                if (EventUtils.hasBonuses(getEvent())) {
                    showBonusBox(true);
                    bonusDescriptionTextView.setText(Html.fromHtml(getEvent().getSeats().getBonuses().getDescription()));
                    String bonusLabel = getResources().getString(R.string.tv_price_box_details_bonus_description_label);
                    bonusLabelTextView.setText(bonusLabel);
                } else {
                    showBonusBox(false);
                }

                // The first matching check wins: NN-flow events get no warning even if also plain,
                // plain events get the ci-vado warning, bonus-only events the prenota warning, and
                // any other kind hides the box.
                if (EventUtils.isNnFlow(getEvent())) {
                    showBonusWarningBox(false);
                } else if (EventUtils.isPlainEvent(getEvent())) {
                    showBonusWarningBox(true);
                    String bonusWarning = getResources().getString(R.string.bonus_warning_message_ci_vado);
                    bonusWarningTextView.setText(bonusWarning);
                } else if (EventUtils.isBonusOnlyEvent(getEvent())) {
                    showBonusWarningBox(true);
                    String bonusWarning = getResources().getString(R.string.bonus_warning_message_prenota);
                    bonusWarningTextView.setText(bonusWarning);
                } else {
                    showBonusWarningBox(false);
                }

                fillPrice();
            }
        }
    }

    /**
     * This screen shows only the detail price box, so the reservation box here and the VT box
     * below are hidden.
     */
    @Override
    protected void fillPriceBoxReservation() {
        if (reservationPriceBoxView != null) {
            reservationPriceBoxView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillPriceBoxVt() {
        if (vtPriceBoxView != null) {
            vtPriceBoxView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both buttons to visible and hides the bonus-activation and delete-reservation
     * controls, then picks one case in order: in progress and not within the reserve threshold,
     * sold out, then the event-type cases. For example, an event happening now, outside the
     * threshold and also sold out gets the in-progress label and dialog, never the sold-out label.
     */
    @Override
    protected void fillSubmitButton() {
        activateBonusButton.setVisibility(View.GONE);
        deleteReservationImage.setVisibility(View.GONE);

        submitButton.setVisibility(View.VISIBLE);
        fakeButton.setVisibility(View.VISIBLE);

        if (getEvent() != null) {
            if (submitButton != null) {
                if (EventUtils.isHappeningNow(getEvent()) && !EventUtils.isWithinReserveThreshold(getEvent())) {
                    String prenotaLabelHappening = getResources().getString(R.string.bt_event_details_prenota_label_in_progress);
                    submitButton.setText(prenotaLabelHappening);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.bt_warning_color));
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogFactory.createEventInProgressDialog(SingleEventActivity.this).show();
                        }
                    });
                } else if (EventUtils.isSoldOut(getEvent())) {
                    String prenotaLabelSoldOut = getResources().getString(R.string.bt_event_details_prenota_label_soldout);
                    submitButton.setText(prenotaLabelSoldOut);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.bt_warning_color));
                    // Sold-out clicks go to a listener that does nothing, replacing any listener
                    // set on the button earlier.
                    submitButton.setOnClickListener(v -> {
                        // nothing to do
                    });
                } else {
                    // Every remaining case starts from the active colour; the branches below
                    // either hide both buttons or set a label and listener, and fakeButton gets a
                    // label only in the plain-event branch.
                    submitButton.setBackgroundColor(getResources().getColor(R.color.bt_active_button_bg_color));
                    if (EventUtils.isNnFlow(getEvent())) {
                        // there is no button to be shown in NN Flow!

                        submitButton.setVisibility(View.GONE);
                        fakeButton.setVisibility(View.GONE);
                    } else if (EventUtils.hasEventFinished(getEvent())) {
                        // there is no button to be shown for finished events
                        submitButton.setVisibility(View.GONE);
                        fakeButton.setVisibility(View.GONE);
                    } else if (EventUtils.hasConfirmedReservation(getEvent())) {
                        String textButton = getResources().getString(R.string.bt_event_details_prenota_label_visualizza_prenotazione);
                        submitButton.setText(textButton);
                    } else if (EventUtils.isPlainEvent(getEvent())) {
                        if (EventUtils.isCivadoEvent(getEvent())) {
                            // For ci-vado events a non-blank external description is rendered as
                            // HTML on both buttons; a blank one falls back to the find-out label.
                            if (!getEvent().getDetailExternalDescription().trim().isEmpty()) {
                                submitButton.setText(Html.fromHtml(getEvent().getDetailExternalDescription()));
                                fakeButton.setText(Html.fromHtml(getEvent().getDetailExternalDescription()));
                            } else {
                                String textButton = getResources().getString(R.string.bt_event_details_prenota_label_find_out);
                                submitButton.setText(textButton);
                                fakeButton.setText(textButton);
                            }
                        } else {
                            String textButton = getResources().getString(R.string.bt_event_details_prenota_label_ci_vado);
                            submitButton.setText(textButton);
                            fakeButton.setText(textButton);
                        }

                        // Every plain event, ci-vado or not, uses this listener; launchCiVadoFlow
                        // decides between opening the link and reserving.
                        submitButton.setOnClickListener(new CiVadoOnClickListener());
                    } else if (EventUtils.isBonusOnlyEvent(getEvent())) {
                        String textButton = getResources().getString(R.string.bt_event_details_prenota_label_prenota);
                        submitButton.setText(textButton);
                        submitButton.setOnClickListener(new PrenotaOnClickListener());
                    } else if (EventUtils.isUsEvent(getEvent())) {
                        String textButton = getResources().getString(R.string.bt_event_details_prenota_label_compra);
                        submitButton.setText(textButton);
                        submitButton.setOnClickListener(new CompraOnClickListener());
                    } else { // hide for every case that might have not been handled
                        submitButton.setVisibility(View.GONE);
                        fakeButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Click handler for plain events: runs launchCiVadoFlow only when
     * isElapsedTimeAboveThereshold() passes, recording the click time before starting the flow.
     */
    private class CiVadoOnClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View view) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                launchCiVadoFlow();
            }
        }
    }

    /**
     * Same throttling as CiVadoOnClickListener, leading to launchPrenotaFlow for bonus-only
     * events.
     */
    private class PrenotaOnClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View v) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                launchPrenotaFlow();
            }
        }

    }

    /**
     * Same throttling, leading to launchCompraFlow for purchase events.
     */
    private class CompraOnClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View v) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                launchCompraFlow();
            }
        }
    }

    /**
     * Checks run in order: not logged in opens the login dialog; logged in but needing SMS
     * verification without a verified mobile opens the user-data dialog; otherwise a bonus-only
     * event without a seat range gets the single-payment dialog, and every other case goes to the
     * quantity picker.
     */
    private void launchPrenotaFlow() {
        if (getEvent() != null) {
            if (!UserManager.isLogged(this)) {
                launchLoginDialog();
            } else {
                // Check if the SMS verification is required and found if the user
                // has verified the mobile
                if (EventUtils.requiresSmsForReservation(getEvent())
                        && !UserManager.isCurrentUserMobileVerified(SingleEventActivity.this)) {
                    doShowLaunchUserDataDialog();
                } else {

                    if (!EventUtils.hasSeatRange(getEvent())) {
                        if (EventUtils.isBonusOnlyEvent(getEvent())) {
                            BuyInformation buyInformation = EventUtils.getBuyInformation(getEvent());

                            // The activity fills three argument slots; it implements
                            // PaymentListener and ReserveListener, so any of those callbacks the
                            // dialog makes reach the overrides below.
                            singlePaymentAlertDialog = DialogFactory.createSinglePaymentDialog(
                                    getEvent(),
                                    buyInformation,
                                    getLocation(),
                                    this,
                                    this,
                                    this);

                            singlePaymentAlertDialog.show();
                        } else {
                            launchQuantityActivity();
                        }
                    } else {
                        // Start quantity pick up activity
                        launchQuantityActivity();
                    }
                }

            }
        }
    }

    /**
     * Same login and SMS checks as launchPrenotaFlow, but once both pass it always opens the
     * quantity picker.
     */
    private void launchCompraFlow() {
        if (getEvent() != null) {
            if (!UserManager.isLogged(this)) {
                launchLoginDialog();
            } else {
                // Check if the SMS verification is required and found if the user
                // has verified the mobile
                if (EventUtils.requiresSmsForReservation(getEvent())
                        && !UserManager.isCurrentUserMobileVerified(SingleEventActivity.this)) {
                    doShowLaunchUserDataDialog();
                } else {
                    // Start quantity pick up activity
                    launchQuantityActivity();
                }
            }
        }
    }

    /**
     * Ci-vado events open their external URL without requiring login; other plain events need a
     * logged-in user and then ask ReserveEventIntentService for one ticket of the event's seat,
     * showing progress first.
     */
    private void launchCiVadoFlow() {
        if (getEvent() != null) {
            if (EventUtils.isCivadoEvent(getEvent())) {
                String url = EventUtils.getCivadoUrl(getEvent());
                doOnClickLaunchExternalUrl(url);
            } else {
                if (!UserManager.isLogged(this)) {
                    launchLoginDialog();
                } else {
                    Event event = getEvent();
                    Location location = getLocation();

                    // Without seat data there is no seat id to send, so no request starts and no
                    // progress is shown.
                    if (event != null && event.getSeats() != null) {
                        doShowProgress();

                        // The extra names are the keys the service reads; doReserveEvent sends the
                        // same keys with a chosen quantity.
                        Intent intent = new Intent(this, ReserveEventIntentService.class);
                        intent.putExtra("GEOPOSITION_LOCATION", location);
                        intent.putExtra("EVENT_ID", event.getEventId());
                        intent.putExtra("TICKET_QUANTITY", 1);
                        intent.putExtra("SEAT_ID", event.getSeats().getSeatId());
                        startService(intent);
                    }
                }
            }
        }
    }

    /**
     * Uses a scene transition on Lollipop and later, where
     * ActivityOptions.makeSceneTransitionAnimation exists; older versions start the picker without
     * options.
     */
    private void launchQuantityActivity() {
        Intent startActivityIntent = new Intent(this, QuantityPickerActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(startActivityIntent, options.toBundle());
        } else {
            startActivity(startActivityIntent);
        }
    }

    @Override
    public void doPayWithToken(Event event, Reservation reservation, BuyInformation buyInformation) {
        // The task is stored before execute so onResume can reattach it while it is still working.
        confirmReservationWithTokenAsynTask = PaymentLauncher.createReservationRequest(event, reservation, getLocation(), this, this);
        confirmReservationWithTokenAsynTask.execute();
    }

    @Override
    public void doPayWithoutToken(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation) {
        // Without a token, payment goes through the page PaymentLauncher opens, using the VT
        // result.
        PaymentLauncher.openPaymentPage(event, reservation, vtResult, buyInformation, this);
    }

    @Override
    public void doReserveEvent(Event event, BuyInformation buyInformation, Location location, PaymentListener paymentListener, Activity activity) {
        // Starts the same reservation service as the ci-vado flow but with the quantity from
        // buyInformation; if the event, its seats or buyInformation is missing, nothing starts and
        // no progress is shown.
        if (event != null && event.getSeats() != null && buyInformation != null) {
            doShowProgress();

            Intent intent = new Intent(this, ReserveEventIntentService.class);
            intent.putExtra("GEOPOSITION_LOCATION", location);
            intent.putExtra("EVENT_ID", event.getEventId());
            intent.putExtra("TICKET_QUANTITY", buyInformation.getQuantity());
            intent.putExtra("SEAT_ID", event.getSeats().getSeatId());
            startService(intent);
        }
    }

    @Override
    public void doLaunchUserData() {
        Intent intent = new Intent(SingleEventActivity.this, UserDataActivity.class);
        startActivity(intent);
    }

    /**
     * Dismissing any showing dialog before creating a new one keeps a single user-data dialog on
     * screen and leaves the field pointing at it for onStop.
     */
    private void doShowLaunchUserDataDialog() {
        if (userDataAlertDialog != null && userDataAlertDialog.isShowing()) {
            userDataAlertDialog.dismiss();
        }

        userDataAlertDialog = DialogFactory.createUserDataDialog(this, this);
        userDataAlertDialog.show();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReservationMessageEvent reservationMessage) {
        // Runs the base handling, then closes the screen after a delay for any non-null
        // reservation message.
        super.onEventMainThread(reservationMessage);

        // close activity with delay
        if (reservationMessage != null) {
            closeActivityWithDelay();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmationEventMessage confirmationMessage) {
        // Same as the reservation handler: base handling, then a delayed close for any non-null
        // confirmation message.
        super.onEventMainThread(confirmationMessage);

        // close activity with delay
        if (confirmationMessage != null) {
            closeActivityWithDelay();
        }
    }
}
