package com.renvilia.spotlime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.activity.EventActivity;
import com.renvilia.spotlime.activity.FilterActivity;
import com.renvilia.spotlime.manager.EventListAdapter3;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.FilterManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.renvilia.spotlime.utils.FontCache;

import java.util.List;

/**
 * <p>
 * Fragment that displays the list of events of one tab and the filter
 * buttons.
 *
 */
public class EventListFragment
  extends NetworkAwareFragment
{

  /**
   * Mandatory argument key
   *
   */
  private static final String EVENT_ID_KEY = "eventIdKey";

  /**
   * The fragment initialization parameter, index of the tab to load
   * (0 today, 1 tomorrow, 2 after tomorrow)
   */
  protected int eventId;

  /**
   * Host activity providing the lists of events
   */
  protected EventListProvider eventListHost = null;

  /**
   * List of events
   */
  private ListView eventListView = null;

  /**
   * Fake tab space (transparent)
   */
  private LinearLayout fakeTabSpace = null;

  /**
   * Adapter used to populate {@link #eventListView}
   */
  private EventListAdapter3 adapter = null;

  /**
   * Filter button shown in the list footer
   */
  private Button activeButton = null;

  /**
   * Filter button shown in the refine view
   */
  private Button borderButton = null;

  /**
   * List footer containing {@link #activeButton}
   */
  private View activeButtonView = null;

  /**
   * Refine view containing {@link #borderButton}
   */
  private View refineButtonView = null;

  /** Single ListView's item click listener */
  private EventItemClickListener itemClickListener = null;
  
  private TextView emptyFooterText1 = null;
  private TextView emptyFooterText2 = null;

  /**
   * Use this factory method to create a new instance of this fragment
   *
   * @param eventId
   *          index of the tab to load
   * @return A new instance of fragment EventListFragment.
   */
  public static EventListFragment newInstance (int eventId)
  {
    // eventId travels in the arguments bundle, not a constructor parameter, because the framework
    // recreates fragments through the empty constructor and restores their arguments.
    EventListFragment fragment = new EventListFragment ();
    Bundle args = new Bundle ();
    args.putInt (EVENT_ID_KEY, eventId);
    fragment.setArguments (args);
    return fragment;
  }

  /**
   * Must stay public and parameterless so the framework can re-instantiate the fragment.
   */
  public EventListFragment ()
  {
    // Required empty public constructor
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    Bundle args = getArguments ();
    // Without arguments eventId keeps its default 0, which getEventsForTab maps to today.
    if (args != null)
    {
      eventId = args.getInt (EVENT_ID_KEY);
    }
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View rootView = null;
    // With no container no view is built, so the view fields stay null; updateButtonsVisibility,
    // refreshList and clearList check for null before using them.
    if (container == null)
    {
      return null;
    }
    rootView = inflater.inflate (
        R.layout.fragment_event_list_activity_with_fragments, container, false);
    
    View emptyView = rootView.findViewById(R.id.i_empty_list_view);
    if (emptyView != null)
    {
      emptyFooterText1 = (TextView) emptyView.findViewById(R.id.list_event_footer_text1);
      emptyFooterText2 = (TextView) emptyView.findViewById(R.id.list_event_footer_text2);
    }
    
    eventListView = (ListView) rootView.findViewById (R.id.myFragmentListView);
    // Header and footer are inflated without a parent so they can be added to the ListView.
    fakeTabSpace = (LinearLayout) inflater
        .inflate (R.layout.fake_tab_space, null);
    activeButtonView = inflater
        .inflate (R.layout.active_button, null);
    activeButton = (Button) activeButtonView
        .findViewById (R.id.bt_active_button);
    refineButtonView = rootView
        .findViewById(R.id.i_list_events_refine_button);
    borderButton = (Button) refineButtonView
        .findViewById (R.id.bt_active_border_button);
    // Header and footer are added before setAdapter, because older platform versions of ListView
    // accept headers only before an adapter is set.
    eventListView.addHeaderView (fakeTabSpace);
    eventListView.addFooterView (activeButtonView);
    FilterButtonClickListener filterButtonListener = new FilterButtonClickListener();
    String buttonLabel = getResources().getString(R.string.bt_filter_cerchi_altro_label);
    if (this.activeButton != null)
    {
      this.activeButton.setText(buttonLabel);
      this.activeButton.setOnClickListener(filterButtonListener);
    }
    if (this.borderButton != null)
    {
      this.borderButton.setText(buttonLabel);
      this.borderButton.setOnClickListener(filterButtonListener);
    }

    // Events are read from the host when the view is created; if onAttach found no
    // EventListProvider, the adapter receives null.
    adapter =
        new EventListAdapter3 (getActivity (),
            R.layout.single_event_row, getEventsForTab(),
            EventUtils.isScopriIconVisible(getActivity()));
    eventListView.setAdapter(adapter);
    // The empty view replaces the list while the adapter holds no events; it is null if the layout
    // lacks it.
    eventListView.setEmptyView(emptyView);

    // go to event selected by user //
    itemClickListener = new EventItemClickListener();
    eventListView.setOnItemClickListener(itemClickListener);

    applyFonts ();
    return rootView;
  }

  @Override
  public void onAttach (Activity activity)
  {
    super.onAttach (activity);
    // The host is re-evaluated on every attach, so a host from an earlier activity is dropped.
    if (activity != null && activity instanceof EventListProvider)
    {
      this.eventListHost = (EventListProvider) activity;
    }
    else
    {
      this.eventListHost = null;
    }
  }

  @Override
  public void onResume ()
  {
    super.onResume ();
    // Runs after NetworkAwareFragment.onResume has checked the network.
    updateButtonsVisibility ();
  }

  @Override
  public void onStop ()
  {
    super.onStop ();
  }

  /**
   * Applies custom fonts to this page's texts
   */
  private void applyFonts ()
  {
    Typeface typeface_medium =
        FontCache.get ("font/BrandonGrotesque-Medium.ttf", getActivity ());
    Typeface typeface_regular = FontCache
        .get ("font/BrandonGrotesque-Regular.ttf", getActivity ());

    if (borderButton != null)
    {
      borderButton.setTypeface (typeface_medium);
    }

    if (activeButton != null)
    {
      activeButton.setTypeface (typeface_medium);
    }
    if (emptyFooterText1 != null)
    {
    	emptyFooterText1.setTypeface(typeface_regular);
    }
    if (emptyFooterText2 != null)
    {
    	emptyFooterText2.setTypeface(typeface_regular);
    }
  }

  public void onHostReady ()
  {
    // does nothing by default
  }

  /**
   * Shows the border button or the footer button depending on
   * {@link #isOnline()}
   */
  public void updateButtonsVisibility ()
  {
    if (isOnline ())
    {
      if (borderButton != null)
      {
        this.borderButton.setVisibility (View.VISIBLE);
      }
      if (activeButtonView != null)
      {
        activeButtonView.setVisibility(View.INVISIBLE);
      }
    }
    else
    {
      if (borderButton != null)
      {
        this.borderButton.setVisibility (View.GONE);
      }
      if (activeButtonView != null)
      {
        activeButtonView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Retrieves from {@link #eventListHost} the event list of this tab
   *
   * @return the events of this tab, or null without a host
   * @see EventListProvider
   */
  protected List<Event> getEventsForTab ()
  {
    List<Event> eventList = null;
    if (eventListHost != null)
    {
      // 0 is today, 1 tomorrow and 2 after tomorrow; any other index falls back to today.
      switch (eventId)
      {
      case 0:
      {
        eventList = eventListHost.getListEventsToday ();
        break;
      }
      case 1:
      {
        eventList = eventListHost.getListEventsTomorrow ();
        break;
      }
      case 2:
      {
        eventList = eventListHost.getListEventsAfterTomorrow ();
        break;
      }
      default:
      {
        eventList = eventListHost.getListEventsToday ();
        break;
      }
      }
    }
    return eventList;
  }

  /**
   * Called by ListView's onItemClickListener, delegates the opening of the
   * given event to the host {@link EventActivity}
   *
   * @param event
   */
  public void openEvent (Event event)
  {
    // Precondition: the host activity must be an EventActivity, otherwise the cast throws
    // ClassCastException.
    EventActivity eventActivity =
        (EventActivity) getActivity ();
    eventActivity.launchSingleEventActivity (event);
  }

  public class EventItemClickListener
    implements
      AdapterView.OnItemClickListener
  {
    /**
     * Timestamp in milliseconds of last onItemClick event
     */
    private long lastClickTime = 0L;

    /**
     * Update the lastClickTime
     */
    private void updateLastClickTime ()
    {
      this.lastClickTime = DateTimeUtilities.getCurrentTimestampMilliseconds ();
    }

    /**
     * Checks if current event can be accepted
     *
     * @return true if 2 seconds have been passed from last onItemClick
     *         event, false otherwise
     */
    private boolean isClickAllowed ()
    {
      long currentTimestamp = DateTimeUtilities.getCurrentTimestampMilliseconds ();
      // Two-second debounce: with lastClickTime 10000, a click at 11500 is ignored (1500 < 2000)
      // and one at 12000 is accepted.
      return ( (currentTimestamp - lastClickTime) >= 2 * 1000L);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View v, int position, long id)
    {
      if (isClickAllowed ())
      {
        // position counts the header row, so the item is read through the ListView, which accounts
        // for the header, rather than straight from the adapter.
        Object item = eventListView.getItemAtPosition (position);
        if (item instanceof Event)
        {
          updateLastClickTime ();
          openEvent ((Event) item);
        }
      }
    }
  }

  public void refreshList ()
  {
    if (adapter != null)
    {
      // Rereads this tab's list from the host, then notifies the adapter so the rows redraw.
      adapter.setEvents (getEventsForTab ());
      adapter.notifyDataSetChanged ();
      if (adapter.isEmpty ())
      {

        // Expects activeButton to be bound; the footer button is hidden while there is nothing to
        // list.
        activeButton.setVisibility (View.GONE);
      }
      else
      {
        activeButton.setVisibility (View.VISIBLE);
      }
    }
  }
  
  public void clearList ()
  {
    if (adapter != null)
    {
      adapter.clearEvents();
      adapter.notifyDataSetChanged ();
    }
  }

  public class FilterButtonClickListener
    implements android.view.View.OnClickListener
  {
    @Override
    public void onClick (View v)
    {
      openFilters ();
    }
  }

  public void openFilters ()
  {
    ( (SpotlimeApp) getActivity().getApplication ()).getGlobalTracker ()
        .send (new com.google.android.gms.analytics.HitBuilders.EventBuilder ().setCategory ("listaEventi")
            .setAction ("mostraFiltriCategorie").setLabel ("").build ());
    Intent intent = new Intent (getActivity (), FilterActivity.class);
    getActivity().startActivity (intent);
  }

  /**
   * Reports FilterManager.isFilterEnabled, not network connectivity.
   */
  private boolean isOnline ()
  {
    return FilterManager.isFilterEnabled (getActivity ());
  }
  
  public boolean isListEmpty()
  {
    // True both before the view exists (no adapter) and when the adapter holds no events.
    return (adapter==null || (adapter != null && adapter.isEmpty()));
  }
}
