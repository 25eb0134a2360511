/*
 * Renders ClientFilter rows in a list with an image and a description, and forwards taps to
 * registered listeners. Rows are reused through a FilterViewHolder stored as the view's tag, so
 * the lookups by id run only when a row is first inflated. The filters field refers to the same
 * list passed to ArrayAdapter, and getView reads it by position.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends ArrayAdapter<ClientFilter> {
    // ------------------------------ FIELDS ------------------------------
    List<OnFilterClickListener> listeners;
    /**
     * The same list instance given to the ArrayAdapter constructor.
     */
    private List<ClientFilter> filters;
    private LayoutInflater inflater;

    // --------------------------- CONSTRUCTORS ---------------------------
    public FilterListAdapter(Context context, List<ClientFilter> filterList) {
        // Passes 0 as the layout resource because getView inflates row_filter itself.
        super(context, 0, filterList);
        this.filters = filterList;
        inflater = LayoutInflater.from(context);
    }

    // ------------------------ OVERRIDDEN METHODS ------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterViewHolder holder;

        // A new row is inflated and its holder cached in the tag; a recycled row takes the holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_filter, parent, false);

            holder = new FilterViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.row_filter_image);
            holder.title = (TextView) convertView.findViewById(R.id.row_filter_title);

            holder.feedbackView = convertView.findViewById(R.id.row_filter_feedback);

            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        final ClientFilter filter = filters.get(position);

        // The placeholder shows while the filter picture loads, then the picture fades in.
        com.bumptech.glide.Glide.with(holder.image.getContext())
                .load(filter.getImagePicture().getUrl())
                .placeholder(R.drawable.default_event_image)
                .animate(android.R.anim.fade_in)
                .into(holder.image);

        holder.title.setText(filter.getDescription());

        // A new listener replaces the earlier one on each bind, so a recycled row reports its
        // current filter.
        holder.feedbackView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // Dispatch needs SafeClickListener's isValid() and a listener list; null entries
                // in the list are skipped.
                if (isValid() && listeners != null) {
                    for (final OnFilterClickListener listener : listeners) {
                        if(listener != null){
                            listener.onFilterClick(filter);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * The list is created on first use; a listener added twice is called twice.
     */
    public void addOnFilterClickListener(final OnFilterClickListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>(1);
        }

        this.listeners.add(listener);
    }

// --------------------- Interface OnFilterClickListener ---------------------

    public interface OnFilterClickListener {
        void onFilterClick(final ClientFilter filter);
    }

// ------------------ STATIC INNER CLASS FilterViewHolder ------------------

    public static class FilterViewHolder {
        /**
         * Views looked up once per inflated row and reused on recycling.
         */
        ImageView image;
        TextView title;
        View feedbackView;
    }
}
