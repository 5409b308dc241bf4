/*
 * Tests posting a status update to a space, with API answers canned on a TestApi that setUp points
 * the app at and tearDown closes. post types the text into the mentions view, presses the post
 * menu item and settles, after which the tests check the request body, whether the screen is
 * finishing and its result code. The invite test drives StatusAdd, built with
 * ActivityIntentBuilder, rather than StatusAddActivity.
 */
package com.jalsalio.mvvm.statusAdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.StatusAdd;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.ActivityIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusAddActivityTest {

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

	private void post(Activity activity, String text) throws Exception {
		((TextView) activity.findViewById(R.id.mentions_view)).setText(text);
		shadowOf(activity).clickMenuItem(R.id.actionbar_post);
		TestApi.settle();
	}

	@Test
	public void postsStatusToSpaceAndFinishes() throws Exception {
		api.answer("POST /status/space/42/", 200, "{\"status_id\": 9, \"value\": \"Shipped\"}");
		StatusAddActivity activity = Robolectric.buildActivity(StatusAddActivity.class,
				ActivityIntents.spaceStatusAddIntent(false, 42, "Sales")).setup().get();

		post(activity, "Shipped");

		// The body holds the text and an empty file_ids list; on success the screen finishes with
		// RESULT_OK.
		assertEquals("{\"value\":\"Shipped\",\"file_ids\":[]}", api.first("POST /status").getBody().readUtf8());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backOnAnEmptyDraftAsksNothing() {
		StatusAddActivity activity = Robolectric.buildActivity(StatusAddActivity.class,
				ActivityIntents.spaceStatusAddIntent(false, 42, "Sales")).setup().get();
		// Back with nothing typed must not add the confirmCloseTaskDialog fragment; idling first
		// lets any posted fragment transaction run.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirmCloseTaskDialog"));
	}

	@Test
	public void mentionOutsideWorkspaceStaysOpenUntilInviteIsAccepted() throws Exception {
		// The first post is refused with alert.no_access.invite, so the screen must stay open and
		// offer to invite.
		api.answer("POST /status/space/42/", 400, "{\"error\": \"alert.no_access.invite\", \"error_parameters\": {\"space_name\": \"Sales\"}}");
		StatusAdd activity = Robolectric.buildActivity(StatusAdd.class,
				ActivityIntentBuilder.buildStatusAddSpaceIntent(RuntimeEnvironment.getApplication(), 42, "Sales")).setup().get();

		post(activity, "Hi Carl");
		assertFalse(activity.isFinishing());
		// The retry answer is registered before accepting, and the last DialogFragment found in
		// the manager is the one whose positive button gets clicked.
		api.answer("POST /status/space/42/?alert_invite=true", 200, "{\"status_id\": 9, \"value\": \"Hi Carl\"}");
		DialogFragment dialog = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				dialog = (DialogFragment) fragment;
			}
		}
		dialog.getDialog().findViewById(android.R.id.button1).performClick();
		TestApi.settle();

		// Both requests go out in order, the second with alert_invite=true, and only after that
		// does the screen finish.
		assertEquals(Arrays.asList("POST /status/space/42/", "POST /status/space/42/?alert_invite=true"), api.sent("POST /status"));
		assertTrue(activity.isFinishing());
	}
}
