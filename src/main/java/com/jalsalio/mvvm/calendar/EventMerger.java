/*
 * Joins two event loads, one past and one future, into a single EventsCallback notice. Each
 * callback from createPastCallback or createFutureCallback widens the merged DateRange toward its
 * own side. It then adds its events to the shared collection without duplicates and counts
 * pendingCount down. The wrapped callback fires when the second reply arrives. The helpers that
 * touch the shared fields are synchronized on the merger.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.mvvm.calendar.CalendarEventLoader.EventsCallback;
import com.jalsalio.sdk.domain.Event;

import java.util.ArrayList;
import java.util.Collection;

public class EventMerger {

  private int pendingCount = 2; // callbacks still awaited before notifying
  private EventsCallback callback;
  private Collection<Event> events = null;
  private DateRange range = null;

  public EventMerger(EventsCallback listener) {
    this.callback = listener;
  }

  /**
   * Null or empty new events leave the current collection unchanged. The first non-empty batch is
   * copied, so later addAll calls change only the merger's own list. Duplicates are found by
   * equals, and the first copy is kept.
   */
  private synchronized Collection<Event> unionEvents(Collection<Event> newEvents,
    Collection<Event> currentEvents) {

    if (newEvents == null || newEvents.size() == 0) {
      return currentEvents;
    }
    Collection<Event> unionEvents;
    if (currentEvents == null || currentEvents.isEmpty()) {
      unionEvents = new ArrayList<Event>(newEvents);
    } else {
      ArrayList<Event> oldCopy = new ArrayList<Event>(newEvents);
      currentEvents.addAll(oldCopy);
      unionEvents = removeDuplicates(currentEvents);
    }

    return unionEvents;

  }

  /**
   * Example: a current range of days 10-20 with a past batch for days 5-15 gives days 5-20, and a
   * future batch for days 15-25 gives days 10-25. When the appended range does not reach further
   * on its side, appended is returned and current is dropped.
   */
  private synchronized DateRange clipRange(DateRange current, DateRange appended,
    TimeFrame forTimeFrame) {

    if (current == null) {
      return appended;
    }
    if (forTimeFrame == TimeFrame.PAST && appended.getStart().before(current.getStart()))
      return new DateRange(appended.getStart(), current.getEnd());
    if (forTimeFrame == TimeFrame.FUTURE && appended.getEnd().after(current.getEnd()))
      return new DateRange(current.getStart(), appended.getEnd());
    return appended;
  }

  /**
   * Fires when the count reaches exactly zero; later calls push it negative and stay silent. Any
   * two calls reach zero, even two from the same callback.
   */
  private synchronized void notifyIfDone() {
    pendingCount--;
    if (pendingCount == 0)
      callback.onEventsLoaded(events, range);
  }

  /**
   * Keeps first occurrences in their order; the contains check makes this quadratic in the number
   * of events.
   */
  private Collection<Event> removeDuplicates(Collection<Event> events) {
    Collection<Event> result = new ArrayList<Event>();
    for (Event e : events) {
      if (result.contains(e))
        continue;
      result.add(e);
    }
    return result;
  }

  public synchronized EventsCallback createFutureCallback() {
    return new EventsCallback() {

      @Override
      public void onEventsLoaded(Collection<Event> futureEvents, DateRange forRange) {

        range = clipRange(range, forRange, TimeFrame.FUTURE);
        events = unionEvents(futureEvents, events);
        notifyIfDone();
      }
    };
  }

  public synchronized EventsCallback createPastCallback() {
    return new EventsCallback() {
      @Override
      public void onEventsLoaded(Collection<Event> pastEvents, DateRange range) {

        // The parameter shadows the field, so the field is named through EventMerger.this.
        EventMerger.this.range = clipRange(EventMerger.this.range, range, TimeFrame.PAST);
        events = unionEvents(pastEvents, events);
        notifyIfDone();
      }
    };
  }

}
