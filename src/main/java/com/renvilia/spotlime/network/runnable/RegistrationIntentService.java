package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.EmptyMessage;
import com.renvilia.spotlime.events.NetworkErrorEvent;
import com.renvilia.spotlime.events.RegistrationMessageEvent;
import com.renvilia.spotlime.manager.LanguageManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Nonce;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

/**
 * Intent Service in charge of consuming the user registration service from the back end by means
 * of network requests. The class is a standard IntentService. To request the service, one has to
 * provide an Intent through the startService() method, providing the necessary parameters as
 * Extras values. All parameters are mandatory. If the service registers a new User successfully,
 * a RegistrationMessageEvent is posted to EventBus.
 *
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String responseContent1 = null;
        String responseContent2 = null;

        //retrieve parameters
        final Location location;
        final String firstName;
        final String lastName;
        final String email;
        final String password;
        // The intent is read without a null check, so it must be non-null.
        final Bundle extras = intent.getExtras();

        // With no extras every field is null, which leads to postRegistrationInvalid below.
        if (extras == null || extras.isEmpty()) {
            location = null;
            firstName = null;
            lastName = null;
            email = null;
            password = null;
        } else {
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                //recupero e uso come richiesto la geoposizione inclusa nell'intent stesso
                location = extras.getParcelable("GEOPOSITION_LOCATION");
            } else {
                location = null;
            }

            if (intent.hasExtra("REGISTRATION_FIRST_NAME")) {
                //recupero il nome dell'utente inclusa nell'intent stesso
                firstName = extras.getString("REGISTRATION_FIRST_NAME");
            } else {
                firstName = null;
            }

            if (intent.hasExtra("REGISTRATION_LAST_NAME")) {
                //recupero il cognome dell'utente inclusa nell'intent stesso
                lastName = extras.getString("REGISTRATION_LAST_NAME");
            } else {
                lastName = null;
            }

            if (intent.hasExtra("REGISTRATION_EMAIL")) {
                //recupero l'indirizzo Email dell'utente inclusa nell'intent stesso
                email = extras.getString("REGISTRATION_EMAIL");
            } else {
                email = null;
            }

            if (intent.hasExtra("REGISTRATION_PASSWORD")) {
                //recupero la password dell'utente inclusa nell'intent stesso
                password = extras.getString("REGISTRATION_PASSWORD");
            } else {
                password = null;
            }
        }

        User user = null;
        //recupero l'ultimo TokenId noto - se esiste
        String tokenId  = UserManager.getTokenId(this);
        // All four strings must be non-null. Empty strings pass this check, and location may be
        // null.
        if (firstName != null && lastName != null && email != null && password != null) {
            //costruisco l'oggetto User da registrare
            user = new User();
            //un utente DEVE sempre avere il proprio TokenId
            user.setTokenId(tokenId);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setPassword(password);
        }
        if(user == null) {
            // An invalid request raises EmptyMessage and sends nothing. The message carries no
            // data, so subscribers cannot tell which field was missing.
            postRegistrationInvalid(firstName, lastName, email, password);
        } else {
            //costruisco la richiesta di nonce
            final NetworkRequest nonceRequest = ApiRequestFactory.challengeRequest(location);

            //mando la richiesta di registrazione
            try {
                //richiesta nonce
                responseContent1 = HttpRequestSender.sendRequest(nonceRequest, this);
                // The steps run in order: nonce, a pause, registration, social details, save,
                // registered flag, language reset, success event.
                Nonce nonce = ResponseParser.parseNonce(responseContent1);

                // A null nonce raises the same failure event as a network or content error, and no
                // registration is sent.
                if(nonce == null) {
                    //nonce non ricevuto
                    postRegistrationFailed();
                } else {
                    //costruisco la richiesta
                    final NetworkRequest registrationRequest = ApiRequestFactory.createUserRequest(nonce, user, tokenId, location);
                    //breve ritardo prima della registrazione
                    try {
                        // 1100 ms pass between the nonce reply and the registration request. An
                        // interruption is caught and registration proceeds anyway.
                        Thread.sleep(1100);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    //mando la richiesta di registrazione
                    responseContent2 = HttpRequestSender.sendRequest(registrationRequest, this);

                    //controllo il risultato
                    user = ResponseParser.parseUser(responseContent2);
                    // A null or not-logged user raises the failure event, and nothing is saved.
                    if(user != null && user.isLogged()) {
                        //inizializza i dettagli social del nuovo user
                        final NetworkRequest initializeUserSocialDetailsRequest = ApiRequestFactory.initializeUserSocialDetailsRequest(user.getTokenId(), location);
                        // The response is ignored, but any exception here skips saving the user
                        // and the success event.
                        HttpRequestSender.sendRequest(initializeUserSocialDetailsRequest, this);

                        //salva utente come loggato prima di mandare l'evento
                        UserManager.saveUser(responseContent2, this);
                        UserManager.setLogged(true, this);

                        //reimposta la lingua per il nuovo utente
                        LanguageManager.resetLanguage(this);

                        postRegistrationSuccess(user);
                    } else {
                        postRegistrationFailed();
                    }
                }
            } catch (GenericNetworkException e) {
                // Network and content errors both raise NetworkErrorEvent(false, true, false,
                // null).
                postRegistrationFailed();
                ThrowableExtension.printStackTrace(e);
            } catch (MalformedContentException e) {
                postRegistrationFailed();
                ThrowableExtension.printStackTrace(e);
            } catch (ResponseErrorException e) {
                // A response error carries error.getError() in the event.
                postServerError(e);
                ThrowableExtension.printStackTrace(e);
            } catch (NullResponseErrorException e) {
                //un problema eccezionale che dovrà richiedere attenzione
                postRegistrationError();
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Signals the upper layers that the registration attempt failed.
     */
    private void postRegistrationFailed() {
        //TODO controllare la correttezza del nuovo approccio particolarizzato
        EventBus.getDefault().post(new NetworkErrorEvent(false, true, false, null));
    }

    private void postRegistrationError() {
        //TODO controllare la correttezza del nuovo approccio particolarizzato
        EventBus.getDefault().post(new NetworkErrorEvent(false, false, true, null));
    }

    /**
     * Signals the upper layers than the registration attepmt failed for the invalid parameters
     * provided.
     */
    private void postRegistrationInvalid(String firstName, String lastName, String email, String password) {
        EventBus.getDefault().post(new EmptyMessage());
    }

    private void postServerError(ResponseErrorException error) {
        NetworkErrorEvent event;
        // A null error raises the same event as postRegistrationFailed.
        if(error != null) {
            event = new NetworkErrorEvent(true, false, false, error.getError());
        } else {
            event = new NetworkErrorEvent(false, true, false, null);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the RegistrationMessageEvent to EventBus to notify the upper layers about a successful
     * registration attepmt.
     */
    private void postRegistrationSuccess(User user) {
        EventBus bus = EventBus.getDefault();

        // The caller has already checked isLogged, so from onHandleIntent this always raises the
        // event.
        if (user != null && user.isLogged()) {
            bus.post(new RegistrationMessageEvent());
        }
    }
}
