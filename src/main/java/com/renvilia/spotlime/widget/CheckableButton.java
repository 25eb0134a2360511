/*
 * LinearLayout made Checkable so that it can hold a checked flag, for example when used in a
 * checkable list row.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Layout that keeps a checked state.
 */
public class CheckableButton extends LinearLayout implements Checkable {

    private boolean checked = false;

    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only stores the flag. No drawable state is refreshed here, so any visual change is up to
        // the caller.
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a subclass override of setChecked also sees toggles.
        setChecked(!isChecked());
    }
}
