/*
 * Fetches calendar events for a date range through PodioApi. It uses the global calendar when no
 * positive space id is set and the space calendar otherwise. load stores the limit, callback and
 * range, then starts the request, with this object acting as both result and error listener.
 * Either path reports through EventsCallback with the stored range, and a failure arrives as an
 * empty list.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class CalendarEventLoader implements ApiRequest.ResultListener<Event[]>, ApiRequest.ErrorListener {

  /**
   * Shared by both listener paths; a second load on the same instance replaces range and listener
   * before the first reply arrives.
   */
  protected DateRange range;
  private EventsCallback listener;
  /**
   * Sent as false on every request made by this class.
   */
  private boolean includeHidden = false;
  private long spaceId = 0;
  private int limit;

  public CalendarEventLoader() {}

  public CalendarEventLoader(int spaceId) {
    this.spaceId = spaceId;
  }

  protected void fetchEvents(DateRange range) {
    // A spaceId of 0, as set by the no-argument constructor, or below selects the global calendar.
    if (spaceId <= 0) {
      PodioApi.calendar
          .getGlobalCalendar(range.getStart(), range.getEnd(), limit, includeHidden)
          .withResultListener(this).withErrorListener(this);
    } else {
      PodioApi.calendar
          .getSpaceCalendar(spaceId, range.getStart(), range.getEnd(), limit, includeHidden)
          .withResultListener(this).withErrorListener(this);
    }
  }

  public void load(Date startDate, Date endDate, EventsCallback listener, int limit) {
    this.limit = limit;
    this.listener = listener;
    range = new DateRange(startDate, endDate);
    fetchEvents(range);
  }

  @Override
  public boolean onRequestPerformed(Event[] result) {
    listener.onEventsLoaded(Arrays.asList(result), range);
    return true;
  }

  @Override
  public boolean onErrorOccurred(Throwable error) {
    listener.onEventsLoaded(new ArrayList<Event>(0), range);
    return false;
  }

  public static interface EventsCallback {
    public void onEventsLoaded(Collection<Event> events, DateRange range);
  }

}
