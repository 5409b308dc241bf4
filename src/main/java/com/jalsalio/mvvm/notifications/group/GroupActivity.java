/*
 * Hosts the notification group screen. On creation it reuses the fragment stored under the
 * fragment's class name, which exists after recreation. Otherwise it builds a new fragment from
 * the reference type and id in the launch intent and places it in the main content container. Up
 * navigation is handed to that fragment.
 */
package com.jalsalio.mvvm.notifications.group;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.sdk.domain.ObjectType;

public class GroupActivity extends ToolbarActivity {

	private NotificationGroupFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachFragment();

	}

	private void attachFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment = (NotificationGroupFragment) fragmentManager
		        .findFragmentByTag(NotificationGroupFragment.class.getName());
		if (fragment == null) {

			Intent extras = getIntent();
			ObjectType type = (ObjectType) extras
			        .getSerializableExtra(NotificationGroupFragment.KEY_REFERENCE_TYPE);
			// A missing id extra becomes -1, which is passed on unchanged.
			long referenceId = extras.getLongExtra(NotificationGroupFragment.KEY_REFERENCE_ID, -1);
			fragment = NotificationGroupFragment.newInstance(referenceId, type);
			getSupportFragmentManager().beginTransaction()
			        .replace(R.id.activity_main_content, fragment,
			                NotificationGroupFragment.class.getName())
			        .commit();
		}

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	protected boolean isCustomUpHandled() {
		// Relies on attachFragment having set the field during onCreate.
		return fragment.navigateUp();
	}
}
