package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.HttpRequestSender;

/**
 * Intent Service in charge of consuming the service from the back end by means of network requests.
 * The class is a standard IntentService. To request the service, one has to provide an Intent
 * through the startService() method, providing the necessary parameters as Extras values.
 *
 */

public class NetworkRequestIntentService extends IntentService {

    public NetworkRequestIntentService() {
        super("NetworkRequestIntentService");
    }

    /**
     * Flag to determine whether the is to enqueue any failed network request.
     */
    private boolean saveFailedRequests = false;

    /**
     * Flag to determine whether null-content responses should be regarded as error conditions.
     * When false, these conditions result in simply swallowing the exception and no further action.
     */
    private boolean notifyNullResponses = false;

    /**
     * Sends the parcelled NETWORK_REQUEST and ignores the response body. Failures go to
     * reportRequestFailure by exception type.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        NetworkRequest request = null;

        // The intent is read without a null check, so it must be non-null.
        Bundle extras = intent.getExtras();
        // Without a NETWORK_REQUEST extra, request stays null and nothing is sent.
        if(extras != null && !extras.isEmpty() && intent.hasExtra("NETWORK_REQUEST")) {
            request = extras.getParcelable("NETWORK_REQUEST");
        }

        //controllo la richiesta
        if(request != null) {
            //mando la richiesta
            try {
                HttpRequestSender.sendRequest(request, this);
            } catch (GenResponseErrorException e) {
                reportRequestFailure(request, e);
                ThrowableExtension.printStackTrace(e);
            } catch (GenericNetworkException e) {
                reportRequestFailure(request, e);
                ThrowableExtension.printStackTrace(e);
            } catch (MalformedContentException e) {
                reportRequestFailure(request, e);
                ThrowableExtension.printStackTrace(e);
            } catch (NullResponseErrorException e) {
                // A null response counts as a failure only when notifyNullResponses is true.
                // Otherwise it is only passed to ThrowableExtension.printStackTrace.
                if(notifyNullResponses) {
                    reportRequestFailure(request, e);
                }
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Enqueues for subsequent resubmission any failed requests for later executions.
     * @param request the request that failed
     */
    private void reportRequestFailure(NetworkRequest request, Exception ex) {
        // saveFailedRequests starts false and nothing in this class sets it, so a request is
        // queued only if that flag changes.
        if(saveFailedRequests) {
            //memorizza tutti gli errori di rete per ri-submmissione successiva
            //indipendentemente dal tipo di eccezione generata
            NetworkRequestStore.queueRequest(request, this);
        }
    }

}
