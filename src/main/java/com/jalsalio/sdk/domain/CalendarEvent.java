package com.jalsalio.sdk.domain;

/**
 * An event of the calendar, named by its app and workspace; see {@link Event}.
 */
public class CalendarEvent extends Event {

	public String getAppName() {
		return getApp() != null ? getApp().getName() : null;
	}

	/**
	 * @return the name of the app's workspace, or null when it is not known.
	 */
	public String getWorkspaceName() {
		// Either the app or its space may be missing; both cases give null.
		Space2 space = getApp() != null ? getApp().getSpace() : null;
		return space != null ? space.getName() : null;
	}

}
