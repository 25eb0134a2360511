/*
 * Sends a consume-bonus request for a bonus and reservation read from the intent extras, on the
 * IntentService worker thread. onHandleIntent reads the location, bonus ID and reservation ID,
 * builds the request through ApiRequestFactory with the user's token and the current timestamp,
 * and sends it with HttpRequestSender. On success the consumed-bonus total kept by BonusHelper is
 * incremented. On server, network or malformed-content errors, notifyFailure hands the request to
 * NetworkRequestStore.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.utils.DateTimeUtilities;

public class ConsumeBonusIntentService extends IntentService {
    private long bonusId = 0L;
    private long reservationId = 0L;


    public ConsumeBonusIntentService() {
        super("ConsumeBonusIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = null;
        String timestamp = null;
        Bundle bundle = intent.getExtras();
        // Each extra is optional here: a missing one leaves its variable at null or at the field's
        // current value, and the check below decides whether anything is sent.
        if (bundle != null && !bundle.isEmpty()) { // Ensures that mandatory parameters have been passed
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = bundle.getParcelable("GEOPOSITION_LOCATION");
            }
            if (intent.hasExtra("BONUS_ID_key")) {
                bonusId = bundle.getLong("BONUS_ID_key");
            }
            if (intent.hasExtra("reservationId")) {
                reservationId = bundle.getLong("reservationId");
            }
        }

        // Zero means the ID was not supplied, so both a bonus ID and a reservation ID are needed
        // before a request is built.
        if (bonusId != 0 && reservationId != 0L) {
            String tokenId = UserManager.getTokenId(this);
            timestamp = DateTimeUtilities.getCurrentTimestampIso8601();


            // A null request means nothing is sent, queued or counted.
            NetworkRequest networkRequest = ApiRequestFactory.consumeBonusRequest(tokenId, bonusId, reservationId, timestamp, location);
            if (networkRequest != null) {
                try {
                    String response = HttpRequestSender.sendRequest(networkRequest, this);
                    // Reached only when sendRequest returns without throwing; the response body
                    // itself is not inspected.
                    BonusHelper.incrementTotalBonusConsumed(this);
                } catch (GenResponseErrorException e) {
                    notifyFailure(networkRequest, e);
                    e.printStackTrace();
                }catch (NullResponseErrorException e) {} catch (GenericNetworkException e) {
                    notifyFailure(networkRequest, e);
                    e.printStackTrace();
                } catch (MalformedContentException e) {
                    notifyFailure(networkRequest, e);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The exception is not used; the only effect is queueing the request in NetworkRequestStore.
     */
    private void notifyFailure(NetworkRequest networkRequest, Exception e) {
        NetworkRequestStore.queueRequest(networkRequest, this);
    }


}
