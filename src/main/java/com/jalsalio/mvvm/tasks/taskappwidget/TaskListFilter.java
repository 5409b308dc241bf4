/*
 * Holds the query options for one task list: which list (mine, delegated or completed), an
 * optional today-only flag, a space id and a grouping. They are set through chained with... calls,
 * each returning the same instance.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import com.jalsalio.sdk.provider.TaskQuery;

public class TaskListFilter {

    public enum TaskListType{
        MY_TASKS("my_tasks"), MY_DELEGATED_TASKS("my_delegated_tasks"), MY_COMPLETED_TASKS("my_completed_tasks");
        private String label;

        TaskListType(String label){
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Defaults when no with... call sets them: not today-only, space id -1, no grouping.
     */
    private TaskListType type;
    private boolean isOnlyToday = false;
    private long spaceId = -1;
    private TaskQuery.Builder.Grouping grouping = null;

    public TaskListFilter(TaskListType type){
        this.type = type;
    }

    /**
     * Returns the grouping, not the list type; getTypeValue returns the list type.
     */
    public TaskQuery.Builder.Grouping getType() {
        return grouping;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public TaskListType getTypeValue(){
        return type;
    }

    public boolean isOnlyToday() {
        return isOnlyToday;
    }


    public TaskListFilter withGrouping(TaskQuery.Builder.Grouping grouping){
        this.grouping = grouping;
        return this;
    }

    /**
     * Only turns the flag on; nothing in this class turns it off again.
     */
    public TaskListFilter withOnlyToday(){
        this.isOnlyToday = true;
        return this;
    }

    public TaskListFilter withSpaceId(long spaceId){
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public String toString() {
        return "TasListModelFilter{" +
                "type='" + type.toString() + '\'' +
                ", isOnlyToday=" + isOnlyToday +
                ", spaceId=" + spaceId +
                ", grouping=" + grouping +
                '}';
    }
}
