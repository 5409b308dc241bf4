/*
 * Hosts a single StatusAddFragment and hands up and back navigation to it, using the default back
 * behaviour only when the fragment does not consume the press. The fragment is first looked up by
 * its class-name tag and created only when none is found, so a fragment the manager already holds
 * is reused instead of duplicated.
 */
package com.jalsalio.mvvm.statusAdd;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;

public class StatusAddActivity extends ToolbarActivity {

	private StatusAddFragment fragment;

	@Override
	protected boolean isCustomUpHandled() {
		return fragment.handleUpNavigation();
	}

	@Override
	public void onBackPressed() {
		boolean isHandles = fragment.onBackPressed();
		if (!isHandles) {
			super.onBackPressed();
		}
	}

	private void attachFragment() {
		fragment = (StatusAddFragment) getSupportFragmentManager().findFragmentByTag(StatusAddFragment.class.getName());

		if (fragment == null) {
			Intent intent = getIntent();
			// A missing extra gives -1, which the view model treats as "no space chosen" and which
			// enables the workspace picker.
			long spaceId = intent.getLongExtra("space_id", -1);
			String spaceName = intent.getStringExtra("space_name");

			fragment = StatusAddFragment.newInstance(spaceId, spaceName);

			getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content, fragment, StatusAddFragment.class.getName()).commit();
		}
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		attachFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls in the fragment read the extras of
		// the newest launch.
		setIntent(intent);
	}
}
