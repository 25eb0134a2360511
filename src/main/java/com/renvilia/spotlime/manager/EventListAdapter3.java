/*
 * Feeds a list of Event objects to an Android list view, inflating one row layout per visible item
 * and reusing recycled rows through a holder stored in each row's tag. The constructor keeps the
 * activity weakly, stores the list and computes the row image pixel sizes. getView then finds or
 * creates an EventImageBinder and hands it the event and the activity, if the activity is still
 * alive. The count, lookup and id methods read the adapter's own events reference, so setEvents
 * and clearEvents change what the list shows once notifyDataSetChanged is called.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.utils.BasePixelDimensions;

import java.lang.ref.WeakReference;
import java.util.List;

public class EventListAdapter3 extends ArrayAdapter {
    /**
     * The row image sizes are static, so each new adapter overwrites them for every instance.
     */
    private PixelSizes dimensions;
    private static int rowImageWidth;
    private static int rowImageHeight;

    /**
     * Converts a fixed base size of 32 into pixels for the device of the given context; width and
     * height use the same base value.
     */
    public class PixelSizes extends BasePixelDimensions {
        public PixelSizes(Context contextArg) {
            super(contextArg);
        }

        public int getWidthDimension() {
            return getPixelDimension(32);
        }

        public int getHeightDimension() {
            return getPixelDimension(32);
        }
    }

    private List<Event> events = null;
    /**
     * Held weakly so the adapter does not keep the activity reachable; it reads as null after the
     * activity is collected, and the field itself is null when the constructor got null.
     */
    private final WeakReference<Activity> activityRef;
    private boolean compact;
    private boolean compactMode;

    public EventListAdapter3(Activity activityArg, int resourceArg, List<Event> eventsArg, boolean compactArg) {
        super(activityArg, resourceArg, eventsArg);

        if (activityArg!=null) {
            this.activityRef = new WeakReference<>(activityArg);
        }
        else {
            this.activityRef = null;
        }

        setEvents(eventsArg);

        // Must run before the two static fields are assigned below; both get the pixel value for
        // base size 32.
        dimensions = new PixelSizes(activityArg);
        rowImageWidth = dimensions.getWidthDimension();
        rowImageHeight = dimensions.getHeightDimension();

        this.compact = compactArg;
        this.compactMode = compactArg;
    }

    public void setEvents(List<Event> eventsArg) {
        events = eventsArg;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        if (events != null && events.size() > 0)
            count = events.size();
        return count;
    }

    /**
     * Returns null for a null or empty list; on a non-empty list an out-of-range position throws
     * from List.get.
     */
    public Event getEvent(int position) {
        Event event = null;
        if (events != null && events.size() > 0) {
            event = events.get(position);
        }
        return event;
    }

    /**
     * The row id is the event's hashCode widened to long, so equal events share an id; 0 is
     * returned when there is nothing to show.
     */
    public long getItemId(int position) {
        long itemId = 0;
        if (events != null && events.size() > 0) {
            itemId = events.get(position).hashCode();
        }
        return itemId;
    }

    public boolean isEmpty () {
        return !(events != null && events.size() > 0);
    }

    public Object getItem (int location) {
        return getEvent(location);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when there are no events, so getView returns null in that case.
        View vi = null;
        if (events != null && events.size() > 0) {
            EventImageBinder rowHolder = null;

            Activity activity = null;
            // Read once so the new holder and the bind call see the same value, which may be null
            // after the activity is collected.
            if (activityRef != null && activityRef.get() != null)
                activity = activityRef.get();

            // With no recycled row, a new one is inflated and its child views are looked up once
            // and kept in a holder set as the row's tag, so later reuse skips findViewById.
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(getContext());
                vi = li.inflate(R.layout.single_event_row, parent, false);

                // compactMode and the activity are fixed into the holder when it is created, so a
                // recycled row keeps the values from its first inflation.
                rowHolder = new EventImageBinder(
                        (TextView)vi.findViewById(R.id.tv_list_event_title),
                        (TextView)vi.findViewById(R.id.tv_list_event_price),
                        (TextView)vi.findViewById(R.id.tv_list_event_promo),
                        (TextView)vi.findViewById(R.id.tv_list_event_time),
                        (TextView)vi.findViewById(R.id.tv_list_event_venue),
                        (TextView)vi.findViewById(R.id.tv_list_event_type),
                        (TextView)vi.findViewById(R.id.tv_list_event_fake_promo),
                        (TextView)vi.findViewById(R.id.tv_list_event_in_progress),
                        (ImageView)vi.findViewById(R.id.eiv_list_event_image),
                        (LinearLayout)vi.findViewById(R.id.ll_list_event_image_scopri),
                        (LinearLayout)vi.findViewById(R.id.ll_list_event_prenota_pattern),
                        (LinearLayout)vi.findViewById(R.id.ll_single_event_row_cell),
                        compactMode,
                        activity
                        );

                vi.setTag(rowHolder);
            } else {
                vi = convertView;
                // A recycled row already carries the holder set when it was inflated, so only the
                // event data needs binding.
                rowHolder = (EventImageBinder) vi.getTag();
            }

            Event event = events.get(position);
            rowHolder.bind(event, activity);
        }
        return vi;
    }

    /**
     * Empties the list object itself, which is the same list the caller passed in, then drops the
     * reference so getCount returns 0 until setEvents supplies a new list.
     */
    public void clearEvents() {
        if (events != null && !events.isEmpty())
            events.clear();
        setEvents(null);
    }
}
