package com.jalsalio.activity;

import android.net.Uri;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.mvvm.tasks.task.TaskFragment;

/**
 * Shows the task whose id is the last segment of the intent's data URI (.../task/&lt;id&gt;).
 * "content_type" 0 opens it in the global context, 1 in its workspace.
 */
public class TaskItem extends ToolbarActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleById(R.string.task);

        if (savedInstanceState == null) {
            Uri data = getIntent().getData();
            long taskId = -1L;
            if (data != null && data.getLastPathSegment() != null) {
                try {
                    taskId = Long.parseLong(data.getLastPathSegment());
                } catch (NumberFormatException e) {
                    taskId = -1L;
                }
            }
            boolean isGlobal = getIntent().getIntExtra("content_type", 0) == 0;

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_content, TaskFragment.newInstance(taskId, isGlobal), TaskFragment.class.getName())
                    .commit();
        }
    }
}
