/*
 * A calendar list row of loading type with no index date, whose text is a string resource read
 * when the row is constructed.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;

public class CalendarLoadingRowViewModel extends CalendarRowViewModel {
	
	private String loading;

	public CalendarLoadingRowViewModel() {
		super(CalendarRowType.LOADING);
		setIndexDate(null);
		loading = getContext().getString(R.string.loading_dot);
	}

	public String getLoadingString() {
		return loading;
	}
}
