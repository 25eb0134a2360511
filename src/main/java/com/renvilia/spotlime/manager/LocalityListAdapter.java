/*
 * Shows a list of Locality objects in an Android list view, inflating one city row per item and
 * keeping its image and name views in a LocalityRowHolder attached as the row tag. The holder is
 * created, given its font and tagged only when a row is first inflated. Recycled rows reuse that
 * holder and just rebind the locality. Count, item and id lookups read the adapter's own
 * localities reference, which setLocalities replaces.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.Locality;

import java.util.List;

public class LocalityListAdapter extends ArrayAdapter {

    private List<Locality> localities = null;
    /**
     * A strong reference to the activity, used to inflate rows and passed to each holder for fonts
     * and image loading.
     */
    private final Activity activityRef;

    public LocalityListAdapter(Activity activityArg, int resourceArg, List<Locality> eventsArg) {
        super(activityArg, resourceArg, eventsArg);
        this.activityRef = activityArg;
        setLocalities(eventsArg);
    }

    public void setLocalities(List<Locality> eventsArg) {
        localities = eventsArg;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        if (localities != null && localities.size() > 0)
            count = localities.size();
        return count;
    }

    /**
     * Null for a null or empty list; an out-of-range position on a non-empty list throws from
     * List.get.
     */
    public Locality getLocality(int position) {
        Locality locality = null;
        if (localities != null && localities.size() > 0) {
            locality = localities.get(position);
        }
        return locality;
    }

    /**
     * Uses the locality's hashCode as the row id, or 0 when there is nothing to show.
     */
    public long getItemId(int position) {
        long itemId = 0;
        if (localities != null && localities.size() > 0) {
            itemId = localities.get(position).hashCode();
        }
        return itemId;
    }

    public boolean isEmpty () {
        return !(localities != null && localities.size() > 0);
    }

    public Object getItem (int location) {
        return getLocality(location);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Returned as null when the list is null or empty.
        View vi = null;
        if (localities != null && localities.size() > 0) {
            LocalityRowHolder rowHolder = null;

            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(activityRef);
                vi = li.inflate(R.layout.single_city_row, parent, false);

                rowHolder = new LocalityRowHolder(
                        (ImageView)vi.findViewById(R.id.iv_town_image),
                        (TextView)vi.findViewById(R.id.tv_town_name),
                        activityRef
                );
                // The font is set once per inflated view; recycled rows keep it, so the else
                // branch does not apply it again.
                rowHolder.applyFont();
                vi.setTag(rowHolder);
            } else {
                vi = convertView;
                rowHolder = (LocalityRowHolder) vi.getTag();
            }

            Locality event = localities.get(position);
            rowHolder.bind(event);
        }
        return vi;
    }
}
