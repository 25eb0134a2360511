package com.renvilia.spotlime.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span that hands its url to a listener instead of opening it.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(String url);
    }

    private final String url;
    private final OnClickListener listener;

    public ClickSpan(String url, OnClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(url);
        }
    }
}
