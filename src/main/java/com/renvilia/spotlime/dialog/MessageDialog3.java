/*
 * SimpleDialog subclass that only forwards the title, message and context to its parent.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class MessageDialog3 extends SimpleDialog {

    public MessageDialog3(String p_title, String p_message, Context p_context) {
        super(p_title, p_message, p_context);
    }
}
