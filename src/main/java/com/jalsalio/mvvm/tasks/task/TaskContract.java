/*
 * Task data operations and event-listener registration that TaskViewModel uses; TaskPresenter
 * implements them, and setTaskModel can swap in another implementation.
 */
package com.jalsalio.mvvm.tasks.task;

import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.sdk.domain.Task;

public interface TaskContract {
    void loadFromCache();
    void refresh();
    void save(Task.TaskDraft taskDraft);
    void delete();

    void addListener(Callback<Event> listener);
    void removeListener(Callback<Event> listener);
}
