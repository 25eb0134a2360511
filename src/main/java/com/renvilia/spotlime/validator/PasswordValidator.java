package com.renvilia.spotlime.validator;

import android.widget.TextView;

public class PasswordValidator extends TextViewValidator {
    private static final String LOG_TAG = "PasswordInputValidator";

    private static int PASSWORD_MINIMUM_LENGTH = 4;

    public PasswordValidator(TextView textView) {
        super(textView);
    }

    @Override
    public boolean validate(TextView textView, String text) {
        // Uses greater than or equal to 4, so a password needs at least 4 characters to pass.
        return text.length() >= PASSWORD_MINIMUM_LENGTH;
    }
}
