/*
 * Refreshes the locally stored reservations from the back end, but only when a token is stored.
 * onHandleIntent reads an optional location extra, sends the reservations request synchronously,
 * parses the response and replaces the entries in ReservationDatabase. Network, content and
 * response errors are printed and passed to onReservationFailed with the request, and a null
 * response is only printed. No event is posted on any path.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

public class ReservationsIntentService extends IntentService {
    private static final String TAG = ReservationsIntentService.class.getName();

    public ReservationsIntentService() {
        super("ReservationsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String responseContent = null;

            //prendi geolocazione
            final Location location;
            Bundle extras = intent.getExtras();
            // The location stays null unless the extras exist, are non-empty and hold
            // GEOPOSITION_LOCATION.
            if(extras == null || extras.isEmpty() || !intent.hasExtra("GEOPOSITION_LOCATION")) {
                //nutei l'intent senza la geoposizione
                location = null;
            } else {
                //recupero e uso come richiesto la geoposizione inclusa nell'intent stesso
                location = extras.getParcelable("GEOPOSITION_LOCATION");
            }

            String tokenId = UserManager.getTokenId(this);
            // Without a stored token, no request is built or sent.
            if(tokenId != null) {
                NetworkRequest request = ApiRequestFactory.retrieveReservationsRequest(tokenId, location);
                try {
                    // If sending or parsing throws, replaceReservedEvents is skipped and the
                    // stored reservations stay as they were.
                    responseContent = HttpRequestSender.sendRequest(request, this);
                    //sostituisce le reservations presenti
                    ReservationDatabase.replaceReservedEvents(ResponseParser.parseReservedEvents(responseContent), this);
                } catch (GenericNetworkException e) {
                    onReservationFailed(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (MalformedContentException e) {
                    onReservationFailed(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (ResponseErrorException e) {
                    onReservationFailed(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (NullResponseErrorException e) {
                    // Unlike the three branches above, a null response does not go through
                    // onReservationFailed.
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }
    }

    private void onReservationFailed(NetworkRequest request) {
        // *********************************
        //TODO local caching mechanism!!!
        // *********************************
    }

}
