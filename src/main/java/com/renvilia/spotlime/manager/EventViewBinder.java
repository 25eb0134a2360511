/*
 * Fills a fixed set of event text views from an Event: the constructor stores the views and sets
 * their typefaces once, and bind writes text, colours and visibility each time an event is shown.
 * bind picks the date text by whether the event is happening now. It then chooses one of three
 * price and promo layouts from the sold-out state, the printed price and the promo text.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.utils.FontCache;

/**
 * View binder base class for rendering an event view.
 */
public class EventViewBinder {

    protected final TextView title;
    protected final TextView price;
    protected final TextView promo;
    protected final TextView date;
    protected final TextView inProgressLabel;
    protected final TextView venue;
    protected final TextView type;
    protected final TextView promoFallback;

    /**
     * The argument order differs from the field order: inProgressLabel comes after promoFallback
     * here, so callers must pass views in this order.
     */
    public EventViewBinder(TextView title, TextView price, TextView promo,
                           TextView date, TextView venue, TextView type, TextView promoFallback,
                           TextView inProgressLabel, Context context) {
        this.title = title;
        this.price = price;
        this.promo = promo;
        this.date = date;
        this.inProgressLabel = inProgressLabel;
        this.venue = venue;
        this.type = type;
        this.promoFallback = promoFallback;
        applyFonts(context);
    }

    /**
     * Skipped entirely when context is null, leaving each view's typeface as inflated. Title and
     * price get the medium weight and every other view the regular weight. Every view must be
     * non-null when a context is given.
     */
    private void applyFonts(Context context) {
        if (context != null) {
            Typeface brandon_regular = FontCache.get("font/BrandonGrotesque-Regular.ttf", context);
            Typeface brandon_medium = FontCache.get("font/BrandonGrotesque-Medium.ttf", context);

            title.setTypeface(brandon_medium);
            price.setTypeface(brandon_medium);
            promo.setTypeface(brandon_regular);
            date.setTypeface(brandon_regular);
            inProgressLabel.setTypeface(brandon_regular);
            venue.setTypeface(brandon_regular);
            type.setTypeface(brandon_regular);
            promoFallback.setTypeface(brandon_regular);
        }
    }

    /**
     * Does nothing for a null event. Otherwise context must be non-null because colours and
     * strings are read from its resources. Each branch below sets the visibility of
     * inProgressLabel, price, promo and promoFallback, so a binder reused for another event keeps
     * none of the earlier state.
     */
    public void bind(Event event, Context context) {
        if (event == null) {
            return;
        }

        title.setText(Html.fromHtml(event.getTitle()));

        type.setText(Html.fromHtml(event.getType()));

        venue.setText(Html.fromHtml(event.getVenue().getName()));

        //set a different type colour depending on event time
        if (EventUtils.isHappeningNow(event)) {
            inProgressLabel.setVisibility(View.VISIBLE);
            date.setText(EventUtils.getPrintStartHour(event, context));
            type.setTextColor(context.getResources().getColor(R.color.tv_list_event_type_fg_color_in_progress));

        } else {
            date.setText(EventUtils.getEventDayAndHour(event, context));
            inProgressLabel.setVisibility(View.GONE);
            type.setTextColor(context.getResources().getColor(R.color.tv_list_event_type_fg_color_not_in_progress));
        }

        String printPrice = event.getPrintPrice();

        String promoText = event.getPromo();

        // Sold out wins over any price: the price view shows the sold-out label in the sold-out
        // colour, and a null or empty promo hides the promo view.
        if (EventUtils.isSoldOut(event)) {
            price.setVisibility(View.VISIBLE);
            promoFallback.setVisibility(View.GONE);

            price.setTextColor(context.getResources().getColor(R.color.tv_list_event_price_fg_color_soldout));
            price.setText(context.getResources().getString(R.string.soldout_label));

            if(promoText != null && !promoText.isEmpty()) {
                promo.setText(promoText);
                promo.setVisibility(View.VISIBLE);
            } else {
                promo.setVisibility(View.GONE);
            }

        } else {
            price.setTextColor(context.getResources().getColor(R.color.tv_list_event_price_fg_color_not_soldout));

            if (printPrice != null) {
                price.setText(printPrice);
                price.setVisibility(View.VISIBLE);
                promoFallback.setVisibility(View.GONE);
                //if there's a promo, show it next to the price
                if(promoText != null && !promoText.isEmpty()) {
                    promo.setText(promoText);
                    promo.setVisibility(View.VISIBLE);
                } else {
                    promo.setVisibility(View.GONE);
                }


            } else { //if no price
                // With no price, a non-empty promo moves into promoFallback, which takes the place
                // of both price and promo; with neither, all three stay hidden.
                price.setVisibility(View.GONE);

                //if there's a promo set the promo fallback field which replaces the promo and price fields
                if (promoText != null && !promoText.isEmpty()) {
                    promoFallback.setText(promoText);
                    promoFallback.setVisibility(View.VISIBLE);
                    promo.setVisibility(View.GONE);
                } else { //otherwise hide all price/promo fields
                    promo.setVisibility(View.GONE);
                    promoFallback.setVisibility(View.GONE);
                }

            }
        }
    }
}
