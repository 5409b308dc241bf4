/*
 * Shows a task's title. It takes TASK_RENDER events, which the base class routes from the shared
 * TaskViewModel, and binds their text. A TimeoutTimer serves as the expiry delegate, so on resume
 * the base class checks whether the data has expired before reloading.
 */
package com.jalsalio.mvvm.tasks.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.utils.TimeoutTimer;

public class TaskFragment extends TaskFragmentBase {

    private TextView titleView;

    private void bindTitle(TaskViewModel.TaskRenderState state) {
        titleView.setText(state.getText());
    }

    /**
     * The argument keys must match the ones TaskFragmentBase.initPresenter reads; the Boolean is
     * unboxed by putBoolean, so passing null would throw.
     */
    public static TaskFragment newInstance(long taskId, Boolean isGlobalContext) {
        TaskFragment fragment = new TaskFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("com.jalsalio.TASK_ID", taskId);
        arguments.putBoolean("is_global_context", isGlobalContext);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onDataChanged(Event2 event) {
        // Only render snapshots are handled; other event types fall through the switch.
        switch (event.getType()) {
        case TASK_RENDER:
            bindTitle((TaskViewModel.TaskRenderState)event);
            break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has created or reused the presenter, then flags the host as
        // loading.
        getHostCallbacks().setLoading(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.fra_task_detail, null);

        titleView = view.findViewById(R.id.title);
        return view;
    }

    @Override
    public Expirable createDelegate() {
        return new TimeoutTimer();
    }

}
