/*
 * Field validator that checks text against Android's built-in e-mail pattern.
 */
package com.renvilia.spotlime.validator;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Accepts text that is an e-mail address.
 */
public class EmailFieldValidator extends TextViewValidator {

    public EmailFieldValidator(TextView textView) {
        super(textView);
    }

    @Override
    public boolean validate(TextView textView, String text) {
        // matches() requires the whole text to match, so surrounding spaces fail. Null text is
        // rejected before the pattern runs.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
