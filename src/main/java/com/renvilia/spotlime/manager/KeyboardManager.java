package com.renvilia.spotlime.manager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {

    /**
     * Hides the soft keyboard shown for the focused view; a null view or context does nothing.
     */
    public static void hideKeyboard(View focused, Context context) {
        if (focused != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }
}
