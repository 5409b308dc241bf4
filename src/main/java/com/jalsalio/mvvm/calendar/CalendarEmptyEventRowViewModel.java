/*
 * Row model shown when a section has no events, dated the same way as the matching header row and
 * holding a localized message.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;

public class CalendarEmptyEventRowViewModel extends CalendarRowViewModel {
	private String emptyEventMessage;

	public CalendarEmptyEventRowViewModel(CalendarHeaderRowViewModel.HeaderType type) {
		super(CalendarRowType.EMPTY_EVENT);
		this.setIndexDate(CalendarHeaderRowViewModel.headerTypeToIndexDate(type));
		this.emptyEventMessage = formatMessage(type);
	}

	private String formatMessage(CalendarHeaderRowViewModel.HeaderType type) {
		String eventMessage;
		// Only TODAY gets the today message; UPCOMPING and TOMORROW both fall through to the
		// upcoming one.
		if (type == CalendarHeaderRowViewModel.HeaderType.TODAY) {
			eventMessage = getContext().getString(R.string.no_events_today);
		} else {
			eventMessage = getContext().getString(R.string.no_events_upcoming);
		}
		return eventMessage;
	}

	public String getEmptyEventMessage() {
		return this.emptyEventMessage;
	}
}
