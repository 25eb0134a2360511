/*
 * Backs a ListView of Spotcoin pocket entries, each row showing the event title, venue, coin
 * amount and accrued date, with a divider between rows. The adapter keeps its own pockets list and
 * overrides count, item and id lookups to read that list. Rows follow the holder pattern: the
 * views and fonts are set up when a row is first inflated and then reused through the view tag.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.renvilia.spotlime.utils.FontCache;

import java.util.List;

public class SpotcoinPocketAdapter extends ArrayAdapter {
    /**
     * Every lookup below reads this list, even though the constructor also passes the same list to
     * ArrayAdapter.
     */
    private List<SpotcoinLightPocket> pockets = null;
    private Typeface regularFont;
    private Typeface mediumFont;

    @Override
    public Object getItem(int position) {
        // Delegates to getPocket, so it returns null when there are no pockets.
        return getPocket(position);
    }

    public SpotcoinPocketAdapter(Context context, int resource, List pockets) {
        super(context, resource, pockets);
        setPockets(pockets);
        // Both typefaces are loaded once here and applied to each row when it is inflated.
        regularFont = FontCache.get("font/BrandonGrotesque-Regular.ttf", context);
        mediumFont = FontCache.get("font/BrandonGrotesque-Medium.ttf", context);
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setPockets(List<SpotcoinLightPocket> pockets) {
        this.pockets = pockets;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns zero for a null or empty list, so the ListView then asks for no rows.
        return (pockets != null && pockets.size() > 0 ? pockets.size() : 0);
    }

    public SpotcoinLightPocket getPocket(int position) {
        return (pockets != null && pockets.size() > 0 ? pockets.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The pocket's hashCode serves as the row id, and 0 is used when there are no pockets.
        return (pockets != null && pockets.size() > 0 ? pockets.get(position).hashCode() : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PocketRowHolder holder;

        if (pockets != null && pockets.size() > 0) {
            // A recycled row already carries its holder in its tag, so inflation, findViewById and
            // typeface setup happen only for new rows.
            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.single_spotcoin_pocket_row, parent, false);

                // Setup the holder
                holder = new PocketRowHolder();
                holder.eventView = (TextView) convertView.findViewById(R.id.tv_spotcoin_row_event);
                holder.venueView = (TextView) convertView.findViewById(R.id.tv_spotcoin_row_venue);
                holder.amountDeltaView = (TextView) convertView.findViewById(R.id.tv_spotcoin_row_amount_delta);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_spotcoin_row_date);
                holder.dividerView = convertView.findViewById(R.id.vi_spotcoins_list_divider);

                holder.eventView.setTypeface(mediumFont);
                holder.venueView.setTypeface(regularFont);
                holder.amountDeltaView.setTypeface(mediumFont);
                holder.dateView.setTypeface(regularFont);

                convertView.setTag(holder);

            } else {
                holder = (PocketRowHolder) convertView.getTag();
            }

            // Event title
            holder.eventView.setText(Html.fromHtml(pockets.get(position).getEventTitle()));
            // Venue name
            holder.venueView.setText(Html.fromHtml(pockets.get(position).getVenueName()));
            // Spotcoins amount
            holder.amountDeltaView.setText(pockets.get(position).getSpotcoinsAccrued() + "");
            // Accrued date
            holder.dateView.setText(SpotcoinManager.formatAccruedDate(pockets.get(position)));
            // Row divider
            if (hasDividerAfter(position)) {
                // The divider shows under every row except the last: with 3 pockets, rows 0 and 1
                // show it and row 2 does not. INVISIBLE keeps the space it takes up, so all rows
                // stay the same height.
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
        }

        // With no pockets the row is returned untouched, which matches getCount reporting zero
        // rows.
        return convertView;
    }

    private boolean hasDividerAfter(int position) {
        return (pockets != null && pockets.size() > 0 && position < pockets.size() - 1);
    }

    /**
     * Class representing a row view holder.
     */
    public class PocketRowHolder {
        /**
         * These are filled in once when a row is inflated, and then read back through the view tag
         * for recycled rows.
         */
        public TextView eventView = null;
        public TextView venueView = null;
        public TextView amountDeltaView = null;
        public TextView dateView = null;
        public View dividerView = null;
    }
}
