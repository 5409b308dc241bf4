/*
 * Placeholder calendar row for a header with no events, dated by CalendarHeaderRow.dateFor and
 * carrying a message chosen by header type.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;
import com.jalsalio.mvvm.calendar.CalendarHeaderRow.HeaderType;

public class NoEventsItem extends CalendarItem {
  private String message;

  public NoEventsItem(HeaderType forType) {
    super(ItemType.EMPTY_EVENT);
    setDate(CalendarHeaderRow.dateFor(forType));
    message = pickMessage(forType);
  }

  private String pickMessage(HeaderType forType) {
    // TODAY gets the no events today text; every other header type gets the upcoming text.
    if (forType == HeaderType.TODAY) {
      return getContext().getString(R.string.no_events_today);
    }
    return getContext().getString(R.string.no_events_upcoming);
  }

  public String getMessage() {
    return message;
  }
}
