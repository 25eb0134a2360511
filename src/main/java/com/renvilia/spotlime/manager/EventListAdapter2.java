/*
 * Feeds a RecyclerView with one combined list of events and category filters, framed by a top
 * margin row at position 0 and a load-more row after the last item, so adapter position p maps to
 * items index p - 1. Filters are spliced in at their main category position, both on construction
 * and on a full refresh through setEvents; an incremental mode instead inserts only unseen events
 * by ordering. Event rows load images with Glide, fill text and badges, and show placeholder or
 * profile avatars. Row taps go to every registered EventListener.
 */
package com.renvilia.spotlime.manager;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import java.util.List;

public class EventListAdapter2 extends RecyclerView.Adapter<EventListAdapter2.EventViewHolder> {
	/**
	 * One holder type serves all five layouts; findViewById leaves fields absent from the inflated
	 * layout null, so each bind branch touches only the fields its own layout holds.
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
		View booked;
		ViewGroup avatarContainer;
		TextView socialNumber;
		TextView socialLabel;
		View eventFeedback;

		ImageView filterImage;
		TextView filterTitle;
		View filterFeedback;

		View emptyView;

		public EventViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.row_event_image);
			title = (TextView) itemView.findViewById(R.id.row_event_title);
			venue = (TextView) itemView.findViewById(R.id.row_event_venue);
			type = (TextView) itemView.findViewById(R.id.row_event_type);
			date = (TextView) itemView.findViewById(R.id.row_event_date);
			time = (TextView) itemView.findViewById(R.id.row_event_time);
			promo = (TextView) itemView.findViewById(R.id.row_event_promo);
			price = (TextView) itemView.findViewById(R.id.row_event_price);
			booked = itemView.findViewById(R.id.row_event_booked);
			avatarContainer = (ViewGroup) itemView.findViewById(R.id.row_event_user_avatar_container);
			socialNumber = (TextView) itemView.findViewById(R.id.row_event_social_number);
			socialLabel = (TextView) itemView.findViewById(R.id.row_event_social_label);
			eventFeedback = itemView.findViewById(R.id.row_event_feedback);

			filterImage = (ImageView) itemView.findViewById(R.id.row_filter_image);
			filterTitle = (TextView) itemView.findViewById(R.id.row_filter_title);
			filterFeedback = itemView.findViewById(R.id.row_filter_feedback);

			emptyView = itemView.findViewById(R.id.row_empty);
		}
	}

	/**
	 * The list last passed in; setEvents in mode 4 checks incoming events against it to find new
	 * ones.
	 */
	private List<Event> events;

	private List<ClientFilter> filters;

	// lista che contiene eventi e filtri
	private List<Object> items;

	/**
	 * Height given to the top row at position 0; set to 0 here and not changed elsewhere in this
	 * class, so that row collapses.
	 */
	private int emptyHeight;

	/**
	 * Created lazily by addListener; the click handlers iterate it when a row is tapped.
	 */
	List<EventListener> listeners;

	// lista di icone di placeholder per l'avatar dell'utente
	private List<Integer> placeholderIcons;

	/**
	 * Chooses how setEvents applies a new list: 3 rebuilds everything, 4 inserts only new events,
	 * and any other value just stores the list.
	 */
	private int mode;

	public EventListAdapter2(List<Event> events, List<ClientFilter> filters, int mode) {
		super();
		this.mode = mode;
		items = new ArrayList<>();
		this.filters = filters;
		this.events = events;
		items.addAll(events);
		// Each filter is inserted at its main category position in the growing list, so earlier
		// insertions shift later ones; e.g. events A, B, C and a filter at 1 give A, F, B, C. A
		// negative position skips the filter and a position past the end appends it.
		for (ClientFilter item : filters) {
			int mainPosition = item.getMainCategoryPosition();
			if (mainPosition >= 0) {
				if (mainPosition < items.size()) {
					items.add(mainPosition, item);
				} else {
					items.add(item);
				}
			}
		}
		emptyHeight = 0;
		// placeholder avatar's icons
		placeholderIcons = Arrays.asList(Constants.Avatars.avatarIcons);
		Collections.shuffle(placeholderIcons);
	}

	/**
	 * Type -1 is the empty message, 0 the top margin, 1 an event, 2 a filter and 3 load-more. With
	 * 3 items the count is 5: position 0 is the margin, 1 to 3 map to items 0 to 2, and 4 is
	 * load-more. With no items the count is 2 and position 1 would also match load-more, which is
	 * why the empty test runs first.
	 */
	@Override public int getItemViewType(int position) {
		int result = 1;
		if (getItemCount() == 2 &&  // Empty view 
				position == 1) {
			result = -1;
		} else if (position == 0) { // CIAO
			result = 0;
		} else if (position - 1 == items.size()) { // LOAD MORE
			result = 3;
		} else {
			// primo blocco di else-if per gli elementi delle liste.
			if (items.get(position - 1) instanceof Event) {
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Inflates the layout for the type from getItemViewType; the row contents are filled later in
	 * onBindViewHolder.
	 */
	@Override public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null;

		switch (viewType) {
		case -1: // Empty
			view = inflater.inflate(R.layout.event_list_empty, parent, false);
			break;
		case 0: // Ciao
			view = inflater.inflate(R.layout.row_empty, parent, false);
			break;
		case 1: // Row Event
			view = inflater.inflate(R.layout.row_event, parent, false);
			break;
		case 2: // Row Filter
			view = inflater.inflate(R.layout.row_filter, parent, false);
			break;
		case 3: // Load more
			view = inflater.inflate(R.layout.row_search_more, parent, false);
			break;
		default:
			break;
		}

		EventViewHolder evh = new EventViewHolder(view);
		return evh;
	}

	@Override public void onBindViewHolder(final EventViewHolder holder, int position) {

		switch (getItemViewType(position)) {
		case 0: // MARGINE SOPRA
			holder.emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, emptyHeight));
			break;
		case 1: // EVENTO
			final Event event = (Event) items.get(position - 1);
			// Events without multimedia still go through Glide with the default drawable, so a
			// recycled row drops any image it showed before.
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

			// Label and count are reset to their defaults first; bindSocialProfiles overrides them
			// only when the event has profiles and no exception occurs.
			holder.socialLabel.setText(R.string.find_out_more);
			holder.socialNumber.setVisibility(View.GONE);
			bindSocialProfiles(event, holder);
			holder.title.setText(event.getTitle());
			holder.venue.setText(Html.fromHtml(event.getVenue().getName()));
			holder.type.setText(Html.fromHtml(event.getType()));
			setEventTypeBackground(event, holder.type);
			holder.time.setText(event.getPrintStartHour());

			// Running events show an orange in-progress label instead of the day label; both
			// branches set the colour because a recycled row may carry the other one.
			if (EventUtils.isHappeningNow(event)) {
				holder.date.setTextColor(holder.date.getContext().getResources().getColor(R.color.orange));
				holder.date.setText(holder.date.getResources().getString(
						R.string.event_list_on_progress));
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


			if (EventUtils.hasConfirmedReservation(event)) {
				holder.booked.setVisibility(View.VISIBLE);
			} else {
				holder.booked.setVisibility(View.GONE);
			}

			// Runs after the price branch so the sold-out text and colour override the printed
			// price.
			if (EventUtils.isSoldOut(event)) {
				holder.price.setTextColor(holder.price.getResources().getColor(R.color.tv_list_event_price_fg_color_soldout));
				holder.price.setText(holder.price.getResources().getString(R.string.soldout_label));
			}

			// The listener captures this row's event and views, and a new one replaces the
			// previous listener on every bind.
			holder.eventFeedback.setOnClickListener(new SafeClickListener() {

				@Override public void onClick(View view) {
					if (isValid()) {

						for (EventListener listener : listeners) {
							listener.onEventClick(event, holder.image, holder.title);
						}
					}
				}
			});
			break;
		case 2: // FILTRO TEMATICO
			// Filter rows show the filter picture and description; a tap goes to each listener's
			// onFilterClick.
			final ClientFilter filter = (ClientFilter) items.get(position - 1);
			Glide.with(holder.filterImage.getContext())
					.load(filter.getImagePicture().getUrl())
					.placeholder(R.drawable.default_event_image)
					.animate(android.R.anim.fade_in)
					.into(holder.filterImage);
			holder.filterTitle.setText(filter.getDescription());
			holder.filterFeedback.setOnClickListener(new SafeClickListener() {
				@Override public void onClick(View view) {
					if (isValid()) {
						for (EventListener listener : listeners) {
							listener.onFilterClick(filter);
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the type badge with the background mapped from the event when the type has non-blank
	 * text; a blank type hides it with INVISIBLE, which keeps its space in the layout.
	 */
	private void setEventTypeBackground(Event event, TextView typeViewHolder) {
		if (!event.getType().trim().isEmpty()) {

			typeViewHolder.setVisibility(View.VISIBLE);

			int typeLabelID = EventTypeMapper.getTypeLabelDrawable(event);

			typeViewHolder.setBackgroundResource(typeLabelID);

		} else {
			typeViewHolder.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the avatar slots of an event row. With no social profile, type FRESH or no profile
	 * collection, every slot gets a reshuffled placeholder icon; otherwise profiles fill slots in
	 * iteration order up to the slot count and remaining slots get placeholders. Placeholder
	 * lookups use the slot index, so the icon list needs at least as many entries as there are
	 * slots.
	 */
	private void bindSocialProfiles(Event event, EventViewHolder holder) {

		UserCircleAvatarView providerImageView;

		EventSocialProfile eventSocialProfile = event.getEventSocialProfile();
		if (eventSocialProfile == null || eventSocialProfile.getType().equals("FRESH") || eventSocialProfile.getProfilesForeignCollection() == null) {

			// Mostro avatar placeholder
			Collections.shuffle(placeholderIcons);
			for (int i = 0; i < holder.avatarContainer.getChildCount(); i++) {
				providerImageView = ((UserCircleAvatarView) holder.avatarContainer.getChildAt(i));
				providerImageView.setHighlight(false);
				Glide.with(holder.image.getContext()).load(placeholderIcons.get(i)).dontAnimate().into(providerImageView);
			}
		} else {
			// Mostro avatar utente

			try {

				// The iterator over the foreign collection has to be closed, hence the inner try
				// with finally.
				CloseableIterator<Profile> iterator = eventSocialProfile.getProfilesForeignCollection().closeableIterator();
				try {

				int i = 0;
				Profile profile;
				while (i < holder.avatarContainer.getChildCount() && iterator.hasNext()) {

					profile = iterator.next();

					providerImageView = (UserCircleAvatarView) holder.avatarContainer.getChildAt(i);
					String imageUrl = profile.getProfilePic().getUrl();

					// Facebook picture URLs are swapped for a smaller variant; other URLs load as
					// they are.
					String smallImage = imageUrl;
					if (imageUrl.contains("facebook")) {
						smallImage = FacebookGraphUtils.getSmallProfilePicture(imageUrl);
					}

					Glide.with(holder.avatarContainer.getContext())
							.load(smallImage)
							.dontAnimate()
							.placeholder(placeholderIcons.get(i))
							.into(providerImageView);

					// Followed profiles are highlighted; both branches set the flag so a recycled
					// view keeps no earlier state.
					if (SocialFollowing.isProfileFollowing(providerImageView.getContext(), profile)) {
						providerImageView.setHighlight(true);
					} else {
						providerImageView.setHighlight(false);
					}
					i++;
				}
				// Slots left without a profile get placeholders, so recycled rows keep no earlier avatars.
				for (; i < holder.avatarContainer.getChildCount(); i++) {
					providerImageView = (UserCircleAvatarView) holder.avatarContainer.getChildAt(i);
					providerImageView.setHighlight(false);
					Glide.with(holder.image.getContext()).load(placeholderIcons.get(i)).dontAnimate().into(providerImageView);
				}
				// The iterator is closed on both the normal and the exceptional path.
				} finally {
					iterator.close();
				}

				// VIEW profiles read as interested, any other type as participants, with the
				// access count shown beside the label.
				if (eventSocialProfile.getType().equals("VIEW")) {
					holder.socialLabel.setText(R.string.interested);
				} else {
					holder.socialLabel.setText(R.string.participants);
				}
				holder.socialNumber.setText(String.valueOf(eventSocialProfile.getNumberOfAccesses()));
				holder.socialNumber.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// Failures in this block are printed and otherwise ignored, leaving the social
				// label and count as onBindViewHolder reset them.
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Adds 2 for the top margin and load-more rows; a null list yields no rows at all.
	 */
	@Override public int getItemCount() {
		return items != null ? items.size() + 2 : 0;
	}

	/**
	 * Scans the previously stored events for the same id; the whole list is checked even after a
	 * match.
	 */
	private boolean isNewEvent(Event event) {
		boolean isNew = true;
		for (Event e : events) {
			if (e.getEventId() == event.getEventId()) {
				isNew = false;
			}
		}
		return isNew;
	}

	/**
	 * Mode 3 rebuilds items like the constructor and redraws everything. Mode 4 keeps the current
	 * items and inserts each incoming event whose id is absent from the previously stored list;
	 * events in one batch are compared only with that old list, not with each other. The new list
	 * is stored in every mode.
	 */
	public void setEvents(List<Event> events) {
		switch (mode) {
		case 3:

			items.clear();
			items.addAll(events);
			for (ClientFilter item : filters) {
				int mainPosition = item.getMainCategoryPosition();
				if (mainPosition >= 0) {
					if (mainPosition < items.size()) {
						items.add(mainPosition, item);
					} else {
						items.add(item);
					}
				}
			}
			notifyDataSetChanged();

			break;
		case 4:
			Event event;
			for (Event e : events) {
				if (isNewEvent(e)) {
					// The loop runs to items.size() inclusive so the last pass can append. An
					// event goes before the first event with a greater ordering or the first
					// filter whose main category position exceeds its ordering. Example: orderings
					// 1 and 3 plus a new ordering 2 insert at index 1 and notify adapter position
					// 2, the +1 covering the top row.
					for (int i = 0; i < items.size() + 1; i++) {
						event = e;
						if (i == items.size()) {
							items.add(i, event);
							notifyItemInserted(i + 1);
							break;
						} else if (items.get(i) instanceof Event) {
							if (((Event) items.get(i)).getOrdering() > event.getOrdering()) {
								items.add(i, event);
								notifyItemInserted(i + 1);
								break;
							}
						} else {
							if (((ClientFilter) items.get(i)).getMainCategoryPosition() > event.getOrdering()) {
								items.add(i, event);
								notifyItemInserted(i + 1);
								break;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}

		this.events = events;
	}

	/**
	 * Returns early when the event is already first. Otherwise it removes every item with the same
	 * id and inserts the given event at index 0, adapter position 1 behind the top row; an event
	 * not present before is simply added.
	 */
	public void moveEventToTop(Event event) {
		if (items.size() > 0 && items.get(0) instanceof Event) {
			if (((Event) items.get(0)).getEventId() == event.getEventId()) {
				return;
			} 
		
		}

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof Event && ((Event) items.get(i)).getEventId() == event.getEventId()) {
				items.remove(i);
				notifyItemRemoved(i + 1);
			}
		}

		items.add(0, event);
		notifyItemInserted(1);

	}


	public interface EventListener {
		void onEventClick(Event event, ImageView image, TextView title);

		void onFilterClick(ClientFilter filter);
	}

	/**
	 * The list is created on first use; a listener added twice is called twice.
	 */
	public void addListener(EventListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>(1);
		}
		listeners.add(listener);
	}
}
