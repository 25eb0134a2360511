/*
 * Declares one no-argument callback, doAccrualSpotcoin, for an implementer to run.
 */
package com.renvilia.spotlime.dialog;

public interface AccrualListener
{
    void doAccrualSpotcoin();
}
