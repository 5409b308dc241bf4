/*
 * Widget list task row, view type 0, that wraps one Task with the due group it was placed in and
 * exposes the text, due date, reference and responsible name the row displays.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.utils.DateHelper;

public class TaskItem2 extends BasePresenter<Void> implements TaskListItem{

    private Resources resources;
    private DueGroup section;
    private Task task;
    
    public TaskItem2(Resources resources, DueGroup section, Task task){
        this.resources = resources;
        this.section = section;
        this.task = task;
    }
    
    private boolean hasDueDate(){
        return task.getDueOnString() != null;
    }
    
    /**
     * Returns a color resource id, not a color value; only OVERDUE and TODAY get a color, and
     * every later group maps to transparent.
     */
    public int getSectionColor(){
        switch (section) {
            case OVERDUE:
                return R.color.tasks_overdue;
            case TODAY:
                return R.color.tasks_today;
            case TOMORROW:
            case UPCOMMING:
            case LATER:
            default:
                return android.R.color.transparent;
        }
    }
    
    public long getTaskId(){
        return task.getTaskId();
    }
    
    public boolean hasReference(){
        return task.getReference()!=null;
    }
    
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return task.getText();
    }
    
    /**
     * A task with no due string shows the localized no-due-date text; otherwise the date is
     * formatted, including the time only when the task has one.
     */
    public String getDueText(){
        return hasDueDate() ? DateHelper.formatDateTime(task.getDueOnString(), task.hasDueTime()) : resources.getString(R.string.no_due_date);
    }
    
    /**
     * Call only when hasReference is true, because the reference is dereferenced directly.
     */
    public String getReferenceTitle(){
        return task.getReference().getTitle();
    }
    
    public String getResponsibleName(){
        return task.getResponsible() == null ? "" : task.getResponsible().getName();
    }

}
