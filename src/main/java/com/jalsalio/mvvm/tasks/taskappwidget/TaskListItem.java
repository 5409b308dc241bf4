/*
 * Common shape of widget list rows; the three view-type codes pick the row layout in getViewAt.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

public interface TaskListItem {

    int TYPE_TASK = 0;
    int TYPE_SECTION = 1;
    int TYPE_LOAD_MORE = 2;

    int getViewType();

    String getTitle();

    enum DueGroup {
        OVERDUE, TODAY, TOMORROW, UPCOMMING, LATER
    }

}
