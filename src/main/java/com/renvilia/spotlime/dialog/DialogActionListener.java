/*
 * A dialog uses this pair of callbacks to report whether the user accepted or declined it.
 */
package com.renvilia.spotlime.dialog;

public interface DialogActionListener
{
    void onAccept();
    void onDecline();
}
