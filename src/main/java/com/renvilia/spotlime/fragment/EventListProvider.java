package com.renvilia.spotlime.fragment;

import com.renvilia.spotlime.model.Event;

import java.util.List;

/**
 * <p>
 * Declares the methods a host activity implements to provide the lists of
 * events to its fragments
 *
 */
public interface EventListProvider
{
  /**
   * Called by upper fragments to retrieve a list of Event objects to be set in
   * their adapters
   *
   * @return
   */
  public List<Event> getListEventsToday ();

  /**
   * Called by upper fragments to set list of events
   *
   * @param listEvents
   */
  void setListEventsToday (List<Event> listEvents);

  /**
   * Called by upper fragments to retrieve a list of Event objects to be set in
   * their adapters
   *
   * @return
   */
  public List<Event> getListEventsTomorrow ();

  /**
   * Called by upper fragments to set list of events
   *
   * @param listEvents
   */
  void setListEventsTomorrow (List<Event> listEvents);

  /**
   * Called by upper fragments to retrieve a list of Event objects to be set in
   * their adapters
   *
   * @return
   */
  public List<Event> getListEventsAfterTomorrow ();

  /**
   * Called by upper fragments to set list of events
   *
   * @param listEvents
   */
  void setListEventsAfterTomorrow (List<Event> listEvents);
  
  /**
   * Takes no list. EventListFragment reads tab lists only through the getters, and maps tab 0 and
   * any unknown index to getListEventsToday.
   */
  void setListEventsUpdateUI ();

  /**
   * Call this method when user clicks on a tab's title
   *
   * @param index
   */
  void selectTabIndex (int index);
}
