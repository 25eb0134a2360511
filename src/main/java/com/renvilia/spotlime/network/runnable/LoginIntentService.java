package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

/**
 * Intent Service in charge of consuming the login service from the back end by means of network requests.
 * The class is a standard IntentService. To request the service, one has to provide an Intent
 * through the startService() method, providing the necessary parameters as Extras values.
 *
 */

public class LoginIntentService extends IntentService {

    public LoginIntentService() {
        super("LoginIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String responseContent = null;
        String responseReservations = null;
        String responseSpotcoins = null;

        //Get the geographical information
        final Location location;
        // The intent is read without a null check, so it must be non-null here.
        Bundle extras = intent.getExtras();
        if(extras == null || extras.isEmpty() || !intent.hasExtra("GEOPOSITION_LOCATION")) {
            //nutei l'intent senza la geoposizione
            location = null;
        } else {
            //recupero e uso come richiesto la geoposizione inclusa nell'intent stesso
            location = extras.getParcelable("GEOPOSITION_LOCATION");
        }

        //costruisco la richiesta
        final NetworkRequest request = buildLoginRequest();

        // This outer try covers all three requests. A network, content or response error on any of
        // them skips every later step, including saving the user.
        try {
            //mando la richiesta di login
            try {
                // A null response is caught here and turns into null content, so nothing after the
                // login request runs.
                responseContent = HttpRequestSender.sendRequest(request, this);
            } catch (NullResponseErrorException e) {
                ThrowableExtension.printStackTrace(e);
                responseContent = null;
            }

            //controllo il risultato
            if(responseContent != null) {
                //verifico se l'utente non è loggato e se il TokenId è mutato
                User user = ResponseParser.parseUser(responseContent);
                // The follow-up requests run only when no user is logged in and the server
                // returned a different token id.
                if(!UserManager.isLogged(this)) {
                    //controllo che il TokenId sia cambiato e scateno la rilettura SOLO in quel caso
                    if(UserManager.isTokenChanged(this, user.getTokenId())) {
                        //faccio le altre due richieste SINCRONAMENTE all'interno della
                        //stessa sessione di esecuzione thread del processo di LoginIntentService
                        // 1 - reservations
                        final NetworkRequest reservations = ApiRequestFactory.retrieveReservationsRequest(user.getTokenId(),location);
                        //mando la richiesta dei reservations
                        try {
                            // A null response leaves responseReservations null, so the stored
                            // reservations stay as they were.
                            responseReservations = HttpRequestSender.sendRequest(reservations, this);
                        } catch (NullResponseErrorException e) {
                        }
                        if(responseReservations != null) {
                            //alcuni eventi trovati
                            ReservationDatabase.replaceReservedEvents(ResponseParser.parseReservedEvents(responseReservations), this);
                        }

                        // 2 - spotcoins
                        final NetworkRequest spotcoins = ApiRequestFactory.retrieveUserSpotcoinsAccrualsRequest(user.getTokenId(),location);
                        //mando la richiesta degli spotcoins
                        try {
                            responseSpotcoins = HttpRequestSender.sendRequest(spotcoins, this);
                        } catch (NullResponseErrorException e) {
                        }
                        // The user is saved only after a spotcoins response arrives. If that
                        // request yields null, reservations may already be replaced while the user
                        // stays unsaved.
                        if(responseSpotcoins != null) {
                            //riceviamo i dati dei wallet degli spotcoins e li salviamo
                            SpotcoinManager.saveAccruedSpotcoins(ResponseParser.parseSpotcointPockets(responseSpotcoins), this);

                            //salvo l'utente
                            UserManager.saveUser(responseContent, this);
                        }
                    }
                }
            }
        } catch (GenericNetworkException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (MalformedContentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ResponseErrorException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected NetworkRequest buildLoginRequest() {
        return null;
    }

}
