// Stand-in for Facebook FacebookOperationCanceledException.
package com.facebook;

/**
 * Only the message constructor exists here, unlike the SDK's class, which has others.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
