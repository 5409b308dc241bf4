package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.statusAdd.StatusAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi();
		api.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void textSharedFromOutsideBecomesStatusDraft() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this")
				.setClassName("com.jalsalio", SharedFromOutsideActivity.class.getName());
		SharedFromOutsideActivity chooser = Robolectric.buildActivity(SharedFromOutsideActivity.class, send).setup().get();
		ListView options = chooser.getListView();
		assertEquals(3, options.getAdapter().getCount());

		options.performItemClick(null, 0, 0);
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(StatusAddActivity.class.getName(), next.getComponent().getClassName());

		StatusAddActivity draft = Robolectric.buildActivity(StatusAddActivity.class, next).setup().get();
		TestApi.settle();
		assertEquals("Read this", ((TextView) draft.findViewById(R.id.mentions_view)).getText().toString());
	}

	@Test
	public void sharedWithYouLinkReachesItsScreen() throws Exception {
		Intent view = ActivityIntentBuilder.buildSharedWithYouIntent(3);
		Uri data = view.getData();
		view.setDataAndType(data, RuntimeEnvironment.getApplication().getContentResolver().getType(data));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(SharedWithYou.class.getName(), target.activityInfo.name);

		SharedWithYou screen = Robolectric.buildActivity(SharedWithYou.class, view).setup().get();
		assertEquals(screen.getString(R.string.shared_with_you), screen.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void shareItemScreenStarts() throws Exception {
		ShareItem screen = Robolectric.buildActivity(ShareItem.class,
				ActivityIntents.shareItemIntent(RuntimeEnvironment.getApplication(), 77)).setup().get();
		assertFalse(screen.isFinishing());
	}
}
