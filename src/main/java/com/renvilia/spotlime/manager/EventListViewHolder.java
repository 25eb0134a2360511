/*
 * Binds an Event to the views of a list row. The base EventViewBinder first fills the text views.
 * This class then sets the row background and shows the status row only when the event has a
 * confirmed reservation. Last, it calls an overridable hook. The image, details layout and
 * highlight flag are only stored here, as protected fields.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.Event;

public class EventListViewHolder extends EventViewBinder {

    protected final ImageView eventImage;
    protected final LinearLayout backgroundLayout;
    protected final LinearLayout detailsLayout;
    protected final LinearLayout statusLayout;
    /**
     * Unlike the view fields this flag is not final, so it can change after construction.
     */
    protected boolean highlighted;

    public EventListViewHolder(TextView titleView,
                               TextView categoryView,
                               TextView priceView,
                               TextView dateView,
                               TextView timeView,
                               TextView priceOptionsView,
                               TextView waitingView,
                               TextView bonusTimeView,
                               ImageView eventImage,
                               LinearLayout detailsLayout,
                               LinearLayout statusLayout,
                               LinearLayout backgroundLayout,
                               boolean highlighted,
                               Context context) {
        // The eight text views and the context go to EventViewBinder; the image and the three
        // layouts are kept by this class.
        super(
                titleView,
                categoryView,
                priceView,
                dateView,
                timeView,
                priceOptionsView,
                waitingView,
                bonusTimeView,
                context
        );

        this.eventImage = eventImage;
        this.detailsLayout = detailsLayout;
        this.statusLayout = statusLayout;
        this.backgroundLayout = backgroundLayout;
        this.highlighted = highlighted;
    }

    /**
     * A null layout is skipped. The background drawable is set again on every call. The status row
     * gets an explicit VISIBLE or GONE each time, so binding again for another event never keeps
     * the previous state.
     */
    protected void updateLayoutVisibility(Event event, Context context) {
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(R.drawable.event_list_gradient_background_new);
        }
        if (statusLayout != null) {
            if (EventUtils.hasConfirmedReservation(event)) {
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        }//end statusLayout
    }

    /**
     * Order matters: the base binder runs first, then layout visibility, then onEventBound, so an
     * override sees a fully bound row.
     */
    @Override
    public void bind(Event event, Context context) {
        super.bind(event, context);
        updateLayoutVisibility(event, context);
        onEventBound(event);
    }

    /**
     * Empty by default; subclasses can override it to do per-event work after binding completes.
     */
    protected void onEventBound(Event event) {
    }


}
