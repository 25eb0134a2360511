package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.HttpRequestSender;

import java.util.List;

/**
 * Intent Service in charge of iterating queued network requests starting from a list retrieved locally.
 */

public class PendingRequestIntentService extends IntentService {

    public PendingRequestIntentService() {
        super("PendingRequestIntentService");
    }

    /**
     * Makes one attempt per pending request. Each request is then either deleted or queued again,
     * so failed ones remain for a later run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //manager is a static class: no need to check instance
        List<NetworkRequest> list = NetworkRequestStore.getPendingRequests(this);

        boolean requestSuccessful;
        if(list != null) {
            NetworkRequest request;
            // The count is read once, before any delete or re-queue in the loop.
            final int requestCount = list.size();
            if(requestCount>0) {
                for(int i = 0; i < requestCount; i++) {
                    request = list.get(i);

                    //send synchronously the request
                    try {
                        // A failing request does not stop the loop; every request gets its own
                        // attempt.
                        HttpRequestSender.sendRequest(request, this);

                        //if OK, then remove the request from local storage
                        requestSuccessful = true;
                    } catch (GenResponseErrorException  | MalformedContentException | GenericNetworkException e) {
                        ThrowableExtension.printStackTrace(e);
                        requestSuccessful = false;
                    } catch (NullResponseErrorException e) {
                        // A request that declares a null response correct is treated as a success
                        // and deleted.
                        if(!request.isNullResponseCorrect()) {
                            ThrowableExtension.printStackTrace(e);
                            requestSuccessful = false;
                        } else {
                            //mark request as successful, will be deleted
                            requestSuccessful = true;
                        }
                    }
                    updatePendingRequest(request, requestSuccessful);
                }
            }
        }
    }

    private void updatePendingRequest(NetworkRequest request, boolean requestSuccessful) {
        if(requestSuccessful) {
            //remove request from the local queue
            NetworkRequestStore.deleteRequest(request, this);
        } else {
            //keep unsuccessful request in the local queue
            NetworkRequestStore.queueRequest(request, this);
        }
    }

}
