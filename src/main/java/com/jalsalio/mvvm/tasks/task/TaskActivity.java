/*
 * Opens the task screen by placing a TaskFragment into the toolbar layout's content area. The task
 * id comes from an intent extra or from an "edit" link, and it goes on to the fragment with the
 * global-context flag.
 */
package com.jalsalio.mvvm.tasks.task;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;

public class TaskActivity extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // For a link path like /tasks/42/edit, the segments are [tasks, 42, edit], so get(1)
        // yields 42. It is written into the same extra so both launch styles share the lookup
        // below.
        if (intent.getData() != null && "edit".equals(intent.getData().getLastPathSegment())) {
            intent.putExtra("com.jalsalio.TASK_ID", Long.parseLong(intent.getData().getPathSegments().get(1)));
        }
        // Without an id, -1L reaches the fragment, which the view model and network fetcher treat
        // as a new task.
        TaskFragment fragment = TaskFragment.newInstance(
                    intent.getLongExtra("com.jalsalio.TASK_ID", -1L),
                    intent.getBooleanExtra("is_global_context", false));

        getSupportFragmentManager().beginTransaction()
        .replace(R.id.activity_main_content, fragment, TaskFragment.class.getName())
        .commit();
    }
}
