/*
 * Routes the user from an event to either its detail screen or its confirmed reservation screen,
 * and drives the payment flow that comes back over the EventBus. The current event and reservation
 * live in static fields shared by every instance. Only their ids go into the saved instance state,
 * so after recreation the getters reload the objects from the local databases on first access.
 * Payment messages either show a confirmation dialog for paying with the stored card token or open
 * the payment page directly. Reservation and confirmation messages store the returned objects and
 * open SingleReservationActivity with confirmation requested.
 */
package com.renvilia.spotlime.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;

import com.renvilia.R;
import com.renvilia.spotlime.dialog.ActionDialog;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.PaymentDialog;
import com.renvilia.spotlime.dialog.PaymentListener;
import com.renvilia.spotlime.events.ConfirmationEventMessage;
import com.renvilia.spotlime.events.PayWithTokenEventMessage;
import com.renvilia.spotlime.events.PayWithoutTokenEventMessage;
import com.renvilia.spotlime.events.ReservationErrorEvent;
import com.renvilia.spotlime.events.ReservationMessageEvent;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.PaymentLauncher;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventActivity extends DrawerActivity
        implements PaymentListener {

    private static final String LOG_TAG = "EventActivity";

    /**
     * Holds at most one payment dialog; each show dismisses and replaces it, and
     * doHideTokenPaymentAlertDialog clears it back to null.
     */
    protected PaymentDialog tokenPaymentAlertDialog = null;

    // Transient data
    // It's a fake event
    protected static Event homeTopEvent = null;

    /**
     * The value is static, so every instance sees the same object, and it is not written to the
     * saved state, so it is lost when the process is recreated.
     */
    public static Event getHomeTopEvent() {
        return homeTopEvent;
    }

    public static void setHomeTopEvent(Event event) {
        EventActivity.homeTopEvent = event;
    }

    // It's a Singleton
    private static Event event = null;

    /**
     * Lazy reload: when the static event is null but an id was restored in onCreate, the event is
     * read from the database and cached. If no id was saved, eventId stays 0 and this returns
     * null.
     */
    public Event getEvent() {
        if ( event == null && eventId != 0 )
        {
            // Inflate a new event from database
            Event tempEvent = EventUtils.loadEventFromDb( eventId, this );
            // Set the found event as the new event mEvent.
            setEvent( tempEvent );
        }
        return event;
    }

    public void setEvent(Event event) {
        EventActivity.event = event;
    }

    /**
     * Set only from the saved state in onCreate; 0 means there is nothing to reload.
     */
    private static long eventId = 0;

    private static long reservationId = 0;

    // It's a Singleton
    private static Reservation reservation = null;

    /**
     * Same lazy pattern as getEvent, reading from ReservationDatabase by the restored
     * reservationId; returns null when that id is 0 and nothing is cached.
     */
    public Reservation getReservation() {
        if ( reservation == null && reservationId != 0 )
        {
            // Inflate a new reseervation from database
            Reservation tempReservation = ReservationDatabase.getReservation2( reservationId,this );
            // Set the found reservation as the new mEvent.
            setReservation( tempReservation );
        }
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        EventActivity.reservation = reservation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // A bundle is present only on recreation; a key that onSaveInstanceState did not write
        // reads back as 0, which turns off the lazy reload.
        if ( savedInstanceState != null )
        {
            eventId = savedInstanceState.getLong( "EVENT_ID" );
            reservationId = savedInstanceState.getLong( "RESERVATION_ID" );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // Each id is saved only when its object is set, so a null event or reservation restores as
        // id 0.
        if ( event != null )
            outState.putLong( "EVENT_ID", event.getEventId() );
        if ( reservation != null )
            outState.putLong( "RESERVATION_ID", reservation.getReservationId() );
    }

    /**
     * Class methods - launcher activities related
     */

    /**
     * Opens the event, or its reservation when the event already has one.
     */
    public void launchSingleEventActivity(Event event) {
        launchSingleEventActivity( false, true, event, null );
    }


    public void launchSingleEventActivity(Event event, ActivityOptionsCompat options) {
        launchSingleEventActivity( false, true, event, options );
    }

    /**
     * The event is cached in the static field before launching, because SingleEventActivity
     * receives no extras here and the reservation screen gets only the reservation id. A confirmed
     * reservation is cached too, and its screen is chosen instead of the event detail screen.
     */
    private void launchSingleEventActivity(boolean isConfirmationNeeded, boolean isFromListEvents, Event event, ActivityOptionsCompat options) {
        if ( event != null )
        {
            // Set the mEvent as EventActivity singleton
            setEvent( event );
            Intent intent = null;
            // Check the current mEvent for the reservation.
            if ( EventUtils.hasConfirmedReservation( event ) )
            {
                // Record the reservation
                Reservation reservation = EventUtils.getReservation( event );
                // Set the reservation as the Singleton
                setReservation( reservation );
                long reservationId = reservation.getReservationId();
                // The two flags travel as extras; the public overloads always pass false for
                // confirmation and true for coming from the event list.
                intent = new Intent( this, SingleReservationActivity.class );
                intent.putExtra( "reservationId", reservationId );
                intent.putExtra( "isConfirmationNeeded", isConfirmationNeeded );
                intent.putExtra( "IS_FROM_LIST_EVENTS", isFromListEvents );
            }
            else {
                // startActivity basic single event.
                intent = new Intent( EventActivity.this, SingleEventActivity.class );
            }
            // With options on API 21 or higher the options bundle drives the transition; otherwise
            // the default start is followed by the right-in/left-out slide.
            if ( Build.VERSION.SDK_INT >= 21 && options != null )
            {
                if ( Build.VERSION.SDK_INT >= 21 )
                    startActivity( intent, options.toBundle() );
            }
            else {
                startActivity( intent );
                overridePendingTransition( R.anim.right_in, R.anim.left_out );
            }
        }
    }


    // Event methods

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayWithTokenEventMessage event) {
        // Messages that arrive while the activity is not visible are dropped. Otherwise the
        // progress is hidden before the token dialog is shown.
        if ( event != null && isVisible() )
        {
            doHideProgress();
            doShowTokenPaymentAlertDialog( event.getEvent(), event.getReservation(), event.getVtResult(), event.getBuyInformation() );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayWithoutTokenEventMessage event) {
        if ( event != null && isVisible() )
        {
            doHideProgress();
            doPayWithoutToken( event.getEvent(), event.getReservation(), event.getVtResult(), event.getBuyInformation() );
        }
    }

    // Message not clear, just inform the user of the error network receiving a wrong data.

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReservationErrorEvent event) {
        if ( event != null && isVisible() )
        {
            String message = null;
            doHideProgress();
            // Every branch ends in the generic network message except one: a response error whose
            // JSON error carries a non-empty localized description, which is then shown as the
            // message.
            if ( event.isNullResponse() )
            {
                // Completely wrong format
                message = getResources().getString( R.string.network_generic_error_message );
            }
            else {
                if ( event.isNetworkError() )
                {
                    // Network connection problem
                    message = getResources().getString( R.string.network_generic_error_message );
                }
                else {
                    if ( event.isResponseError() )
                    {
                        // Wrong json message
                        if ( event.getJsonError() != null && event.getJsonError().getLocalizedDescription() != null && !event.getJsonError()
                                .getLocalizedDescription()
                                .isEmpty() )
                            message = event.getJsonError().getLocalizedDescription();
                        else
                            message = getResources().getString( R.string.network_generic_error_message );
                    }
                    else
                        message = getResources().getString( R.string.network_generic_error_message );
                }
            }
            doNotifyError( message );
        }
    }


    // From here, method belonging to PaymentListener interface implementation

    @Override
    public void doPayWithToken(final Event event, Reservation reservation, BuyInformation buyInformation) {
        // Does nothing unless event, reservation and buyInformation are all non-null. It then
        // builds the reservation request with the current location and runs it at once, passing
        // this activity both as context and as listener.
        if ( event != null && reservation != null && buyInformation != null )
        {
            PaymentLauncher.createReservationRequest( event, reservation, getLocation(), this, this ).execute();
        }
    }

    @Override
    public void doPayWithoutToken(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation) {
        // All four arguments must be non-null, or no payment page is opened.
        if ( event != null && reservation != null && vtResult != null && buyInformation != null )
        {
            PaymentLauncher.openPaymentPage( event, reservation, vtResult, buyInformation, this );
        }
    }

    /**
     * Alert dialog with two buttons, the reservation payment information with the token.
     */
    protected void doShowTokenPaymentAlertDialog(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation) {
        // The reservation result inside vtResult must be present, since the dialog message is
        // formatted with its concealed card token.
        if ( event != null && reservation != null && vtResult != null && vtResult.getSellaReservationResult() != null && buyInformation != null )
        {
            // The first string is the dialog title and the second is the message, with the
            // concealed token put into the format string.
            String positiveText = getResources().getString( R.string.title_dialog_pay_token );
            String negativeText = String.format( getResources().getString( R.string.dialog_pay_token_message ), vtResult.getSellaReservationResult()
                    .getCcTokenConcealed() );
            String posititeButtonText = getResources().getString( android.R.string.ok );
            String negativeButtonText = getResources().getString( android.R.string.no );
            // Dismissing a dialog that is still showing keeps two payment dialogs from being
            // stacked when messages repeat.
            if ( tokenPaymentAlertDialog != null && tokenPaymentAlertDialog.isShowing() )
                tokenPaymentAlertDialog.dismiss();
            tokenPaymentAlertDialog = new PaymentDialog( positiveText, negativeText, posititeButtonText, negativeButtonText, this, event, reservation, vtResult, buyInformation, this );
            tokenPaymentAlertDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists; afterwards the field is always null.
     */
    protected void doHideTokenPaymentAlertDialog() {
        if ( tokenPaymentAlertDialog != null && tokenPaymentAlertDialog.isShowing() )
            tokenPaymentAlertDialog.dismiss();
        tokenPaymentAlertDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReservationMessageEvent event) {
        // Same visibility gate as the payment handlers; nothing happens unless the message carries
        // both an event and a reservation.
        if ( event != null && isVisible() )
        {
            if ( event.getEvent() != null && event.getReservation() != null )
            {
                // Keep in memory event and reservation working with the activity.
                setEvent( event.getEvent() );
                setReservation( event.getReservation() );
                // Opens the reservation screen with confirmation requested, and with the same
                // slide animation used by launchSingleEventActivity.
                Intent intent = new Intent( this, SingleReservationActivity.class );
                intent.putExtra( "reservationId", event.getReservation().getReservationId() );
                intent.putExtra( "isConfirmationNeeded", true );
                startActivity( intent );
                overridePendingTransition( R.anim.right_in, R.anim.left_out );
            }
        }
    }

    @Override
    protected void doOnRightShareIconClick() {
        super.doOnRightShareIconClick();
        // Sharing needs WRITE_EXTERNAL_STORAGE. With it granted, sharePanel runs right away.
        // Without it, a dialog leading to the app details settings page is shown when the
        // permission is not permanently denied; in the other case, on API 23 or higher, a runtime
        // request with code 0 is made.
        if (getEvent() != null)
        {
            if ( !com.fastaccess.permission.base.PermissionHelper.isPermissionGranted( this,
                    Manifest.permission
                            .WRITE_EXTERNAL_STORAGE
            ) )
            {
                if ( !com.fastaccess.permission.base.PermissionHelper.isPermissionPermanentlyDenied( this,
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE
                ) )
                {
                    // The listener builds a package: URI for this app so the settings screen opens
                    // on its own details page.
                    DialogFactory.createPermissionDeniedDialog( this, new ActionDialog.OnActionListener() {
                        @Override
                        public void onClick() {
                            Intent i = new Intent();
                            i.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                            i.setData( Uri.fromParts( "package", getPackageName(), null ) );
                            startActivity( i );
                        }
                    } ).show();
                }
                else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                    requestPermissions( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0 );
            }
            else sharePanel(getEvent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Code 0 matches the request made in doOnRightShareIconClick.
        switch ( requestCode )
        {
            case 0:
                // Re-runs the whole click handler, including the super call, so the same checks
                // are evaluated again after the user answers. A permanent denial would ask again at
                // once and loop, so it ends here.
                if ( !com.fastaccess.permission.base.PermissionHelper.isPermissionPermanentlyDenied( this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
                    doOnRightShareIconClick();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmationEventMessage event) {
        // Acts like the ReservationMessageEvent handler but keeps the default transition.
        if ( event != null && isVisible() )
        {
            if ( event.getEvent() != null && event.getReservation() != null )
            {
                setEvent( event.getEvent() );
                setReservation( event.getReservation() );
                Intent intent = new Intent( this, SingleReservationActivity.class );
                intent.putExtra( "reservationId", event.getReservation().getReservationId() );
                intent.putExtra( "isConfirmationNeeded", true );
                startActivity( intent );
            }
        }
    }

    /**
     * Finishes the activity 500 ms later through a Handler on the calling thread's looper, so it
     * must be called from a thread that has one, such as the main thread.
     */
    protected void closeActivityWithDelay() {
        MyRunnable runnable = new MyRunnable( this );
        new Handler().postDelayed( runnable, 500 );
    }

    /**
     * Static nested class with only a weak reference, so the pending post does not keep a finished
     * activity in memory.
     */
    private static final class MyRunnable implements Runnable {
        private final WeakReference<Activity> weakReference;

        public MyRunnable(final Activity activity) {
            // A null activity leaves no reference, and run then does nothing.
            if ( activity != null )
                weakReference = new WeakReference<>( activity );
            else
                weakReference = null;
        }

        @Override
        public void run() {
            if ( weakReference != null )
            {
                // The activity may already have been collected, in which case nothing is finished.
                final Activity activity = weakReference.get();
                if ( activity != null )
                    activity.finish();
            }
        }
    }
}
