package com.jalsalio.mvvm.stream.detail;

import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.activity.ToolbarActivity;

public class StreamObjectActivity extends ToolbarActivity {

	private static final int REQUEST_CODE = 1;

	private StreamObjectFragment streamFragment;

	@Override
	public int getLayoutId() {
		// Empty layout. We add a fragment to the content container.
		return 0;
	}

	@Override
	protected boolean isCustomUpHandled() {
		// streamFragment is assigned in onCreate, so up navigation before onCreate would throw.
		return streamFragment.navigateUp();
	}

	@Override
	public void onBackPressed() {
		if (!streamFragment.onBackPressed()) {
			// The fragment did not handle the 'back' press, call the super
			// method.
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String type = null;

		// Both branches read the path; for a URI with no path segment after the leading slash,
		// paths[1] would throw, and a non-numeric last segment makes parseLong throw below.
		String[] paths = intentData.getEncodedPath().split("/");

		if (intentData.toString().contains("stream_object")) {
			// Check if the stream type is provided in an intent extra.
			type = getIntent().getStringExtra("com.jalsalio.stream_type");
		} else {
			// Assume that the path is constructed in the form of
			// "/[type]/[id]"
			type = paths[1];
		}

		long id = Long.parseLong(getIntentData().getLastPathSegment());

		String fragmentTag = StreamObjectFragment.class.getName();

		// On recreation the fragment manager already holds the fragment under this tag, so reuse
		// it instead of building a second one with fresh arguments.
		streamFragment = (StreamObjectFragment) getSupportFragmentManager()
				.findFragmentByTag(fragmentTag);

		if (streamFragment == null) {
			streamFragment = StreamObjectFragment
					.newInstance(new StreamObjectFilter(type, id));
		}

		// Replace rather than add, so a restored fragment is not stacked twice in the content
		// container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_content, streamFragment, fragmentTag)
				.commit();
	}
}
