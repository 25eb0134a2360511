/*
 * Accepts text only when it is longer than the given minimum.
 */
package com.renvilia.spotlime.validator;

import android.widget.TextView;

public class MinimumLengthValidator extends TextViewValidator {

    private static final String LOG_TAG = "MinimumLenghtInputValidator";
    private final int minimumLength;

    public MinimumLengthValidator(TextView textView, int minimumLength) {
        super(textView);
        this.minimumLength = minimumLength;
    }

    @Override
    public boolean validate(TextView textView, String text) {
        // The test is strictly greater: with minimumLength 3, abc fails and abcd passes.
        return text.length() > minimumLength;
    }
}
