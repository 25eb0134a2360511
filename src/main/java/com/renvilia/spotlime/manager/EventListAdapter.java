/*
 * Feeds a RecyclerView event feed with sticky day headers. Position 0 is always a spacer row, and
 * position p shows events.get(p - 1); when the event list is empty the single row uses an
 * empty-state layout instead. Day offsets for headers are counted from the `now` time captured in
 * the constructor, and headers appear only when the events span more than one day. Binding an
 * event row resets and refills every view so recycled rows keep nothing from earlier events, and
 * taps are forwarded to listeners added through addOnEventClickListener.
 */
package com.renvilia.spotlime.manager;

import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.utils.FacebookGraphUtils;
import com.renvilia.spotlime.widget.SafeClickListener;
import com.renvilia.spotlime.widget.UserCircleAvatarView;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Implementation of {@link android.support.v7.widget.RecyclerView.Adapter} for event list feed.
 */
public class EventListAdapter extends RecyclerView.Adapter implements  com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter {
// ------------------------------ FIELDS ------------------------------

    private boolean showDistance;

    /**
     * Height of the empty row acting as a spacer.
     */
    private int emptyRowHeight;

    /**
     * Created on the first addOnEventClickListener call; while null, taps reach nobody.
     */
    List<OnEventClickListener> listeners;

    /**
     * Set once in the constructor from the first events; setEvents does not recompute it.
     */
    private boolean showDayHeaders;

    /**
     * Position p > 0 maps to index p - 1 because of the spacer; null gives zero rows.
     */
    private List<Event> events;

    /**
     * Placeholder drawables indexed by avatar slot, so it needs at least as many entries as the
     * avatar container has children. Arrays.asList writes through to the array, so shuffling this
     * list also reorders Constants.Avatars.avatarIcons.
     */
    private List<Integer> avatarPlaceholders;

    /**
     * Used only when showDistance is true; a null location hides the distance.
     */
    private Location userLocation;

    /**
     * Event list current date
     */
    private DateTime now;

    /**
     * Caches {@link ClientFilter.Type} of the filter applied.
     */
    private ClientFilter.Type filterType;

// --------------------------- CONSTRUCTORS ---------------------------


    public EventListAdapter(final ClientFilter filter, final List<Event> events, final Location userLocation) {
        // Cached once so each bind can hide the type label for category filters without
        // classifying the filter again.
        this.filterType = FilterManager.getFilterType(filter);
        this.events = events;
        this.userLocation = userLocation;
        this.showDistance = false;
        this.avatarPlaceholders = Arrays.asList(Constants.Avatars.avatarIcons);
        this.emptyRowHeight = 0;
        // Captured once, so day offsets and header labels stay the same for the adapter's life
        // even across midnight.
        this.now = DateTime.now();
        // Must follow the assignments of events and now, since hasMultipleDays reads both.
        this.showDayHeaders = hasMultipleDays();

        // Randomises which placeholder each avatar slot starts with.
        Collections.shuffle(this.avatarPlaceholders);
    }

    /**
     * Collects each event's day offset from now and reports whether there is more than one
     * distinct value. E.g. events today, today and tomorrow give {0, 1}, so true; all today gives
     * {0}, so false. A null or empty list gives false.
     */
    private boolean hasMultipleDays(){
        final Set<Integer> differentDays = new HashSet<>(1);
        if(this.events != null){
            for(final Event event : this.events){
                differentDays.add(org.joda.time.Days.daysBetween(this.now.toLocalDate(), event.getEventStartDate().toLocalDate()).getDays());
            }

            return differentDays.size() > 1;
        }

        return false;
    }

// --------------------- Sticky headers adapter ---------------------

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is the spacer, so the holder is bound through the view type that
        // getItemViewType returns, not as an event.
        bindEventViewHolder((EventViewHolder) holder, position);
    }

    /**
     * Builds the views for the sticky day headers.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The viewType comes from getItemViewType and picks the layout to inflate.
        return createEventViewHolder(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders here always come from createHeaderViewHolder, so the cast matches.
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    /**
     * Maps a position to a layout: -1 for the empty state, 0 for the spacer and 1 for an event
     * row. E.g. three events give four items, where position 0 is 0 and positions 1 to 3 are 1; no
     * events give one item, and its position 0 is -1.
     */
    @Override
    public int getItemViewType(final int position) {
        int sectionId = 1;

        // An item count of 1 means only the spacer slot exists, so it shows the empty-state layout
        // in place of the spacer.
        if(getItemCount() == 1){
            sectionId = -1;
        } else if(position == 0){
            sectionId = 0;
        }

        return sectionId;
    }

    @Override
    public long getHeaderId(final int position) {
        // Rows with no header keep -1: the spacer, every row when day headers are off, and
        // positions past the end.
        long day = -1;

        // Stripy headers! Header every day
        // row, logic for mapping event position to the corresponding day in the event list
        if(position != 0 && this.showDayHeaders && position < getItemCount()){
            final DateTime nowDay = this.now;
            // Events on the same day share the same offset, so they get the same header id; e.g.
            // an event two days after now has id 2.
            final DateTime currentDay = this.events.get(position - 1).getEventStartDate();

            /* return the number of days between "now" and current event list day */
            day = org.joda.time.Days.daysBetween(nowDay.toLocalDate(), currentDay.toLocalDate()).getDays();
        }

        return day;
    }

    public HeaderViewHolder createHeaderViewHolder(final ViewGroup parent) {
        // Inflated detached, since the RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * All three layouts share EventViewHolder; ids missing from a layout leave the matching holder
     * fields null, so the spacer uses only emptyView.
     */
    public EventViewHolder createEventViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;

        // Cases mirror the values returned by getItemViewType(int). Any other view type leaves v null, and that
        // null is passed to the holder.
        switch (viewType){
            case 1:
                v = inflater.inflate(R.layout.row_event, parent, false);
                break;

            case 0:
                v = inflater.inflate(R.layout.row_empty, parent, false);
                break;

            case -1:
                v = inflater.inflate(R.layout.event_list_empty, parent, false);
                break;
        }

        // An unknown viewType leaves v null here.
        return new EventViewHolder(v);
    }

    /**
     * Bind a header view of the event list feed to display a stripy sticky header. An header row is added
     * every change of day in event list.
     * @param holder    the header view holder
     * @param position  the position of the event relative to the event list
     */
    public void bindHeaderViewHolder(final HeaderViewHolder holder, final int position) {
        // The spacer row has no event, so its header text is left as it is.
        if(position > 0){
            final Event event = this.events.get(position - 1);
            // The label is relative to the adapter's captured now, matching the offsets from
            // getHeaderId.
            holder.dayText.setText(EventUtils.getRelativeDayLabel(event, this.now, holder.dayText.getContext()));
        }
    }

    public void bindEventViewHolder(final EventViewHolder holder, final int position) {
        // Branches on the same type getItemViewType returns; the empty-state type -1 needs no
        // binding.
        switch (this.getItemViewType(position)){

            /* empty view, used as spacer */
            case 0:
                // The spacer height comes from emptyRowHeight, which the constructor sets to 0.
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, this.emptyRowHeight);
                holder.emptyView.setLayoutParams(layoutParams);
            break;

            /* normal event single list row */
            case 1:
                // Offset by one for the spacer at position 0.
                final Event event = this.events.get(position - 1);

                // Event media
                if(event.getMultimediaResources() != null){
                    // The placeholder shows while the media loads and fades in once it arrives.
                    com.bumptech.glide.Glide.with(holder.image.getContext())
                            .load(event.getMultimediaResources().getUrl())
                            .placeholder(R.drawable.default_event_image)
                            .animate(android.R.anim.fade_in)
                            .into(holder.image);
                } else {
                    // Loading the default image explicitly replaces any image a recycled row still
                    // shows.
                    com.bumptech.glide.Glide.with(holder.image.getContext())
                            .load(R.drawable.default_event_image)
                            .into(holder.image);
                }

                // Defaults reset on every bind; bindSocialProfiles changes the label and shows the
                // count only when the event has a usable social profile.
                holder.socialLabel.setText(R.string.find_out_more);
                holder.socialCount.setVisibility(View.GONE);

                // Bind social profiles
                bindSocialProfiles(event, holder);

                // Event title
                holder.title.setText(event.getTitle());

                /* Venue name */
                holder.venue.setText(Html.fromHtml(event.getVenue().getName()));

                // Event type
                if(this.filterType == ClientFilter.Type.EVENT_CATEGORY || this.filterType == ClientFilter.Type.VENUE_CATEGORY){
                    // When filtered by event/venue type, hide the label to avoid seeing always the same string/label
                    holder.type.setVisibility(View.GONE);
                } else {
                    // Set visible before applyTypeLabel, which may switch it to INVISIBLE for a
                    // blank type.
                    holder.type.setVisibility(View.VISIBLE);
                    /* Show an html formatted string in type */
                    holder.type.setText(Html.fromHtml(event.getType()));
                    applyTypeLabel(event, holder.type);
                }

                /* Event start time */
                holder.time.setText(event.getPrintStartHour());

                // Date description (or on progress if event is happening now)
                if(EventUtils.isHappeningNow(event)){
                    // Events happening now get an orange "in progress" label in place of the day.
                    holder.date.setTextColor(holder.date.getContext().getResources().getColor(R.color.orange));
                    holder.date.setText(holder.date.getResources().getString(R.string.event_list_on_progress));
                }
                else{
                    // White is set again because a recycled row may still be orange.
                    holder.date.setTextColor(holder.date.getContext().getResources().getColor(R.color.white));
                    holder.date.setText(EventUtils.getEventDayLabel(event, holder.date.getContext()));
                }

                // A promo shows only when it is non-null and non-empty.
                if(event.getPromo() != null && !event.getPromo().isEmpty()){
                    holder.promo.setVisibility(View.VISIBLE);
                    holder.promo.setText(event.getPromo());
                } else {
                    holder.promo.setVisibility(View.GONE);
                }

                if(event.getPrintPrice() != null){
                    // The colour is reset to white before the sold-out check below, which may
                    // recolour it.
                    holder.price.setTextColor(holder.date.getContext().getResources().getColor(R.color.white));
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(event.getPrintPrice());
                } else {
                    // With a null price the view stays GONE, even if the sold-out branch then sets
                    // its text.
                    holder.price.setVisibility(View.GONE);
                }

                if(EventUtils.hasConfirmedReservation(event)){
                    holder.bookedBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.bookedBadge.setVisibility(View.GONE);
                }

                // Sold out overrides the price text set above with the sold-out label and colour.
                if(EventUtils.isSoldOut(event)){
                    holder.price.setTextColor(holder.price.getResources().getColor(R.color.tv_list_event_price_fg_color_soldout));
                    holder.price.setText(holder.price.getResources().getString(R.string.soldout_label));
                }

                // Distance needs both the flag and a known user location.
                if(this.showDistance && userLocation != null){
                    holder.distance.setText(EventUtils.getDistanceLabel(event, this.userLocation));
                    holder.distance.setVisibility(View.VISIBLE);
                } else {
                    holder.distance.setVisibility(View.GONE);
                }

                // Event listener
                holder.feedbackView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new listener is set on each bind, replacing the one from the row's
                        // earlier event; it only dispatches when SafeClickListener's isValid()
                        // passes and listeners exist.
                        if(isValid() && EventListAdapter.this.listeners != null){
                            for(final OnEventClickListener listener : EventListAdapter.this.listeners){
                                // Every listener gets the event along with the row's image and
                                // title views.
                                listener.onEventClick(event, holder.image, holder.title);
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * A type that trims to empty hides the label with INVISIBLE, which keeps its space in the
     * layout; any other type gets the background from EventTypeMapper, which falls back to a
     * default drawable for unknown labels.
     */
    private void applyTypeLabel(final Event event, final TextView textView) {
        if(event.getType().trim().isEmpty()){

            /* when event type is not known, don't show a label */
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(EventTypeMapper.getTypeLabelDrawable(event));
        }
    }

    /**
     * A profile that is not "FRESH" and has a profile collection fills avatar slots with profile
     * pictures in order, fills the rest with placeholders, and sets the social label and count.
     * Otherwise every slot gets a shuffled placeholder. Any exception is printed and ends the
     * binding, leaving the "find out more" defaults from bindEventViewHolder.
     */
    private void bindSocialProfiles(final Event event, final EventViewHolder holder) {
        // Social profile event if present
        final EventSocialProfile eventSocialProfile = event.getEventSocialProfile();
        if(eventSocialProfile != null && !eventSocialProfile.getType().equals("FRESH") &&
                eventSocialProfile.getProfilesForeignCollection() != null){

            try {
                // The ORMLite closeable iterator holds a database cursor, so it is closed in the
                // finally block below.
                final CloseableIterator<Profile> profileCloseableIterator = eventSocialProfile.getProfilesForeignCollection().closeableIterator();
                int counter = 0;
                try {

                // Stops at whichever runs out first: with 3 slots and 5 profiles it loads 3, and
                // with 3 slots and 1 profile it loads 1 and leaves 2 for placeholders.
                while(counter < holder.avatarContainer.getChildCount() &&
                        profileCloseableIterator.hasNext()){

                    final Profile profile = profileCloseableIterator.next();
                    final UserCircleAvatarView userAvatar =
                            (UserCircleAvatarView) holder.avatarContainer.getChildAt(counter);

                    /* Loads profile picture */
                    String uri = profile.getProfilePic().getUrl();

                    // If it's facebook profile we get the small profile picture from facebook graph service
                    if(uri.contains("facebook")){
                        // Profile URLs containing "facebook" are rewritten to the small picture
                        // from the Graph service.
                        uri = FacebookGraphUtils.getSmallProfilePicture(uri);
                    }

                    // dontAnimate avoids a fade on the avatar views, and the slot's placeholder
                    // shows while loading.
                    com.bumptech.glide.Glide.with(holder.avatarContainer.getContext())
                            .load(uri)
                            .dontAnimate()
                            .placeholder(this.avatarPlaceholders.get(counter))
                            .into(userAvatar);

                    // Highlight is set both ways so a recycled avatar does not keep an earlier
                    // highlight.
                    if(SocialFollowing.isProfileFollowing(userAvatar.getContext(), profile)){
                        userAvatar.setHighlight(true);

                    } else {
                        userAvatar.setHighlight(false);
                    }

                    counter++;
                }

                } finally {
                    // Runs even if loading a profile throws, so the cursor is released before the
                    // outer catch.
                    profileCloseableIterator.close();
                }

                // Slots left without a profile get placeholders, so recycled rows keep no earlier avatars.
                while(counter < holder.avatarContainer.getChildCount()){
                    final UserCircleAvatarView emptyAvatar =
                            (UserCircleAvatarView) holder.avatarContainer.getChildAt(counter);
                    emptyAvatar.setHighlight(false);
                    com.bumptech.glide.Glide.with(holder.avatarContainer.getContext())
                            .load(this.avatarPlaceholders.get(counter))
                            .dontAnimate()
                            .into(emptyAvatar);
                    counter++;
                }

                // "VIEW" profiles read as interested; any other non-FRESH type reads as
                // participants.
                if(eventSocialProfile.getType().equals("VIEW")){
                    holder.socialLabel.setText(R.string.interested);
                } else {
                    holder.socialLabel.setText(R.string.participants);
                }

                // Shows the access count next to the label, replacing the GONE default.
                holder.socialCount.setText(String.valueOf(eventSocialProfile.getNumberOfAccesses()));
                holder.socialCount.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Errors are printed and swallowed, so one bad profile does not stop the list from
                // binding.
                e.printStackTrace();
            }
        } else {

            // Shuffled on each such bind, which also changes the placeholder order later rows use.
            Collections.shuffle(this.avatarPlaceholders);
            // Otherwise load a random/placeholder avatar for social profiles
            for(int i = 0; i < holder.avatarContainer.getChildCount(); i++){
                final UserCircleAvatarView avatar = (UserCircleAvatarView) holder.avatarContainer.getChildAt(i);
                avatar.setHighlight(false);
                // Every slot gets a placeholder and no highlight, so none of a recycled row's
                // avatars remain.
                com.bumptech.glide.Glide.with(holder.image.getContext())
                        .load(this.avatarPlaceholders.get(i))
                        .dontAnimate()
                        .into(avatar);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the spacer; e.g. 4 events give 5 items and an empty list gives 1. A
        // null list gives 0, so not even the empty-state row shows.
        return this.events != null ? this.events.size() + 1 : 0;
    }

// -------------------------- METHODS --------------------------

    public void setEvents(List<Event> events) {
        // Redraws all rows; now and showDayHeaders keep their constructor values.
        this.events = events;
        notifyDataSetChanged();
    }

    public void setShowDistance(boolean showDistance) {
        // Does not notify the adapter, so the change shows only as rows are bound again.
        this.showDistance = showDistance;
    }

    /**
     * Duplicates are not checked, so adding the same listener twice calls it twice per tap.
     */
    public void addOnEventClickListener(final OnEventClickListener listener){
        if(this.listeners == null){
            this.listeners = new ArrayList<>(1);
        }

        this.listeners.add(listener);
    }

// ------------------ STATIC INNER CLASS EventViewHolder ------------------

    public static class EventViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView title;
        TextView type;
        TextView venue;
        TextView date;
        TextView time;
        TextView distance;
        TextView price;
        TextView promo;
        View bookedBadge;

        ViewGroup avatarContainer;

        TextView socialCount;
        TextView socialLabel;

        View feedbackView;

        // Empty layout spacer
        View emptyView;

        /**
         * Looks up every view once; ids absent from the inflated layout, such as event views in
         * the spacer, stay null.
         */
        public EventViewHolder(final View itemView) {
            super(itemView);
            this.image          = (ImageView) itemView.findViewById(R.id.row_event_image);
            this.title          = (TextView) itemView.findViewById(R.id.row_event_title);
            this.venue          = (TextView) itemView.findViewById(R.id.row_event_venue);
            this.type           = (TextView) itemView.findViewById(R.id.row_event_type);
            this.date           = (TextView) itemView.findViewById(R.id.row_event_date);
            this.time           = (TextView) itemView.findViewById(R.id.row_event_time);
            this.promo          = (TextView) itemView.findViewById(R.id.row_event_promo);
            this.price          = (TextView) itemView.findViewById(R.id.row_event_price);
            this.bookedBadge    = (View)     itemView.findViewById(R.id.row_event_booked);
            this.distance       = (TextView) itemView.findViewById(R.id.row_event_distance);

            this.avatarContainer = (ViewGroup) itemView.findViewById(R.id.row_event_user_avatar_container);

            this.socialCount = (TextView) itemView.findViewById(R.id.row_event_social_number);
            this.socialLabel = (TextView) itemView.findViewById(R.id.row_event_social_label);

            this.feedbackView =  itemView.findViewById(R.id.row_event_feedback);

            // empty layout spacer
            this.emptyView = itemView.findViewById(R.id.row_empty);
        }
    }

// ------------------ STATIC INNER CLASS HeaderViewHolder ------------------

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView dayText;

        /**
         * Holds the day label of a sticky header row.
         */
        public HeaderViewHolder(final View itemView) {
            super(itemView);
            this.dayText = (TextView) itemView.findViewById(R.id.row_event_header_day);
        }
    }

// ------------------ INNER CLASS OnEventClickListener ------------------

    public interface OnEventClickListener{
        void onEventClick(final Event event, final ImageView imageView, final TextView textView);
    }
}
