/*
 * Extends the url-forwarding click span with custom drawing, so a click still goes to the listener
 * while the text shows the given colour and font.
 */
package com.renvilia.spotlime.utils;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * ClickSpan drawn in the given colour (a resolved colour value) and font.
 */
public class CustomColorClickSpan extends ClickSpan {

    private final int color;
    private final Typeface font;

    public CustomColorClickSpan(String url, OnClickListener listener, int color, Typeface font) {
        super(url, listener);
        this.color = color;
        this.font = font;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent call applies the default link styling first. The colour set after it replaces
        // the link colour, the underline stays, and a null font keeps the paint's current
        // typeface.
        super.updateDrawState(ds);
        ds.setColor(color);
        if (font != null) {
            ds.setTypeface(font);
        }
    }
}
