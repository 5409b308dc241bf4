package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.TaskTabsFragment;

/**
 * The task lists (my tasks, delegated, completed) of the user, or of one workspace when
 * "content_type" is 1 with "space_id" and "space_name". "com.jalsalio.tab_content_index" picks the
 * tab to open.
 */
public class Tasks extends PodioActionBarActivity {

	private static final int REQUEST_CODE_TASK = 987;

	@Override
	public int getChildLayoutViewId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (savedInstanceState == null) {
			TaskTabsFragment fragment = intent.hasExtra("com.jalsalio.tab_content_index")
					? TaskTabsFragment.newInstance(intent.getIntExtra("com.jalsalio.tab_content_index", 0))
					: new TaskTabsFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_content, fragment)
					.commit();
		}

		if (intent.getIntExtra("content_type", 0) == 1) {
			setActionBarTitle(intent.getStringExtra("space_name"));
		} else {
			setActionBarTitle(R.string.dashboard_btn_tasks);
		}
	}

	/**
	 * The task screens the list opens report back under 987; the lists are then reloaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TASK) {
			refreshEverything();
		}
	}
}
