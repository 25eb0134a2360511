/*
 * Base for validators attached to a TextView as a TextWatcher; subclasses supply only validate.
 */
package com.renvilia.spotlime.validator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class TextViewValidator implements TextWatcher {

    private final TextView textView;

    public TextViewValidator(TextView textView) {
        this.textView = textView;
    }

    public abstract boolean validate(TextView textView, String text);

    /**
     * Reads the view's full current text instead of s and runs validate after every change.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        String text = textView.getText().toString();
        validate(textView, text);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
