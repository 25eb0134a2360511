/*
 * Builds the reservation confirmation task and, once a reservation exists, records it locally and
 * opens the payment web page. openPaymentPage stores the reservation as pending and credits
 * spotcoins. It then passes event, seat, amount and merchant data to PaymentWebViewActivity as
 * intent extras.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.renvilia.spotlime.activity.PaymentWebViewActivity;
import com.renvilia.spotlime.dialog.PaymentListener;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.model.VTResult;
import com.renvilia.spotlime.network.task.ConfirmReservationTask;

public class PaymentLauncher {

    public static ConfirmReservationTask createReservationRequest(Event event, Reservation reservation, Location userLocation, PaymentListener listener, Activity activity) {
        return new ConfirmReservationTask(event, reservation, userLocation, listener, activity);
    }

    public static void openPaymentPage(Event event, Reservation reservation, VTResult result, BuyInformation buyVariables, Activity activity) {
        // A null reservation makes the call do nothing. Otherwise buyVariables, result, the
        // current user and the event's start and venue must all be non-null.
        if (reservation != null) {
            int amount = buyVariables.getQuantity();
            // Stored with pending set to true before the payment page opens.
            ReservationDatabase.addReservation(event, reservation, true, activity);
            SpotcoinManager.addEventSpotcoins(event, reservation, activity, true);

            Intent intentDebugMode = new Intent(activity, PaymentWebViewActivity.class);
            User u = UserManager.getCurrentUser(activity);

            String merchantID = result.getSellaReservationResult().getMerchandCode();
            String enc = result.getSellaReservationResult().getEncString();
            boolean saveCCAvailable = result.getSellaReservationResult().isSaveCreditCardAvailable();
            String title = event.getTitle();
            // Assumes eventStart begins with a ten-character date, one separator and a
            // five-character hour, as in the yyyy-MM-ddTHH:mm pattern. Characters 0 to 9 become
            // the date and 11 to 15 the time.
            String date = event.getEventStart().substring(0, 10);
            String hour = event.getEventStart().substring(11, 16);
            // Always prefixed with one zero: a quantity of 2 gives 02 and 12 gives 012.
            String n = "0" + amount;
            // Currency and amount are joined with no separator between them.
            String val = reservation.getTransactionAmount().getCurrency() + reservation.getTransactionAmount().getAmount();
            String mail = u.getEmail();
            String place = event.getVenue().getName();
            intentDebugMode.putExtra("EXTRA_RESERVATION_ID", reservation.getReservationId());
            intentDebugMode.putExtra("EXTRA_MERCHANT_ID", merchantID);
            intentDebugMode.putExtra("EXTRA_ENC", enc);
            intentDebugMode.putExtra("EXTRA_TITLE", title);
            intentDebugMode.putExtra("EXTRA_DATE", date);
            intentDebugMode.putExtra("EXTRA_TIME", hour);
            intentDebugMode.putExtra("EXTRA_SEATS", n);
            intentDebugMode.putExtra("EXTRA_AMOUNT", val);
            intentDebugMode.putExtra("EXTRA_MAIL", mail);
            intentDebugMode.putExtra("EXTRA_PLACE", place);
            intentDebugMode.putExtra("EXTRA_SAVE_CREDIT_CARD_AVAILABLE", saveCCAvailable);
            intentDebugMode.putExtra("EVENT_ID", event.getEventId());

            activity.startActivity(intentDebugMode);
        }
    }

}
