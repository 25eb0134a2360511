package com.renvilia.spotlime.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * This utility class manages the displaying of
 * grid of users used inside the SocialUser Context.
 */
public class SocialUserRecyclerViewLayoutManager extends GridLayoutManager {

    public SocialUserRecyclerViewLayoutManager(Context context, final SocialUsersAdapter adapter) {
        // Two spans per row, so ordinary items sit two to a row.
        super(context, 2);
        // the first and the last item span the whole row
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The item count is read on every lookup, so the last-item test follows adapter
                // changes. Every other position takes one span.
                return  ((position == 0) || (position == adapter.getItemCount() - 1))?SocialUserRecyclerViewLayoutManager.this.getSpanCount():1;
            }
        });
    }
}
