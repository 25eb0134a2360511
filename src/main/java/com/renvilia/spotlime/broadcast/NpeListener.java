/*
 * Callback that NpeTrackingReceiver invokes after reporting a received broadcast.
 */
package com.renvilia.spotlime.broadcast;

public interface NpeListener {

	void doOnNPE();

}
