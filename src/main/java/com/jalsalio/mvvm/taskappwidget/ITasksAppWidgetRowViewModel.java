/*
 * Describes one widget list row by its text and a view type, with constants for content, section
 * and load-more rows, and names the section kinds.
 */
package com.jalsalio.mvvm.taskappwidget;

public interface ITasksAppWidgetRowViewModel {
	public static int ITEM_VIEW_TYPE_CONTENT = 0;
	public static int ITEM_VIEW_TYPE_SECTION = 1;
	public static int ITEM_VIEW_TYPE_LOAD_MORE = 2;

	public int getItemViewType();

	public String getText();

	public static enum SECTION_TYPE {
		OVERDUE, TODAY, TOMORROW, UPCOMMING, LATER
	}
}
