/*
 * Two callbacks: ConfirmChoiceDialog calls doOnConfirm on OK and doOnNotConfirm on KO.
 */
package com.renvilia.spotlime.dialog;

public interface ConfirmListener
{
    void doOnConfirm();

    void doOnNotConfirm();
}
