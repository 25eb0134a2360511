/*
 * Shows the details of one reservation the user already holds, and lays out the price, ticket,
 * spotcoin and bonus boxes by whether the event is bonus-only, plain or a US event. It builds on a
 * base event screen that supplies the event, reservation, views and the fill hooks overridden
 * here, and it sends screen and event hits to Google Analytics and AppsFlyer along the way. Bonus
 * activation credits spotcoins and stores the consumed time in the local database, then opens
 * BonusActivity once the accrual dialog is accepted. Deletion goes through a connectivity check, a
 * confirmation dialog and a background cancel request. A geofence around the venue is registered
 * through Google Play services each time the screen is created.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.dialog.AccrualListener;
import com.renvilia.spotlime.dialog.CloseErrorListener;
import com.renvilia.spotlime.dialog.ConfirmationDialog;
import com.renvilia.spotlime.dialog.ConfirmationDialog2;
import com.renvilia.spotlime.dialog.DeleteReservationListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.ExtendedMessageDialog;
import com.renvilia.spotlime.dialog.GpsEnableDialog;
import com.renvilia.spotlime.dialog.LocationSettingsLauncher;
import com.renvilia.spotlime.dialog.ReservationDeleteDialog;
import com.renvilia.spotlime.dialog.SettingsErrorDialog;
import com.renvilia.spotlime.dialog.SpotcoinAccrualDialog;
import com.renvilia.spotlime.events.EmptyEventThree;
import com.renvilia.spotlime.geofencing.GeofenceTransitionsIntentService;
import com.renvilia.spotlime.fragment.ConfirmationCompletionListener;
import com.renvilia.spotlime.location.LocationUtilities;
import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.ReferralPreferences;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Bonus;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.model.Seat;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.ErrorHandlingAsyncTask;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.renvilia.spotlime.widget.ClickThrottleListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the callback object for each interface it implements: it passes itself to
 * DialogFactory and to GeofencingAsynTask, so dialog actions come back through methods such as
 * doLaunchDeleteReservationTask, doAccrualSpotcoin, doLaunchLocationSettings and
 * doMarkConfirmationAsCompleted, and the Play services client reports to onConnected and onResult.
 */
public class SingleReservationActivity extends SingleEventBaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, ConfirmationCompletionListener, LocationSettingsLauncher, AccrualListener, CloseErrorListener, DeleteReservationListener {

    private static final String LOG_TAG = "SingleReservation";
    /**
     * Set from the "isConfirmationNeeded" extra. When true, onCreate sends purchase or booking
     * hits and onResume shows the confirmation dialog.
     */
    private boolean isConfirmation = false;
    private boolean isFromListEvents = false;
    /**
     * Becomes true only through doMarkConfirmationAsCompleted. Until then, every onResume with
     * isConfirmation set shows the confirmation dialog again, for example after the screen was
     * stopped and brought back.
     */
    private boolean confirmationDialogAlreadyShown = false;
    /**
     * The confirmation dialog instances are kept after onStop dismisses them, so
     * showConfirmationDialog can show the same instance again. After a showConfirmationDialog
     * call, at most one of this field and prenotaConfirmationAlertDialog is non-null.
     */
    private ConfirmationDialog2 confirmationAlertDialog = null;
    private ConfirmationDialog prenotaConfirmationAlertDialog = null;
    private ExtendedMessageDialog bonusCountdownAlertDialog = null;
    private ReservationDeleteDialog deleteReservationAlertDialog = null;
    private SettingsErrorDialog networkUnavailableAlertDialog = null;
    private GpsEnableDialog enableGPSErrorAlertDialog = null;
    private SpotcoinAccrualDialog accrualSpotcoinAlertDialog = null;
    /**
     * googleApiClient and geofenceList are written by GeofencingAsynTask on its background thread
     * and read on the main thread by onConnected and onStop.
     */
    private GoogleApiClient googleApiClient;
    private List<Geofence> geofenceList;
    private PendingIntent geofencePendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // Both flags stay false when their extra is absent or the intent carries no extras bundle.
        if (intent.hasExtra("isConfirmationNeeded") && extras != null) {
            isConfirmation = extras.getBoolean("isConfirmationNeeded");
        }

        if (intent.hasExtra("IS_FROM_LIST_EVENTS") && extras != null) {
            isFromListEvents = extras.getBoolean("IS_FROM_LIST_EVENTS");
        }

        // The same listener type is attached to deleteReservationCiVado in fillSubmitButton, so
        // both delete controls go through the throttled connectivity check and the delete dialog.
        if (deleteReservationImage != null) {
            deleteReservationImage.setOnClickListener(new DeleteReservationOnClickListener());
        }

        final Event event = getEvent();

        // With no event nothing on this screen can be filled, so the activity finishes at once;
        // onResume repeats the same check.
        if (event == null) {
            closeSingleReservation();
        } else {
            // Geofencing is requested on every creation that has an event, confirmation or not;
            // the task itself skips events without a venue location.
            doSetGeofencing();

            // On a confirmation, US events count as a purchase and bonus-only or plain events
            // count as a booking. An event of neither kind sends no confirmation hit.
            if (isConfirmation) {
                if (EventUtils.isUsEvent(event)) {
                    SpotlimeApp application = (SpotlimeApp) getApplication();
                    Tracker mTracker = application.getGlobalTracker();
                    mTracker.setScreenName("CONFIRMATION");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                    //GA
                    final String eventOptId = String.valueOf(getEvent().getEventId());

                    ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("evento")
                            .setAction(eventOptId)
                            .setLabel("acquistato")
                            .build());

                    //AppsFlyer
                    Map<String, Object> afEventValue = new HashMap<String, Object>();
                    afEventValue.put("eventId", eventOptId);

                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purchase", afEventValue);

                    // A confirmed purchase also clears the first-time referral flag and reloads
                    // spotcoins, through doUpdateSpotcoinReferral.
                    doUpdateSpotcoinReferral();
                }

                if (EventUtils.isBonusOnlyEvent(event) || EventUtils.isPlainEvent(event)) {
                    //GA
                    final String eventOptId = String.valueOf(getEvent().getEventId());
                    final String eventOptValue = getReservation() != null ? String.valueOf(getReservation().getNumberOfSeatsReserved()) : "-";

                    ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("evento")
                            .setAction(eventOptId)
                            .setLabel("prenotato")
                            .build());

                    //AppsFlyer
                    Map<String, Object> afEventValue = new HashMap<String, Object>();
                    afEventValue.put("eventId", eventOptId);

                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "booked", afEventValue);
                }

                if (EventUtils.isBonusOnlyEvent(event)) {
                    // prenotazione bonus
                }
            }

            // Runs on every creation, confirmation or not. Bonus-only and plain events log a
            // reservation review to both trackers; US events log a ticket review to Google
            // Analytics only.
            if (EventUtils.isBonusOnlyEvent(event) || EventUtils.isPlainEvent(event)) {
                //GA
                final String eventOptId = String.valueOf(getEvent().getEventId());

                ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("evento")
                        .setAction(eventOptId)
                        .setLabel("review Prenotazione")
                        .build());

                //AppsFlyer
                Map<String, Object> afEventValue = new HashMap<String, Object>();
                afEventValue.put("eventId", eventOptId);

                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "viewReservation", afEventValue);
            } else {
                if (EventUtils.isUsEvent(event)) {
                    //GA
                    final String eventOptId = String.valueOf(getEvent().getEventId());

                    ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("evento")
                            .setAction(eventOptId)
                            .setLabel("review Biglietto")
                            .build());
                }

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Every dialog field this screen holds is dismissed here, so none stays attached while the
        // activity is stopped. onResume shows the confirmation dialog again if it has not been
        // marked completed.
        if (confirmationAlertDialog != null && confirmationAlertDialog.isShowing()) {
            confirmationAlertDialog.dismiss();
        }

        if (bonusCountdownAlertDialog != null && bonusCountdownAlertDialog.isShowing()) {
            bonusCountdownAlertDialog.dismiss();
        }

        if (deleteReservationAlertDialog != null && deleteReservationAlertDialog.isShowing()) {
            deleteReservationAlertDialog.dismiss();
        }

        if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {
            networkUnavailableAlertDialog.dismiss();
        }

        hideGPSDialog();

        doHidePrenotaConfirmationAlertDialog();

        doHideAccrualSpotcoinAlertDialog();

        // The client is disconnected only when connected, and it is null when GeofencingAsynTask
        // built none. Nothing shown here reconnects it on resume, since only onCreate starts the
        // geofencing task.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null event at resume finishes the screen, the same way onCreate does.
        if (getEvent() != null) {
            // The expiry check runs on every resume, so an event that expires while the screen is
            // in the background loses its cancel control on return.
            if (EventUtils.isBonusOnlyEvent(getEvent())) {
                if (ReservationDatabase.isEventNotExpired(getEvent())) {
                    showCancelReservationButton();
                } else {
                    hideCancelReservationButton();
                }

                // The code line is refreshed on each resume because the bonus can be consumed
                // after the screen was first filled, for example through
                // doActivateBonusOnClickListener.
                if (BonusHelper.hasConsumedBonus(getEvent(), getReservation())) {
                    showConfirmationCode();
                } else {
                    hideConfirmationCode();
                }

                setBonusButtonName();

                SpotlimeApp application = (SpotlimeApp) getApplication();
                Tracker mTracker = application.getGlobalTracker();
                mTracker.setScreenName("RESERVATIONDETAIL");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            if (EventUtils.isPlainEvent(getEvent())) {
                if (ReservationDatabase.isEventNotExpired(getEvent())) {
                    showCancelReservationCiVadoButton();
                } else {
                    hideCancelReservationCiVadoButton();
                }

                SpotlimeApp application = (SpotlimeApp) getApplication();
                Tracker mTracker = application.getGlobalTracker();
                mTracker.setScreenName("MYRESERVATION");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            if (EventUtils.isUsEvent(getEvent())) {
                SpotlimeApp application = (SpotlimeApp) getApplication();
                Tracker mTracker = application.getGlobalTracker();
                mTracker.setScreenName("TICKETDETAIL");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // The dialog is shown again on each resume until doMarkConfirmationAsCompleted sets
            // the flag.
            if (isConfirmation && !confirmationDialogAlreadyShown) {
                showConfirmationDialog(getEvent());
            }
        } else {
            closeSingleReservation();
        }
    }

    /**
     * These four helpers do nothing when the layout lacks the view. The image control serves
     * bonus-only events and deleteReservationCiVado serves plain events.
     */
    private void hideCancelReservationButton() {
        if (deleteReservationImage != null) {
            deleteReservationImage.setVisibility(View.GONE);
        }
    }

    private void showCancelReservationButton() {
        if (deleteReservationImage != null) {
            deleteReservationImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideCancelReservationCiVadoButton() {
        if (deleteReservationCiVado != null) {
            deleteReservationCiVado.setVisibility(View.GONE);
        }
    }

    private void showCancelReservationCiVadoButton() {
        if (deleteReservationCiVado != null) {
            deleteReservationCiVado.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any visible instance is replaced with a fresh dialog, so at most one network warning is on
     * screen. The delete, countdown, GPS, accrual and prenota dialogs follow the same
     * dismiss-then-create pattern.
     */
    public void showNetworkWarningDialog() {
        if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {
            networkUnavailableAlertDialog.dismiss();
        }
        networkUnavailableAlertDialog = DialogFactory.createSplashDialog(this, this);
        networkUnavailableAlertDialog.show();
    }

    private void showDeleteReservationDialog() {
        if (deleteReservationAlertDialog != null && deleteReservationAlertDialog.isShowing()) {
            deleteReservationAlertDialog.dismiss();
        }
        deleteReservationAlertDialog = DialogFactory.createDeleteReservationDialog(this, this);
        deleteReservationAlertDialog.show();
    }

    /**
     * This is the DeleteReservationListener callback. The location is read at this moment and
     * passed to the cancel request, which is built in the background.
     */
    @Override
    public void doLaunchDeleteReservationTask() {
        final Location location = getLocation();

        new DeleteReservationTask(this, getEvent(), getReservation(), location).execute();
    }

    @Override
    public void fillConfirmationBox() {
    }

    /**
     * Hidden on this screen; fillPriceBoxReservation and fillPriceBoxVt decide which of the
     * reservation and VT price boxes appears.
     */
    @Override
    protected void fillPriceBoxDetails() {
        if (detailsPriceBoxView != null) {
            detailsPriceBoxView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillPriceBoxReservation() {
        final Event event = getEvent();
        final Reservation reservation = getReservation();
        String seatNotes = null;

        // When either the event or the reservation is missing, nothing is touched and the layout
        // keeps its defaults.
        if (event == null || reservation == null) {
            return;
        }

        // Bonus-only and plain events share the reservation box and US events use the VT ticket
        // box. Any other kind of event shows the reservation box with both price lines hidden.
        if (EventUtils.isBonusOnlyEvent(event) || EventUtils.isPlainEvent(event)) {
            reservationPriceBoxView.setVisibility(View.VISIBLE);
            vtPriceBoxView.setVisibility(View.GONE);

            //label if event has details
            if (seatNotesReservationTextView != null) {
                if (EventUtils.hasSeatNotes(event)) {
                    seatNotesReservationDividerView.setVisibility(View.VISIBLE);
                    seatNotesReservationTextView.setVisibility(View.VISIBLE);
                    seatNotesReservationTextView.setText(event.getSeats().getNotes());
                } else {
                    seatNotesReservationDividerView.setVisibility(View.GONE);
                    seatNotesReservationTextView.setVisibility(View.GONE);
                }
            }

            //Description bonus
            if (EventUtils.isBonusOnlyEvent(getEvent())) {
                if (bonusDescriptionReservationTextView != null && reservation.getAssignedBonuses() != null) {
                    // The bonus description is HTML, so it is rendered through Html.fromHtml. With
                    // no assigned bonus the text is left as it was.
                    bonusDescriptionReservationTextView.setText(Html.fromHtml(reservation.getAssignedBonuses().getDescription()));
                }
            } else {
                bonusDescriptionReservationTextView.setVisibility(View.GONE);
            }

            if (priceReservationTextView != null) {
                // With no printable price, the price line and the seat-notes divider are both
                // hidden, overriding the divider visibility set for seat notes just above.
                if (event.printPrice() != null) {
                    priceReservationTextView.setText(event.printPrice());
                } else {
                    priceReservationTextView.setVisibility(View.GONE);
                    seatNotesReservationDividerView.setVisibility(View.GONE);
                }
            }

            if (originalPriceReservationTextView != null) {
                // The original price appears struck through only when it is not free. OR-ing the
                // flag keeps any paint flags already set on the view.
                if (EventUtils.hasNonFreeOriginalPrice(event)) {
                    originalPriceReservationTextView.setVisibility(View.VISIBLE);
                    originalPriceReservationTextView.setText(EventUtils.formatPrice(event.getSeats().getOriginalPrice()));
                    originalPriceReservationTextView.setPaintFlags(originalPriceReservationTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    originalPriceReservationTextView.setVisibility(View.GONE);
                }
            }

            //Bonus confirmation code
            if (EventUtils.isBonusOnlyEvent(event)) {
                // Until the bonus is consumed, the code line shows a placeholder label instead of
                // the hex reservation code.
                if (reservationCodePriceBoxTextView != null && getEvent() != null && getReservation() != null) {
                    if (BonusHelper.hasConsumedBonus(getEvent(), getReservation())) {
                        showConfirmationCode();
                    } else {
                        hideConfirmationCode();
                    }
                }

                if (reservationNumberPriceBoxTextView != null && getReservation() != null) {
                    reservationNumberPriceBoxTextView.setText(Long.toString(getReservation().getNumberOfSeatsReserved()));
                }
            } else {
                if (bonusConfirmationCodeView != null) {
                    bonusConfirmationCodeView.setVisibility(View.GONE);
                }
            }

            //Condizione su caso prenota/ciVado sull'avviso di entrata
            if (warningReservationTextView != null) {
                boolean areStyles = false;
                String warningDate = null;

                // A non-empty arrival description on the event takes priority and is rendered as
                // HTML; otherwise a built-in label is shown as plain text. Example: a bonus-only
                // event with no arrival description and 30 spotcoins gets the prenota label
                // formatted with 30, while a plain event gets the ci_vado label, which takes no
                // arguments.
                if (getEvent() != null && getEvent().getArrivalDescription() != null && !getEvent().getArrivalDescription().isEmpty()) {
                    warningDate = getEvent().getArrivalDescription();
                    areStyles = true;
                } else {

                    if (EventUtils.isBonusOnlyEvent(event)) {
                        warningDate = String.format(getResources().getString(R.string.tv_price_box_reservation_warning_label_prenota), event.getSpotcoins());
                    } else if (EventUtils.isPlainEvent(event)) {
                        warningDate = getResources().getString(R.string.tv_price_box_reservation_warning_label_ci_vado);
                    }
                }

                // The warning is hidden only when the chosen text is null or empty. When the
                // warning shows, the divider is set INVISIBLE rather than VISIBLE, so it keeps its
                // space without being drawn.
                if (warningDate == null || warningDate.isEmpty()) {
                    warningReservationDividerView.setVisibility(View.GONE);
                    warningReservationTextView.setVisibility(View.GONE);
                } else {
                    warningReservationDividerView.setVisibility(View.INVISIBLE);
                    warningReservationTextView.setVisibility(View.VISIBLE);

                    if (areStyles) {
                        warningReservationTextView.setText(Html.fromHtml(warningDate));
                    } else {
                        warningReservationTextView.setText(warningDate);
                    }
                }
            }
        } else if (EventUtils.isUsEvent(getEvent())) {
            reservationPriceBoxView.setVisibility(View.GONE);
            vtPriceBoxView.setVisibility(View.VISIBLE);

            // The ticket box is filled only when the reservation has a transaction amount;
            // otherwise its views keep their earlier content.
            if (reservation.getTransactionAmount() != null) {
                final Price transactionAmount = reservation.getTransactionAmount();
                // Holds the number of seats reserved as text, so 2 seats give "2". It fills both
                // confirmationNumberTicketView and ticketPriceTicketView.
                final String price = Long.toString(reservation.getNumberOfSeatsReserved());
                String reservationCode = null;
                final String subtotalPrice;
                final String discountPrice;
                final String totalPrice;

                if (confirmationNumberTicketView != null) {
                    confirmationNumberTicketView.setText(price);
                }

                // getVtCustref is used when present, and the hex reservation code otherwise. If
                // both are null, the label is left unchanged.
                if (reservation.getVtCustref() != null) {
                    reservationCode = reservation.getVtCustref();
                } else {
                    reservationCode = reservation.getHexReservationCode();
                }

                if (reservationCode != null) {
                    confirmationNumberLabelTicketView.setText(reservationCode);
                }

                subtotalPrice = UserManager.getCurrentUser(this).getLastName();
                if (event.getSeats() != null) {
                    seatNotes = event.getSeats().getNotes();
                }

                discountPrice = seatNotes;
                // The total line shows the transaction amount formatted by EventUtils.formatPrice.
                totalPrice = EventUtils.formatPrice(transactionAmount);

                ticketPriceTicketView.setText(price);
                subtotalPriceTicketView.setText(subtotalPrice);
                discountPriceTicketView.setText(discountPrice);
                totalPriceTicketView.setText(totalPrice);
            }
        } else {
            // Events of none of the three kinds keep the reservation box but without price lines,
            // and the VT and details boxes are hidden.
            reservationPriceBoxView.setVisibility(View.VISIBLE);

            originalPriceReservationTextView.setVisibility(View.GONE);
            priceReservationTextView.setVisibility(View.GONE);

            vtPriceBoxView.setVisibility(View.GONE);
            detailsPriceBoxView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillPriceBoxVt() {
        // The VT box appears only for a US event that has a reservation; every other case hides
        // it.
        if (getEvent() != null && getReservation() != null & EventUtils.isUsEvent(getEvent())) {
            if (vtPriceBoxView != null) {
                vtPriceBoxView.setVisibility(View.VISIBLE);
            }
        } else {
            if (vtPriceBoxView != null) {
                vtPriceBoxView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * doAccrualSpotcoin calls this right after activation, so the hex code is on screen before
     * BonusActivity opens.
     */
    private void showConfirmationCode() {
        if (reservationCodePriceBoxTextView != null && getReservation() != null) {
            reservationCodePriceBoxTextView.setText(getReservation().getHexReservationCode());
        }
    }

    /**
     * Puts a placeholder label in place of the code, so the real code is hidden while the bonus is
     * unconsumed. It does nothing without a reservation.
     */
    private void hideConfirmationCode() {
        if (reservationCodePriceBoxTextView != null && getReservation() != null) {
            final String code = getResources().getString(R.string.tv_bonus_confirmation_code_left_text_label);
            reservationCodePriceBoxTextView.setText(code);
        }
    }

    @Override
    protected void fillSubmitButton() {
        // Everything starts hidden, and only the controls for the event's kind are turned back on.
        // With no event or no reservation, neither the submit button nor the bonus button appears.
        if (submitButton != null) {
            submitButton.setVisibility(View.GONE);
        }

        if (activateBonusButton != null) {
            activateBonusButton.setVisibility(View.GONE);
            deleteReservationImage.setVisibility(View.GONE);
        }

        if( getEvent() != null && getReservation() != null ) {
            // Bonus-only events get the bonus button, the delete image and fakeButton. The
            // button's label and color come from setBonusButtonName.
            if (EventUtils.isBonusOnlyEvent(getEvent())) {
                if (activateBonusButton != null) {
                    activateBonusButton.setVisibility(View.VISIBLE);
                    deleteReservationImage.setVisibility(View.VISIBLE);
                    fakeButton.setVisibility(View.VISIBLE);
                    setBonusButtonName();
                    activateBonusButton.setOnClickListener(new ActivateBonusOnClickListener());
                }
            } else if (EventUtils.isPlainEvent(getEvent())) {
                // Plain events use deleteReservationCiVado instead of the delete image, with the
                // same throttled delete listener.
                activateBonusButton.setVisibility(View.GONE);
                deleteReservationImage.setVisibility(View.GONE);
                fakeButton.setVisibility(View.GONE);
                deleteReservationCiVado.setVisibility(View.VISIBLE);
                deleteReservationCiVado.setOnClickListener(new DeleteReservationOnClickListener());
            } else if (EventUtils.isUsEvent(getEvent())) {
                activateBonusButton.setVisibility(View.GONE);
                deleteReservationImage.setVisibility(View.GONE);
                fakeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both listeners act only when the inherited elapsed-time check passes. They record the click
     * time before acting, so a quick second tap inside the throttle window is ignored.
     */
    private class DeleteReservationOnClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View v) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                doDeleteReservationOnClickListener();
            }
        }
    }

    private class ActivateBonusOnClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View v) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                doActivateBonusOnClickListener();
            }
        }
    }

    /**
     * The label and color follow the bonus state. An expired bonus shows bonus_utilizzato_label if
     * consumed and bonus_scaduto_label if not, both in the disabled color. An available but killed
     * bonus shows bonus_utilizzato_label, disabled. Any other available bonus shows
     * vedi_bonus_label if consumed and ottieni_bonus_label if not, enabled. A bonus that is not
     * yet available shows ottieni_bonus_label enabled, and tapping it opens the countdown dialog.
     */
    private void setBonusButtonName() {

        final String expiredBonus = getResources().getString(R.string.bonus_scaduto_label);
        final String activatedBonus = getResources().getString(R.string.bonus_utilizzato_label);
        final String activateBonus = getResources().getString(R.string.vedi_bonus_label);
        final String nonActivateBonus = getResources().getString(R.string.ottieni_bonus_label);

        if (activateBonusButton != null) {

            if (EventUtils.isBonusExpired(getEvent())) {
                //Click non abilitato
                if (BonusHelper.hasConsumedBonus(getEvent(), getReservation())) {
                    activateBonusButton.setText(activatedBonus);
                } else {
                    activateBonusButton.setText(expiredBonus);
                }
                activateBonusButton.setBackgroundColor(getResources().getColor(R.color.bonus_disable_color));

            } else if (EventUtils.isBonusAvailable(getEvent())) {
                if (BonusHelper.isBonusKilled(getEvent(), getReservation(), this)) {
                    //Click non abilitato bonus attivo
                    activateBonusButton.setText(activatedBonus);
                    activateBonusButton.setBackgroundColor(getResources().getColor(R.color.bonus_disable_color));
                } else {
                    if (BonusHelper.hasConsumedBonus(getEvent(), getReservation())) {
                        activateBonusButton.setText(activateBonus);
                    } else {
                        activateBonusButton.setText(nonActivateBonus);
                    }
                    activateBonusButton.setBackgroundColor(getResources().getColor(R.color.bonus_enable_color));
                }
            } else {
                activateBonusButton.setBackgroundColor(getResources().getColor(R.color.bonus_enable_color));
                activateBonusButton.setText(nonActivateBonus);
            }
        }
    }

    /**
     * Shown when the bonus is neither expired nor available yet. It is built from the event alone,
     * so it needs no reservation.
     */
    private void launchBonusCountdownFragment() {
        if (bonusCountdownAlertDialog != null && bonusCountdownAlertDialog.isShowing()) {
            bonusCountdownAlertDialog.dismiss();
        }
        bonusCountdownAlertDialog = DialogFactory.createBonusCountdownDialog(getEvent(), this);
        bonusCountdownAlertDialog.show();
    }

    /**
     * The first-time flag is true only from doAccrualSpotcoin, right after an activation, and
     * false when the bonus was already consumed. The location read at this moment travels to
     * BonusActivity as an extra.
     */
    private void launchBonusActivity(boolean isFirstActivate) {
        final Location location = getLocation();
        final Intent bonusIntent = new Intent(this, BonusActivity.class);

        bonusIntent.putExtra("GEOPOSITION_LOCATION", location);
        bonusIntent.putExtra("FIRST_TIME_BONUS_FRAGMENT", isFirstActivate);

        startActivity(bonusIntent);
    }

    private void closeSingleReservation() {
        finish();
    }

    //Settaggio nel BD che il bonus è stato consumato.
    private void markBonusAsConsumed(Event event, Reservation reservation) {

        // Nothing is recorded without a reservation or an assigned bonus. The in-memory bonus
        // carries the ISO 8601 consumed timestamp at once, while the database write happens later
        // on a background thread.
        if (reservation != null && reservation.getAssignedBonuses() != null) {

            final String consumed = DateTimeUtilities.getCurrentTimestampIso8601();
            final Bonus bonus = reservation.getAssignedBonuses();
            bonus.setConsumed(consumed);

            new UpdateDBAsynTask(bonus, consumed, this).execute();
        }
    }

    /**
     * Writes the consumed timestamp to the local database off the main thread. The OrmLite helper
     * is obtained and released within the same call, so each getHelper is paired with a
     * releaseHelper. Nothing is done without a context or a bonus.
     */
    private class UpdateDBAsynTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final Bonus bonus;
        private final String consumed;

        UpdateDBAsynTask(Bonus bonus, String consumed, Context context) {
            this.context = context;
            this.bonus = bonus;
            this.consumed = consumed;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final Boolean isRemoved = null;
            if (context != null && bonus != null) {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                databaseHelper.updateBonusAsConsumed(bonus, consumed);
                OpenHelperManager.releaseHelper();
            }

            return isRemoved;
        }
    }

    /**
     * Cancels the reservation on the server, then removes it locally. Network, content and
     * response errors are reported through doNotifyError, while a NullResponseErrorException is
     * only printed. onPostExecute does the local removal only when isError() is false.
     */
    private class DeleteReservationTask extends ErrorHandlingAsyncTask<Void, Void, String> {
        private final Location location;
        private final Event event;
        private final Reservation reservation;
        private ReservedEvent reservedEvent;
        private final Context context;

        public DeleteReservationTask(Context context, Event event, Reservation reservation, Location location) {
            super(context);
            this.location = location;
            this.event = event;
            this.reservation = reservation;
            this.reservedEvent = null;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            final String tokenId = UserManager.getTokenId(getContext());
            String response = null;

            NetworkRequest request = null;

            // Without a reservation no request is sent and the response stays null.
            if (reservation != null) {
                // The cancel request carries the user's token, the reservation id and the location
                // captured when the task was created.
                request = ApiRequestFactory.cancelReservationRequest(tokenId, reservation.getReservationId(), location);

                try {
                    response = HttpRequestSender.sendRequest(request, getContext());
                } catch (GenericNetworkException | MalformedContentException | ResponseErrorException e) {
                    doNotifyError(e);
                    e.printStackTrace();
                } catch (NullResponseErrorException e) {
                    e.printStackTrace();
                }
            }

            if (reservation != null) {
                // The local reserved event is looked up here, off the main thread, whatever the
                // outcome of the request, so that it is ready for removal in onPostExecute.
                reservedEvent = ReservationDatabase.getReservedEvent2(reservation.getReservationId(), context);
            }

            return response;
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            super.onPostExecute(jsonResult);

            // Only when no error was reported: the local reservation is removed, an
            // EmptyEventThree is posted for other subscribers, and the screen is finished.
            if (!isError()) {
                ReservationDatabase.removeReservation(reservedEvent, getContext());

                notifyDeleteReservation();

                getActivityReference().finish();
            }
        }
    }

    /**
     * This is the ConfirmationCompletionListener callback. Once it runs, onResume stops showing
     * the confirmation dialog.
     */
    @Override
    public void doMarkConfirmationAsCompleted() {
        confirmationDialogAlreadyShown = true;
    }

    @Override
    protected void fillSpotcoinBox() {
        if (getEvent() != null) {

            // Hidden for plain events and for events worth zero spotcoins. A US event with a
            // reservation shows the per-event amount times the seats reserved, so 20 spotcoins and
            // 3 seats give 60. Other events, and US events without a reservation, show the event's
            // amount as it is.
            if (EventUtils.isPlainEvent(getEvent()) || getEvent().getSpotcoins() == 0) {
                spotcoinBoxView.setVisibility(View.GONE);
            } else {

                final Event event = getEvent();

                String value;
                long spotcoins = event.getSpotcoins();
                long finalSpotcoins;

                if (EventUtils.isUsEvent(event) && getReservation() != null) {
                    finalSpotcoins = spotcoins * getReservation().getNumberOfSeatsReserved();
                } else {
                    finalSpotcoins = spotcoins;
                }

                spotcoinBoxView.setVisibility(View.VISIBLE);

                value = Long.toString(finalSpotcoins);
                spotcoinNumberTextView.setText(value);
            }

        } else {
            spotcoinBoxView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when both the GPS and the network location providers are disabled; a
     * missing current fix still counts as available.
     */
    private boolean isLocationAvailable() {
        boolean isAvailable = true;

        if (!LocationUtilities.isGpsEnabled(this) && !LocationUtilities.isNetworkEnabled(this)) {
            isAvailable = false;
        } else if (getLocation() == null) {
            //TODO: posizione errata
        }

        return isAvailable;
    }

    /**
     * Passing this screen as the launcher lets the dialog call back doLaunchLocationSettings.
     */
    private void showGPSDialog() {
        if (enableGPSErrorAlertDialog != null && enableGPSErrorAlertDialog.isShowing()) {
            enableGPSErrorAlertDialog.dismiss();
        }
        enableGPSErrorAlertDialog = DialogFactory.createGpsEnableDialog(true, this, this);
        enableGPSErrorAlertDialog.show();
    }

    private void hideGPSDialog() {
        if (enableGPSErrorAlertDialog != null && enableGPSErrorAlertDialog.isShowing()) {
            enableGPSErrorAlertDialog.dismiss();
        }
    }

    /**
     * Tapping an expired or killed bonus does nothing, and an already consumed bonus reopens the
     * bonus screen. Otherwise location must be available: spotcoins are then credited, the bonus
     * is consumed and persisted, and the accrual dialog is shown. BonusActivity opens only when
     * that dialog calls doAccrualSpotcoin. A bonus that is not yet available logs a too-early hit
     * and shows the countdown instead.
     */
    private void doActivateBonusOnClickListener() {

        if (getEvent() != null && !EventUtils.isBonusExpired(getEvent())) {
            if (EventUtils.isBonusAvailable(getEvent())) {
                if (!BonusHelper.isBonusKilled(getEvent(), getReservation(), this)) {
                    if (BonusHelper.hasConsumedBonus(getEvent(), getReservation())) {
                        launchBonusActivity(false);
                    } else {

                        // Activation is blocked when no location provider is enabled; the GPS
                        // dialog offers the system location settings instead.
                        if (!isLocationAvailable()) {
                            showGPSDialog();
                        } else {

                            String spotcoins = "";
                            long partecipants = 0;
                            final String eventOptId = String.valueOf(getEvent().getEventId());

                            //GA
                            if (getReservation() != null) {
                                final Seat seat = getSeat();
                                partecipants = getReservation().getNumberOfSeatsReserved();
                                float totalSpotColim = 0.0F;
                                // The reported total is the seat price times the participants: a
                                // price amount of 2.5 with 4 seats gives "10.0". Without a
                                // reservation the total stays an empty string and participants
                                // stay 0.
                                if (seat.getPrice() != null && Float.compare(seat.getPrice().getAmount(), 0.0F) > 0) {
                                    totalSpotColim = seat.getPrice().getAmount() * partecipants;
                                } else {
                                    totalSpotColim = partecipants * Constants.Sizes.defaultRadius;
                                }
                                spotcoins = Float.toString(totalSpotColim);
                            }

                            ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("prenotazione")
                                    .setAction(eventOptId)
                                    .setLabel("Bonus Attivo")
                                    .build());

                            //AppsFlyer
                            Map<String, Object> event = new HashMap<String, Object>();
                            event.put("total", spotcoins);

                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "bonusUsed", event);

                            // After the check-in hit, spotcoins are credited, the bonus is
                            // consumed and its timestamp persisted. All of this happens before the
                            // accrual dialog is built, so getNumberOfSpotcoin runs after those
                            // updates.
                            MixpanelTracker.trackCheckIn(this, getEvent(), (int) partecipants);

                            //Aggiungi spotcoin
                            doAddSpotcoin();

                            //Remove bonus
                            doConsumeBonus(getEvent(), getReservation());

                            //Salvataggio codice Bonus e collega al DB
                            markBonusAsConsumed(getEvent(), getReservation());

                            //show spotcoin accrual dialog, the bonus activity is launched when it is accepted
                            doShowAccrualSpotcoinAlertDialog();

                            // As on a purchase confirmation, the first-time referral flag is
                            // cleared and spotcoins are reloaded, at most once.
                            doUpdateSpotcoinReferral();
                        }
                    }
                }
            } else {
                // Reached when the bonus is neither expired nor yet available.
                final String eventOptId = String.valueOf(getEvent().getEventId());

                ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("prenotazione")
                        .setAction(eventOptId)
                        .setLabel("Troppo presto")
                        .build());

                // non puoi usare Bonus
                launchBonusCountdownFragment();
            }
        }
    }

    /**
     * Deleting needs the server, so without a connection the network warning dialog appears
     * instead of the delete confirmation.
     */
    private void doDeleteReservationOnClickListener() {
        if(ConnectivityUtils.isConnected(this)) {
            showDeleteReservationDialog();
        } else {
            showNetworkWarningDialog();
        }
    }

    /**
     * Called only to supply the amount shown in the accrual dialog. SpotcoinManager computes it
     * from the event, the reservation and the context.
     */
    private long getNumberOfSpotcoin() {
        return SpotcoinManager.calculateSpotcoinsEarned(getEvent(), getReservation(), this);
    }

    private void doAddSpotcoin() {
        SpotcoinManager.addEventSpotcoins(getEvent(), getReservation(),this, false);
    }

    /**
     * Se il referral e' ancora segnato come prima volta, lo azzera e ricarica gli spotcoin.
     */
    private void doUpdateSpotcoinReferral() {
        // The flag is cleared before the reload, so a later call, for example from a second
        // activation, does nothing.
        if (ReferralPreferences.isReferralFirstTime(this)) {
            ReferralPreferences.unmarkReferralFirstTime(this);
            doRetrieveSpotcoins();
        }
    }

    /**
     * The seat for this event and reservation; doActivateBonusOnClickListener reads its price for
     * the total hit.
     */
    private Seat getSeat() {
        return ReservationDatabase.getSeat(getEvent(), getReservation());
    }

    @Override
    public void doOnCloseErrorDialog() {

    }

    @Override
    public void doLaunchLocationSettings() {
        // Opens the system location source settings. Nothing here repeats the activation after the
        // settings screen closes.
        final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    private void doShowAccrualSpotcoinAlertDialog() {
        // The amount is computed before any old dialog is dismissed, then handed to DialogFactory
        // for the new dialog.
        final long numberOfSpotcoin = getNumberOfSpotcoin();

        if (accrualSpotcoinAlertDialog != null && accrualSpotcoinAlertDialog.isShowing()) {
            accrualSpotcoinAlertDialog.dismiss();
        }

        accrualSpotcoinAlertDialog = DialogFactory.createAccrualSpotcoinDialog(numberOfSpotcoin, this, this);
        accrualSpotcoinAlertDialog.show();
    }

    private void doHideAccrualSpotcoinAlertDialog() {
        if (accrualSpotcoinAlertDialog != null && accrualSpotcoinAlertDialog.isShowing()) {
            accrualSpotcoinAlertDialog.dismiss();
        }
    }

    /**
     * Accepting the accrual dialog reveals the hex code and opens the bonus screen as a first
     * activation.
     */
    @Override
    public void doAccrualSpotcoin() {
        // change button ui
        showConfirmationCode();

        // launch bonus activity
        launchBonusActivity(true);
    }

    private void doShowPrenotaConfirmationAlertDialog() {

        // Always builds a new dialog, while showConfirmationDialog shows an existing instance
        // again when there is one.
        if (prenotaConfirmationAlertDialog != null && prenotaConfirmationAlertDialog.isShowing()) {
            prenotaConfirmationAlertDialog.dismiss();
        }

        prenotaConfirmationAlertDialog = DialogFactory.createConfirmationDialog(getEvent(), this, this);
        prenotaConfirmationAlertDialog.show();
    }

    private void doHidePrenotaConfirmationAlertDialog() {
        if (prenotaConfirmationAlertDialog != null && prenotaConfirmationAlertDialog.isShowing()) {
            prenotaConfirmationAlertDialog.dismiss();
        }
    }

    /**
     * Bonus-only events get the prenota ConfirmationDialog and all other events get the buy
     * ConfirmationDialog2. The other field is nulled so that only the matching kind is kept. An
     * existing instance is shown again instead of being rebuilt, which is how a dialog dismissed
     * in onStop comes back on resume.
     */
    private void showConfirmationDialog(Event event) {
        if (event == null) return;

        if (EventUtils.isBonusOnlyEvent(event)) {
            confirmationAlertDialog = null;

            if (prenotaConfirmationAlertDialog != null) {
                prenotaConfirmationAlertDialog.show();
            } else {
                prenotaConfirmationAlertDialog = DialogFactory.createConfirmationDialog(getEvent(), this, this);
                prenotaConfirmationAlertDialog.show();
            }
        } else {
            prenotaConfirmationAlertDialog = null;

            if (confirmationAlertDialog != null) {
                confirmationAlertDialog.show();
            } else {
                confirmationAlertDialog = DialogFactory.createBuyConfirmationDialog(getEvent(), this, this);
                confirmationAlertDialog.show();
            }
        }
    }

    private void doSetGeofencing() {
        // The activity is passed both as the Play services callbacks and as the activity the task
        // holds weakly.
        new GeofencingAsynTask(getEvent(), this, this, this).execute();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // geofenceList was filled by GeofencingAsynTask before it called connect, so it is set
        // when this runs. The outcome of addGeofences arrives in onResult.
        if (getEvent() != null && EventUtils.hasVenueLocation(getEvent())) {
            LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(),
                    getGeofencePendingIntent()).setResultCallback(this);
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes Play services report an enter transition at once if the
        // device is already inside the region when the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }

        // Transitions are delivered to GeofenceTransitionsIntentService. With request code 0 and
        // FLAG_UPDATE_CURRENT, repeated calls yield a PendingIntent for the same intent, with its
        // extras replaced by the newest ones.
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Builds the Play services client and the venue geofence off the main thread and starts the
     * connection; the rest happens in onConnected. The activity is held through a WeakReference so
     * it can be collected while the task is pending, and if it is gone the task does nothing.
     */
    private class GeofencingAsynTask extends AsyncTask<String, Void, String> {

        private static final String LOG_TAG = "GeofencingAsynTask";
        private final WeakReference<Activity> activityWeakReference;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener;
        private final Event event;

        public GeofencingAsynTask(Event event, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, Activity activity) {
            this.event = event;
            this.connectionCallbacks = connectionCallbacks;
            this.onConnectionFailedListener = onConnectionFailedListener;
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            final Activity activity = activityWeakReference.get();

            // Events without a venue location get no client, so googleApiClient stays null and
            // onStop skips the disconnect.
            if (activity != null && event != null && EventUtils.hasVenueLocation(event)) {
                googleApiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(onConnectionFailedListener)
                        .addApi(LocationServices.API)
                        .build();

                //NOTE: set Geofencing here
                final LatLng eventLatlng = EventUtils.getEventLatLng(event);

                // Each run replaces the list with a single geofence: request id "1", a 750 m
                // circle around the venue, and an expiration of 43200000 ms, that is 12 hours
                // after it is added.
                geofenceList = new ArrayList<>();

                //Set geofencing per la prenotazione
                geofenceList.add(new Geofence.Builder()
                        .setRequestId("1")
                        .setCircularRegion(eventLatlng.latitude, eventLatlng.longitude, 750.0F)
                        .setExpirationDuration(43200000L)
                        .setTransitionTypes(3)
                        .build());

                // connect returns at once. onConnected is called later on this activity once the
                // client connects, and onConnectionFailed is called if it cannot.
                googleApiClient.connect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    @Override
    public void onResult(Status status) {
        // The status of addGeofences arrives here; neither success nor failure changes this
        // screen.
        if (status.isSuccess()) {
        }
    }

    private void notifyDeleteReservation() {
        // Posts an EmptyEventThree through the base screen's eventBus so that other subscribers
        // learn of the deletion; nothing is posted when there is no bus.
        if (eventBus != null) {
            EmptyEventThree event = new EmptyEventThree();
            eventBus.post(event);
        }
    }
}
