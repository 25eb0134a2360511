/*
 * Replaces the picker's text typeface with a medium brand font loaded through FontCache when the
 * view is built. The typeface is set after the superclass has drawn, so it sits on textPaint for
 * each later draw pass.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renvilia.spotlime.utils.FontCache;

public class CustomHorizontalPicker extends HorizontalPicker {

    private Typeface mediumFont;
    private Typeface regularFont;

    public CustomHorizontalPicker(Context ctx, AttributeSet a, int defStyle) {
        super(ctx, a, defStyle);
        setDefaultFonts(ctx);
    }

    /**
     * Calls the superclass unchanged.
     */
    @Override
    protected int computePosition(int position) {
        return super.computePosition(position);
    }

    public CustomHorizontalPicker(Context ctx, AttributeSet a) {
        super(ctx, a);
        setDefaultFonts(ctx);
    }

    public CustomHorizontalPicker(Context ctx) {
        super(ctx);
        setDefaultFonts(ctx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTypeface(mediumFont);
    }

    /**
     * Each constructor calls this, and the fonts are looked up by asset path. A null context
     * leaves both typefaces null, so onDraw then sets a null typeface on the paint.
     */
    private void setDefaultFonts(Context context) {
        if (context != null) {
            mediumFont = FontCache.get("font/BrandonGrotesque-Medium.ttf", context);
            regularFont = FontCache.get("font/BrandonGrotesque-Regular.ttf", context);
        } else {
            mediumFont = null;
            regularFont = null;
        }
    }

}
