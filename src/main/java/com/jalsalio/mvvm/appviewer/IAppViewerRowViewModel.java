/*
 * Contract for rows that expose a title and a view type, either section (0) or content (1).
 */
package com.jalsalio.mvvm.appviewer;

public interface IAppViewerRowViewModel {
	public static final int VIEW_TYPE_SECTION = 0;
	public static final int VIEW_TYPE_CONTENT = 1;

	String getTitle();

	int getViewType();
}
