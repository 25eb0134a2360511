package com.renvilia.spotlime.widget;

import android.support.v7.widget.RecyclerView;

import com.renvilia.spotlime.manager.EventListAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * Sticky day headers for the event list; the cached headers are dropped whenever its data changes.
 */
public class AdapterItemDecoration extends StickyRecyclerHeadersDecoration {

    public AdapterItemDecoration(EventListAdapter adapter) {
        super(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidateHeaders();
            }
        });
    }
}
