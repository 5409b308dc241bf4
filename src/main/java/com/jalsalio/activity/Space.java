package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.AppDashboardFragment;
import com.jalsalio.activity.fragments.SpacesFragment;

/**
 * Shows the apps of the workspace named by the "space_id" and "space_name" extras. Without a space
 * id it lists the organizations and their workspaces of the intent's content URI instead.
 */
public class Space extends PodioActionBarActivity {

	@Override
	public int getChildLayoutViewId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		boolean isSpace = intent.hasExtra("space_id");

		if (savedInstanceState == null) {
			Fragment fragment = isSpace ? AppDashboardFragment.newInstance() : SpacesFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_content, fragment)
					.commit();
		}

		if (isSpace) {
			setActionBarTitle(intent.getStringExtra("space_name"));
			if (getSupportActionBar() != null) {
				getSupportActionBar().setLogo(intent.getBooleanExtra("space_is_regular", true)
						? R.drawable.workspaceicon : R.drawable.green_employeenetwork);
			}
		} else {
			setActionBarTitle(R.string.dashboard_btn_org_spaces);
		}
	}
}
