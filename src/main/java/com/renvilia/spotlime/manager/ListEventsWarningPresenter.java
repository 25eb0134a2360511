/*
 * Chooses which staleness notice to show over the event list, from how long ago EventUtils says
 * the list was loaded. refresh picks one of three states, and each state sets the visibility of
 * the short warning and content views. The longest state also asks the listener to reset the list.
 * hideAll hides both views.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvilia.R;

/**
 * This class encapsulates the logic to compute when
 * showing the first or second warning for the list of events.
 */
public class ListEventsWarningPresenter {

    private final ListEventsResetListener listener;
    private final Context context;
    private final TextView shortWarning;
    private final TextView longWarning;
    private final View progressView;
    private final View contentView;

    public ListEventsWarningPresenter(Context context, TextView shortWarning, TextView partialWarning,
                                      TextView longWarning, View progressView, View partialContentView,
                                      View contentView, ListEventsResetListener listener) {
        this.context = context;
        this.shortWarning = shortWarning;
        this.progressView = progressView;
        this.longWarning = longWarning;
        this.contentView = contentView;
        this.listener = listener;
    }

    public ListEventsWarningPresenter(Context context, TextView shortWarning, TextView longWarning,
                                      View progressView, View contentView, ListEventsResetListener listener) {
        this(context, shortWarning, null, longWarning, progressView, null, contentView, listener);
    }

    /**
     * A fresh list gets the short warning, a stale but not long-stale list gets the partial
     * warning, which shows the same short warning, and a long-stale list gets the long warning.
     * Nothing happens with a null context.
     */
    public void refresh() {
        if (context != null) {
            if (!EventUtils.isListStale(context)) {
                showShortWarning();

            } else if (EventUtils.isListStale(context) && !EventUtils.isListStaleLong(context)) {
                showPartialWarning();

            } else {
                showLongWarning();
            }
        }
    }

    public void hideAll() {
        hideShortWarning();
        hideContent();
    }

    private void showShortWarning() {
        if (context != null) {

            // The elapsed-time text is inserted into the format string resource, so that string
            // needs a placeholder for it.
            String time = EventUtils.getTimeSinceLastLoadText(context);
            String text = String.format(context
                            .getResources()
                            .getString(R.string.list_events_warning_short_thereshold)
                    , time);

            shortWarning.setText(text);
            shortWarning.setVisibility(View.VISIBLE);

            contentView.setVisibility(View.INVISIBLE);
        }
    }

    private void showPartialWarning() {
        showShortWarning();
    }

    private void showLongWarning() {
        if (context != null) {
            String text = context.getResources().getString(R.string.list_events_warning_long_thereshold);
            longWarning.setText(text);
            shortWarning.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }

        // The reset listener is called even with a null context, since this check sits outside the
        // context block.
        if (listener != null) {
            listener.doResetListEvents();
        }
    }

    private void hideShortWarning() {
        shortWarning.setVisibility(View.INVISIBLE);
    }

    private void hideContent() {
        contentView.setVisibility(View.GONE);
    }

}
