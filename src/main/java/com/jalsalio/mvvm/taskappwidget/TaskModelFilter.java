/*
 * Holds a widget's task query choices: an id that TaskNetworkManager matches against the three
 * constants, plus optional today-only, space and grouping settings. The setters return this for
 * chaining, and toString returns the id, which selects the request kind.
 */
package com.jalsalio.mvvm.taskappwidget;

import com.jalsalio.sdk.provider.TaskProvider.GetTaskFilter.Grouping;

public class TaskModelFilter {

    public static final String MY_TASKS = "my_tasks";
    public static final String MY_DELEGATED_TASKS = "my_delegated_tasks";
    public static final String MY_COMPLETED_TASKS = "my_completed_tasks";

    private boolean isOnlyToday = false;
    /**
     * -1 means no space restriction; TaskNetworkManager skips the space filter on that value.
     */
    private long spaceId = -1;
    /**
     * Null means no grouping is sent.
     */
    private Grouping grouping = null;
    private String id;

    public TaskModelFilter(String id) {
        this.id = id;
    }

    public Grouping getGrouping() {
        return grouping;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public boolean isOnlyToday() {
        return isOnlyToday;
    }

    public TaskModelFilter setGrouping(Grouping grouping) {
        this.grouping = grouping;
        return this;
    }

    /**
     * One-way: no setter clears the flag once it is set.
     */
    public TaskModelFilter setIsOnlyToday() {
        this.isOnlyToday = true;
        return this;
    }

    public TaskModelFilter setSpaceId(long spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public String toString() {
        return id;
    }
}
