/*
 * Copies styled text and swaps every span of a given style class for one built by a
 * caller-supplied converter, keeping each span's start, end and flags.
 */
package com.renvilia.spotlime.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class RichTextUtils {

    /**
     * Maps one source span to its replacement; the click listener is passed through from
     * replaceAll unchanged.
     */
    public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
        B convert(A span, ClickSpan.OnClickListener onClickListener);
    }

    public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter, ClickSpan.OnClickListener onClickListener) {
        Spannable result = new SpannableString(original);
        // The spans are collected once before the loop, so replacements that happen to be of
        // sourceType are not visited again.
        for (A sourceSpan : result.getSpans(0, result.length(), sourceType)) {
            int start = result.getSpanStart(sourceSpan);
            int end = result.getSpanEnd(sourceSpan);
            int flags = result.getSpanFlags(sourceSpan);
            // The old span is removed before the new one is set, so the range ends up carrying
            // only the converted span. The input Spanned is left as it was, because all work
            // happens on the copy.
            result.removeSpan(sourceSpan);
            result.setSpan(converter.convert(sourceSpan, onClickListener), start, end, flags);
        }
        return result;
    }
}
