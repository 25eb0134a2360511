/*
 * Fragment that shows one image: newInstance stores the URL in the argument bundle, onCreate reads
 * it back into eventImageUrl, and onCreateView inflates the layout, finds the ImageView and loads
 * the URL into it with Glide. When the URL is missing or empty, a default drawable is shown
 * instead.
 */
package com.renvilia.spotlime.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvilia.R;

/**
 * A simple fragment displaying only the image URL given as argument
 *
 */
public class EventImageFragment
  extends Fragment
{
  /**
   * Bundle key shared by newInstance, which writes it, and onCreate, which reads it; changing it
   * on one side only leaves the URL null.
   */
  private static final String MULTIMEDIA_RESOURCE_URL = "MULTIMEDIA_RESOURCE_URL";

  private String eventImageUrl = null;

  /**
   * {@link ImageView} showing the event image
   */
  private ImageView imageView = null;

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    Bundle args = getArguments ();
    if (args != null)
    {
      this.eventImageUrl = args.getString (MULTIMEDIA_RESOURCE_URL);
    }
  }

  @Override
  public View onCreateView (LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState)
  {
    View view = null;
    // With no parent container nothing is inflated, so imageView stays null and loadImage never
    // runs.
    if (container == null)
    {
      return null;
    }
    view = inflater.inflate (R.layout.single_event_image, container, false);
    this.imageView = (ImageView) view.findViewById (R.id.eiv_event_general_image);
    // Must follow the findViewById above, since loadImage writes into imageView in both of its
    // branches.
    loadImage ();
    return view;
  }

  public static EventImageFragment newInstance (String imageUrl)
  {
    EventImageFragment fragment = new EventImageFragment ();
    Bundle args = new Bundle();
    args.putString (EventImageFragment.MULTIMEDIA_RESOURCE_URL, imageUrl);
    fragment.setArguments (args);
    return fragment;
  }

  public String getImageUrl ()
  {
    return eventImageUrl;
  }

  private void loadImage ()
  {
    // Null covers a fragment created without arguments; null and empty both show the default
    // drawable directly, while a real URL shows it only as Glide's placeholder until the image
    // arrives.
    if (eventImageUrl != null && !eventImageUrl.isEmpty())
    {
      Glide
          .with(this)
          .load (eventImageUrl)
          .placeholder(R.drawable.default_event_image)
          .into (this.imageView);
    }
    else
    {
      this.imageView.setImageResource (R.drawable.default_event_image);
    }
  }
}
