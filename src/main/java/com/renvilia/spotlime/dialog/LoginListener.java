/*
 * Declares one no-argument callback, launchLogin, for an implementer to run.
 */
package com.renvilia.spotlime.dialog;

public interface LoginListener
{
    void launchLogin();
}
