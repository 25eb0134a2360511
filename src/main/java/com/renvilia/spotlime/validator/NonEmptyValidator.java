/*
 * Accepts any text that is neither null nor empty; a single space passes.
 */
package com.renvilia.spotlime.validator;

import android.widget.TextView;

public class NonEmptyValidator extends TextViewValidator {

    private static final String LOG_TAG = "NonEmptyInputValidator";

    public NonEmptyValidator(TextView textView) {
        super(textView);
    }

    @Override
    public boolean validate(TextView textView, String text) {
        return text != null && !text.isEmpty();
    }
}
