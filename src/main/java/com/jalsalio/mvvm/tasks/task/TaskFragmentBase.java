/*
 * Shared lifecycle for task screens. One TaskViewModel is looked up in the fragment store under
 * its class name, and created from the arguments only when absent, so it survives recreation. The
 * fragment subscribes in onResume and unsubscribes in onPause. On resume it either reloads, when
 * the delegate reports expiry, or republishes the last render state. Subclasses supply the expiry
 * delegate and handle the events.
 */
package com.jalsalio.mvvm.tasks.task;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.utils.Expirable;

public abstract class TaskFragmentBase extends BaseFragment implements DataListener<Event2> {

    private TaskViewModel presenter;

    /**
     * Arguments are read only when no stored presenter exists, so a recreated fragment keeps the
     * loaded fields instead of starting over.
     */
    private void initPresenter() {
        presenter = (TaskViewModel)getStore().get(TaskViewModel.class.getName());
        BaseBundle args = getArguments();
        if (presenter == null) {
            long taskId = args.getLong("com.jalsalio.TASK_ID", -1L);
            boolean isGlobalContext = args.getBoolean("is_global_context");

            presenter = new TaskViewModel(taskId, isGlobalContext, createDelegate());
            getStore().put(TaskViewModel.class.getName(), presenter);
        }
    }

    /**
     * Each refresh goes through loadTask: cache then network on the first load, straight to the
     * network afterwards.
     */
    @Override
    public void markRefreshed() {
        super.markRefreshed();
        presenter.loadTask();
    }

    public abstract Expirable createDelegate();

    protected TaskViewModel getPresenter() {
        return presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPresenter();

        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.removeListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.addListener(this);

        // Runs after addListener, so the render event published by either branch reaches this
        // fragment.
        if (presenter.isLoadRequired()) {
            markRefreshed();
        } else {
            presenter.publishRender();
        }
    }
}
