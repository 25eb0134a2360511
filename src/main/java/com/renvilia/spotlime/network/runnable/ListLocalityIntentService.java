/*
 * Downloads the localities available to the current user, hands them to LocalityManager and
 * announces a LocalityRetrievedEvent that tells listeners whether locality selection is needed.
 * The request carries the stored token and an optional location extra. Three flags are read around
 * the replacement and decide the redirect. When the stored set is not multiple, the service tries
 * to select the single locality itself instead. The four caught exceptions are only printed, and
 * no event is posted in those cases.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.LocalityRetrievedEvent;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ListLocalityIntentService extends IntentService {

    public ListLocalityIntentService() {
        super("ListLocalityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String responseContent = null;

        if(intent != null) {
            Bundle extras = intent.getExtras();
            //Get the geographical information
            Location location = null;
            // The location stays null unless the extras exist, are non-empty and hold
            // GEOPOSITION_LOCATION.
            if(extras == null || extras.isEmpty() || !intent.hasExtra("GEOPOSITION_LOCATION")) {
                //nutei l'intent senza la geoposizione
            } else {
                location = extras.getParcelable("GEOPOSITION_LOCATION");
            }

            NetworkRequest request = ApiRequestFactory.listLocalitiesRequest(UserManager.getTokenId(this),location);
            Locality[] array;
            try {
                responseContent = HttpRequestSender.sendRequest(request, this);
                array = ResponseParser.parseLocalities(responseContent);
                // Read before replaceLocalities, so it describes the state from before this
                // download.
                boolean localitySaved = LocalityManager.hasSavedLocality(this);
                boolean localityReplaced = LocalityManager.replaceLocalities(array,this);
                // Read after the replacement, so it reflects the newly stored set.
                boolean multipleLocalities = LocalityManager.hasMultipleLocalities(this);
                boolean redirectionToLocalitySelectionNeeded = false;

                if (multipleLocalities) {
                    // With several localities, a redirect is needed when the set was replaced or
                    // nothing was saved. For example, saved=true and replaced=false gives false,
                    // while saved=false gives true whatever replaced is.
                    redirectionToLocalitySelectionNeeded = localityReplaced||!localitySaved;
                } else {
                    //preselect single locality
                    preselectSingleLocality();
                }

                // Also reached from the single-locality branch, where shouldRedirect keeps its
                // initial false.
                postLocalityState(localitySaved, localityReplaced,multipleLocalities, redirectionToLocalitySelectionNeeded);

            } catch (GenericNetworkException e) {
                //TODO gestisci errore
                ThrowableExtension.printStackTrace(e);
            } catch (MalformedContentException e) {
                //TODO gestisci errore
                ThrowableExtension.printStackTrace(e);
            } catch (ResponseErrorException e) {
                //TODO gestisci errore
                ThrowableExtension.printStackTrace(e);
            } catch (NullResponseErrorException e) {
                //TODO gestisci errore
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void preselectSingleLocality(){
        List<Locality> list = LocalityManager.getAllLocalities(this);

        // Only a list of exactly one entry is preselected. A null or empty list, which can also
        // reach this branch, leaves the selection unchanged.
        if(list!=null && list.size()>0){
            if(list.size() == 1){
                //one element present - preselect it
                LocalityManager.saveSelectedLocality(list.get(0),this);
            }
        }
    }
    private void postLocalityState(boolean saved, boolean replaced, boolean multiple, boolean shouldRedirect){
        EventBus bus = EventBus.getDefault();
        if (bus != null) {
            bus.post(new LocalityRetrievedEvent(saved, replaced, multiple, shouldRedirect));
        }
    }
}
