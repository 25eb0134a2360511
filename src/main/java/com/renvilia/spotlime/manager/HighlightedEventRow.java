/*
 * Binds an event row like its parent binder and then paints the row's background layout with a
 * color from resources. bind runs the parent's binding first and sets the background afterwards.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.Event;

public class HighlightedEventRow extends EventViewBinder {
    protected final LinearLayout backgroundLayout;

    public HighlightedEventRow(LinearLayout backgroundLayout
            , TextView titleView
            , TextView priceView
            , TextView promoView
            , TextView dateView
            , TextView venueView
            , TextView typeView
            , TextView fakePromoView
            , TextView inProgressView
            , Context context
    ) {
        super(titleView, priceView, promoView, dateView, venueView, typeView, fakePromoView, inProgressView, context);

        this.backgroundLayout = backgroundLayout;
    }

    @Override
    public void bind(Event event, Context context) {
        super.bind(event, context);
        colorBackground(event, context);
    }

    /**
     * Ignores the event and always applies the same color; being protected, it can be overridden
     * to pick a color per event.
     */
    protected void colorBackground(Event event, Context context) {
        backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.map_layout_bg_color));
    }
}
