package com.jalsalio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.ContactListFragment;

/**
 * The contacts of the intent's CONTACT_URI: the user's connections, or with "content_type" 1 the
 * members of the workspace named by "space_id" and "space_name".
 */
public class Contacts extends ToolbarActivity {

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_content,
							ContactListFragment.newInstance(intent.getBooleanExtra("space_is_regular", false)))
					.commit();
		}

		if (intent.getIntExtra("content_type", 0) == 1) {
			showMessage(intent.getStringExtra("space_name"));
		} else {
			setTitleById(R.string.connections);
		}
	}
}
