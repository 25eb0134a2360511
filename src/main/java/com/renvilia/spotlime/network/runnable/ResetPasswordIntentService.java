/*
 * Sends a password-reset request for the email passed in the intent, on the IntentService worker
 * thread. If the send fails, the built request is handed to NetworkRequestStore to be sent later.
 * No event is posted, and nothing happens when USER_EMAIL is absent.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;

public class ResetPasswordIntentService extends IntentService {

    public ResetPasswordIntentService() {
        super("ResetPasswordIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only by the catch branches and read once, after the try, to decide whether to queue
        // the request.
        boolean errorSending = false;

        String userEmail = null;
        Location location = null;
        Bundle b = intent.getExtras();
        // Location is optional; when it is absent the factory receives null.
        if( b != null && !b.isEmpty() ) {
            if( intent.hasExtra("GEOPOSITION_LOCATION") ) {
                location = b.getParcelable("GEOPOSITION_LOCATION");
            }
            if( intent.hasExtra("USER_EMAIL") ) {
                userEmail = b.getString("USER_EMAIL");
            }
        }

        if( userEmail != null ) {

            //send request and receive response
            NetworkRequest resetPasswordRequest = ApiRequestFactory.resetPasswordRequest( userEmail, location );
            // A null response is a success for this request (isNullResponseCorrect); only a
            // failed send sets errorSending and is queued.
            try {
                HttpRequestSender.sendRequest(resetPasswordRequest, this);
            }  catch( GenResponseErrorException e ) {
                errorSending = true;
                ThrowableExtension.printStackTrace( e );
            } catch (GenericNetworkException e) {
                errorSending = true;
                ThrowableExtension.printStackTrace( e );
            } catch (MalformedContentException e) {
                errorSending = true;
                ThrowableExtension.printStackTrace( e );
            } catch (NullResponseErrorException e) {
                ThrowableExtension.printStackTrace( e );
            }
            // The request is put in the NetworkRequestStore queue only after a failed send.
            if( errorSending ) {
                sendPasswordReset( resetPasswordRequest );
            }
        }
    }

    /**
     * Does not send anything itself; it passes the already built request and this context to
     * NetworkRequestStore.queueRequest.
     */
    private void sendPasswordReset( NetworkRequest resetPasswordRequest ){
        NetworkRequestStore.queueRequest( resetPasswordRequest, this );
    }
}
