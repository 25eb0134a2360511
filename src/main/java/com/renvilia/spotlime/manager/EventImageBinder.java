/*
 * Binds an event's picture into the inherited eventImage view. It loads the event's multimedia URL
 * with Glide through a weakly held activity, and falls back to the default event drawable when
 * there is no event, no multimedia or no URL.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvilia.R;
import com.renvilia.spotlime.model.Event;

import java.lang.ref.WeakReference;

public class EventImageBinder extends EventListViewHolder {


	/**
	 * Weak so this holder does not keep the activity reachable; null when no activity was passed.
	 */
	private final WeakReference<Activity> activityRef;
	
	public EventImageBinder(TextView eventTitle, TextView eventDate, TextView eventVenue,
							TextView eventType, TextView price, TextView promo, TextView eventTime, TextView socialNumber, ImageView eventImage,
							LinearLayout listFooterLayout, LinearLayout interestFriendsContainer, LinearLayout dateSelectViewHolder, boolean isMyAday, Activity activity) {

		super(eventTitle, eventDate, eventVenue, eventType, price, promo, eventTime, socialNumber, eventImage, listFooterLayout,
				interestFriendsContainer, dateSelectViewHolder, isMyAday, activity);
		if(activity!=null){
			activityRef = new WeakReference<Activity>(activity);
		}else{
			activityRef= null;
		}
	}

	@Override
	protected void onEventBound(Event event) {

		if (event !=null && event.getMultimediaResources()!= null && event.getMultimediaResources().getUrl() != null) {
			String imageUrl = event.getMultimediaResources().getUrl();
			// If the activity is absent or already collected, no load starts and the view keeps
			// whatever it showed before.
			if(activityRef!=null){
				Activity activity = activityRef.get();
				if (activity!=null) {
					Glide.with(activity)
					.load(imageUrl)
					.centerCrop()
					.placeholder(R.drawable.default_event_image)
					.into(eventImage);
				}
			}
			
		} else {
			eventImage.setImageResource(R.drawable.default_event_image);
		}
	}
}
