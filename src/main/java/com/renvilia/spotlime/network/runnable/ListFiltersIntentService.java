/*
 * Fetches the filter list from the back end on the IntentService worker thread, stores it locally
 * and reports the outcome on the default EventBus. onHandleIntent reads an optional location extra
 * and builds a request from the stored token, the selected locality and fixed search parameters.
 * It sends the request synchronously and parses the response. postFiltersLoaded posts
 * EmptyEventSeven after a successful save, and postFiltersFailed posts EmptyEventSix on each
 * failure path.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.EmptyEventSeven;
import com.renvilia.spotlime.events.EmptyEventSix;
import com.renvilia.spotlime.manager.FilterManager;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.SearchParameters;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

//TODO javadoc
public class ListFiltersIntentService extends IntentService {

    public ListFiltersIntentService() {
        super("ListFiltersIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String responseContent = null;

        if(intent != null) {
            Bundle extras = intent.getExtras();
            //Get the geographical information
            Location location = null;
            // The location stays null unless the extras exist, are non-empty and hold
            // GEOPOSITION_LOCATION; a null location is still passed to the request factory.
            if(extras == null || extras.isEmpty() || !intent.hasExtra("GEOPOSITION_LOCATION")) {
                //nutei l'intent senza la geoposizione
            } else {
                //recupero e uso come richiesto la geoposizione inclusa nell'intent stesso
                location = extras.getParcelable("GEOPOSITION_LOCATION");
            }

            //costruisco i parametri di ricerca
            SearchParameters searching = new SearchParameters(true,true,null);

            //costruisco la richiesta
            final NetworkRequest request = ApiRequestFactory.listFiltersRequest(UserManager.getTokenId(this),searching,LocalityManager.getSelectedLocality(this),location);

            //mando la richiesta
            try {
                // If this throws, the failure is posted in the catch and the method returns.
                responseContent = HttpRequestSender.sendRequest(request, this);
            } catch (GenResponseErrorException | GenericNetworkException | NullResponseErrorException | MalformedContentException e) {
                // After printing, the failure event is posted and the method returns, so the
                // parser never runs without a response.
                ThrowableExtension.printStackTrace(e);
                postFiltersFailed();
                return;
            }

            //controllo il risultato
            if(responseContent != null) {
                ClientFilter[] list = ResponseParser.parseFilters(responseContent);
                // A null parse result posts the failure event, and the stored filters are neither
                // deleted nor rewritten.
                if(list != null) {
                    //cancello e salvo i filtri
                    FilterManager.deleteFilters2(this);
                    // Saving follows deletion, and the success event is posted only after both
                    // calls return.
                    FilterManager.saveFilters(list, this);
                    postFiltersLoaded();
                } else {
                    postFiltersFailed();
                }
            } else {
                // TODO gestire errore
                postFiltersFailed();
            }
        }
    }


    private void postFiltersLoaded() {
        EventBus.getDefault().post(new EmptyEventSeven());
    }

    /**
     * Shared by the exception branch and both null checks, so every failure reaches listeners as
     * the same event type.
     */
    private void postFiltersFailed() {
        EventBus.getDefault().post(new EmptyEventSix());
    }

}
