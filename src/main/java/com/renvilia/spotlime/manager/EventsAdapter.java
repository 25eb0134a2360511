/*
 * Shows reserved events in a RecyclerView with one extra slot at the end for a footer, or a single
 * empty-state item when the list holds no events. getItemViewType picks the layout for each
 * position and onCreateViewHolder inflates it through createEventViewHolder. bindEventViewHolder
 * fills only ordinary event rows, with social avatars drawn by bindSocialProfiles. The
 * avatarColors list is shared by all rows and reshuffled during binding, and row clicks go to
 * every listener added through addClickListener.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvilia.R;
import com.renvilia.spotlime.Constants.Avatars;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.utils.FacebookGraphUtils;
import com.renvilia.spotlime.widget.SafeClickListener;
import com.renvilia.spotlime.widget.UserCircleAvatarView;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This adapter is used for displaying the list of inner Events.
 */
public class EventsAdapter extends RecyclerView.Adapter {

    /**
     * Held as passed in; positions 0 to size-1 map to it, and the slot after them is the footer.
     */
    private List<ReservedEvent> events;
    /**
     * Backed by the Avatars.avatarIcons array through Arrays.asList, so shuffling this list
     * reorders that array in place. It is indexed by avatar slot, so it needs at least as many
     * entries as an avatar container has children.
     */
    private List<Integer> avatarColors;

    /**
     * Null until the first addClickListener call.
     */
    List<EventClickListener> eventClickListeners;

    public EventsAdapter(List<ReservedEvent> events) {
        this.events = events;
        this.avatarColors = Arrays.asList(Avatars.avatarIcons);
        //shuffle the avatar images to put some diversity among them
        Collections.shuffle(this.avatarColors);
    }

    /**
     * Three types: 1 when the count is one, which happens only for an empty event list; 0 for the
     * last position, the footer; 2 for every other position. With 3 events the count is 4,
     * positions 0 to 2 get type 2 and position 3 gets type 0. With no events, position 0 gets type
     * 1.
     */
    @Override
    public int getItemViewType(int position) {
        final int ItemViewType;
        int TYPE_ONE = 1, TYPE_TWO = 2, TYPE_FOOTER = 0;
        if(getItemCount() == 1){
            ItemViewType = TYPE_ONE;
        }else if(position == getItemCount()-(int)1){
            ItemViewType = TYPE_FOOTER;
        }else{
            ItemViewType = TYPE_TWO;
        }
        return ItemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEventViewHolder((EventViewHolder) holder, position);
    }

    /**
     * Creates an EventViewHolder instance.
     * @param parent
     *              parent view group
     * @param viewType
     *              view type
     * @return
     *              new instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    /**
     * The second parameter receives the view type, not a position: 1 inflates the empty-state
     * layout, 0 the footer and 2 an event row, all wrapped in the same EventViewHolder class.
     */
    public EventViewHolder createEventViewHolder(ViewGroup parent, int position) {
        Context context;
        View view = null;
        LayoutInflater inflater;
        switch(position)
        {
           case 1:
               context = parent.getContext();
               inflater = LayoutInflater.from(context);
               view = inflater.inflate(R.layout.reservation_empty, parent, false);
               break;

            case 0:
                context = parent.getContext();
                inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.reservation_footer, parent, false);
                break;
            case 2:
                context = parent.getContext();
                inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.row_event, parent, false);
                break;
        }

        return new EventViewHolder(view);
    }

    /**
     * Only type 2 rows are filled; the empty-state and footer items stay as inflated. A type 2
     * position is always below events.size(), so events.get stays in range.
     */
    public void bindEventViewHolder(final EventViewHolder holder, final int position) {
        switch(getItemViewType(position))
        {
        case 2: {
                final Event event = events.get(position).getEvent();

                if (event.getMultimediaResources() != null) {
                    Glide.with(holder.image.getContext())
                            .load(event.getMultimediaResources().getUrl())
                            .placeholder(R.drawable.default_event_image)
                            .animate(android.R.anim.fade_in)
                            .into(holder.image);
                } else {
                    Glide.with(holder.image.getContext())
                            .load(R.drawable.default_event_image)
                            .into(holder.image);
                }

                // Reset to the default label with the count hidden before bindSocialProfiles,
                // which replaces both only when the event has usable social data. This keeps a
                // recycled row from showing the previous event's social text.
                holder.socialLabel.setText(R.string.find_out_more);
                holder.socialNumber.setVisibility(View.GONE);
                bindSocialProfiles(event, holder);

                holder.title.setText(event.getTitle());

                holder.venue.setText(Html.fromHtml(event.getVenue().getName()));

                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(Html.fromHtml(event.getType()));
                applyBackground(event, holder.type);

                holder.time.setText(event.getPrintStartHour());

                // A running event shows the in-progress string in orange instead of its day label;
                // the colour is set in both branches because rows are recycled.
                if (EventUtils.isHappeningNow(event)) {
                    holder.date.setTextColor(holder.date.getContext().getResources().getColor(R.color.orange));
                    holder.date.setText(holder.date.getResources().getString(R.string.event_list_on_progress));
                } else {
                    holder.date.setTextColor(holder.date.getContext().getResources().getColor(R.color.white));
                    holder.date.setText(EventUtils.getEventDayLabel(event, holder.date.getContext()));
                }

                if (event.getPromo() != null && !event.getPromo().isEmpty()) {
                    holder.promo.setVisibility(View.VISIBLE);
                    holder.promo.setText(event.getPromo());
                } else {
                    holder.promo.setVisibility(View.GONE);
                }

                if (event.getPrintPrice() != null) {
                    holder.price.setTextColor(holder.date.getContext().getResources().getColor(R.color.white));
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(event.getPrintPrice());
                } else {
                    holder.price.setVisibility(View.GONE);
                }

                // Finished events get a half-transparent image; the other branch restores full
                // opacity for recycled rows.
                if (EventUtils.hasEventFinished(event)) {
                    holder.image.setAlpha(0.5f);
                } else {
                    holder.image.setAlpha(1.f);
                }

                // Runs after the price block, so it overrides that block's text and colour; it
                // leaves visibility unchanged.
                if (EventUtils.isSoldOut(event)) {
                    holder.price.setTextColor(holder.price.getResources().getColor(R.color.tv_list_event_price_fg_color_soldout));
                    holder.price.setText(holder.price.getResources().getString(R.string.soldout_label));
                }

                holder.distance.setVisibility(View.GONE);

                // register a listener to open the event detail.
                holder.feedbackView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isValid()) {
                            for (EventsAdapter.EventClickListener listener : eventClickListeners) {
                                listener.onEventClick(event, holder.image, holder.title);
                            }
                        }
                    }
                });
                break;
            }
        default:
            break;
        }
    }

    // Find the correct background color to apply for the type label
    private void applyBackground(Event event, TextView tv) {

        int resID = EventTypeMapper.getTypeLabelDrawable(event);

        tv.setBackgroundResource(resID);


    }

    /**
     * Real profiles are drawn only when the social profile is present, its type is not FRESH and
     * it has a profile collection. In any other case the shared avatar list is reshuffled and
     * every slot gets a placeholder image. Any exception on the first path is printed and
     * swallowed, so the label and count can stay at the defaults set by the caller.
     */
    private void bindSocialProfiles(Event event, EventViewHolder holder) {
        EventSocialProfile ev = event.getEventSocialProfile();
        if (ev != null && !ev.getType().equals("FRESH") && ev.getProfilesForeignCollection() != null) {

            int id = 0;
            try {
                // The iterator is closed in the finally block below even when loading an avatar
                // throws.
                CloseableIterator<Profile> profiles = ev.getProfilesForeignCollection().closeableIterator();
                try {
                // Fills at most one avatar per container child and stops early when profiles run
                // out. Children past that point get placeholders below.
                while (id < holder.avatarContainer.getChildCount() && profiles.hasNext()) {
                    Profile pr = profiles.next();
                    UserCircleAvatarView uv = (UserCircleAvatarView) holder.avatarContainer.getChildAt(id);
                    String imageUrl = pr.getProfilePic().getUrl();
                    // Any URL containing facebook is swapped for a small-size picture URL from
                    // FacebookGraphUtils before loading.
                    if (imageUrl.contains("facebook")) {
                        imageUrl = FacebookGraphUtils.getSmallProfilePicture(imageUrl);
                    }
                    // The avatar colour at the same slot index serves as the placeholder while the
                    // picture loads.
                    Glide.with(holder.avatarContainer.getContext())
                            .load(imageUrl)
                            .dontAnimate()
                            .placeholder(avatarColors.get(id))
                            .into(uv);
                    // Highlighted only when SocialFollowing reports the profile as followed; the
                    // other branch clears a highlight left on a recycled row.
                    if (SocialFollowing.isProfileFollowing(uv.getContext(), pr)) {
                        //already following
                        uv.setHighlight(true);
                    } else {
                        uv.setHighlight(false);
                    }

                    id++;
                }
                } finally {
                    profiles.close();
                }
                // Slots left without a profile get placeholders, so recycled rows keep no earlier avatars.
                for (; id < holder.avatarContainer.getChildCount(); id++) {
                    UserCircleAvatarView uv = (UserCircleAvatarView) holder.avatarContainer.getChildAt(id);
                    uv.setHighlight(false);
                    Glide.with(holder.avatarContainer.getContext()).load(avatarColors.get(id)).dontAnimate().into(uv);
                }
                // Type VIEW reads as interested and every other non-FRESH type as participants.
                // The count shown is the number of accesses, not the number of avatars drawn: 3
                // avatar slots and 40 accesses show 3 faces and the number 40.
                if (ev.getType().equals("VIEW")) {
                    holder.socialLabel.setText(R.string.interested);
                } else {
                    holder.socialLabel.setText(R.string.participants);
                }

                holder.socialNumber.setText(String.valueOf(ev.getNumberOfAccesses()));

                holder.socialNumber.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else { // set the default colors for the image

            //shuffle the avatar images to put some diversity among them
            Collections.shuffle(avatarColors);

            // The reshuffle above changes the shared list's order, and so the placeholders used by
            // rows bound later as well.
            for (int i = 0; i < holder.avatarContainer.getChildCount(); i++) {
                UserCircleAvatarView uv = (UserCircleAvatarView) holder.avatarContainer.getChildAt(i);
                uv.setHighlight(false);
                Glide.with(holder.image.getContext())
                        .load(avatarColors.get(i))
                        .dontAnimate()
                        .into(uv);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the event count because the last slot is the footer. An empty list still
        // yields 1 for the empty-state item, and a null list yields 0.
        return events != null ? events.size() + 1 : 0;
    }

    /**
     * Listeners are never removed, and a listener added twice is called twice per click.
     */
    public void addClickListener(EventClickListener listener) {
        if (eventClickListeners == null) {
            eventClickListeners = new ArrayList<>(1);
        }
        eventClickListeners.add(listener);
    }

    /**
     * Basic ViewHolder for displaying an event item.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView venue;
        TextView type;
        TextView date;
        TextView time;
        TextView promo;
        TextView price;
        TextView distance;
        View bookedView;

        ViewGroup avatarContainer;
        TextView socialNumber;
        TextView socialLabel;

        View feedbackView;

        /**
         * Looks up every row view by id once, so binding only reads fields; the same holder class
         * is built for the empty-state and footer layouts too.
         */
        public EventViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.row_event_image);
            title = (TextView) v.findViewById(R.id.row_event_title);
            venue = (TextView) v.findViewById(R.id.row_event_venue);
            type = (TextView) v.findViewById(R.id.row_event_type);
            date = (TextView) v.findViewById(R.id.row_event_date);
            time = (TextView) v.findViewById(R.id.row_event_time);
            promo = (TextView) v.findViewById(R.id.row_event_promo);
            price = (TextView) v.findViewById(R.id.row_event_price);
            bookedView = v.findViewById(R.id.row_event_booked);
            distance = (TextView) v.findViewById(R.id.row_event_distance);

            avatarContainer = (ViewGroup) v.findViewById(R.id.row_event_user_avatar_container);
            socialNumber = (TextView) v.findViewById(R.id.row_event_social_number);
            socialLabel = (TextView) v.findViewById(R.id.row_event_social_label);

            feedbackView = v.findViewById(R.id.row_event_feedback);
        }
    }

    /**
     * This interface can be implemented by all the
     * classes interested in listen to a click on an Event.
     */
    public interface EventClickListener {
        /**
         * Receives the clicked event along with the row's image and title views.
         */
        void onEventClick(Event event, ImageView image, TextView title);
    }
}
