/*
 * Exception whose message is the request's toString, a space, then the error's toString;
 * HttpRequestSender logs it to Crashlytics but never throws it.
 */
package com.renvilia.spotlime.network.exception;

import com.renvilia.spotlime.model.JsonError;
import com.renvilia.spotlime.model.NetworkRequest;

public class GenUncatchedErrorException extends Exception {

    public GenUncatchedErrorException(NetworkRequest networkRequest, JsonError error) {
        // Both arguments must be non-null, because toString is called on each of them.
        super(
            networkRequest.toString().concat(" ").concat(error.toString())
        );
    }

}
