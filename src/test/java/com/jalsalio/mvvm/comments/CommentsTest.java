/*
 * Exercises the comment section of the stream object screen against canned API answers. setUp
 * creates a TestApi, points the app at it, answers the status request with STATUS and builds
 * StreamObjectActivity for status 5, waiting for it to settle. tearDown closes the API and resets
 * all feature flags, so an override set in one test does not carry into the next. send types into
 * the comment box, taps the add button and settles, and the tests then inspect the outgoing
 * requests with api.first and api.sent.
 */
package com.jalsalio.mvvm.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.stream.detail.StreamObjectActivity;
import com.jalsalio.mvvm.stream.detail.StreamObjectFragment;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.utils.FeatureFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentsTest {

	/**
	 * Fixture status whose rights include comment and rate and whose single comment, id 11, has no
	 * likes; the like and post tests build on these values.
	 */
	private static final String STATUS = "{\"type\": \"status\", \"id\": 5, \"title\": \"Hello team\", \"created_on\": \"2024-01-02 10:00:00\","
			+ " \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}, \"rights\": [\"view\", \"comment\", \"rate\"],"
			+ " \"data\": {\"status_id\": 5, \"value\": \"Hello team\", \"rich_value\": \"Hello team\"},"
			+ " \"comments\": [{\"comment_id\": 11, \"value\": \"Nice work\", \"rich_value\": \"Nice work\", \"created_on\": \"2024-01-02 11:00:00\","
			+ " \"created_by\": {\"type\": \"user\", \"id\": 8, \"name\": \"Bob\"}, \"like_count\": 0, \"is_liked\": false}]}";

	private TestApi api;
	private StreamObjectActivity activity;

	@Before
	public void setUp() throws Exception {
		api = new TestApi();
		api.pointApp();
		api.answer("GET /stream/status/5/v3", 200, STATUS);
		activity = Robolectric.buildActivity(StreamObjectActivity.class,
				ActivityIntents.streamObjectIntent(ObjectType.status, 5)).setup().get();
		TestApi.settle();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
		FeatureFlag.resetAll();
	}

	private void send(String text) throws Exception {
		((TextView) activity.findViewById(R.id.comment_text)).setText(text);
		activity.findViewById(R.id.add_comment_button).performClick();
		TestApi.settle();
	}

	@Test
	public void listsCommentsAndPostsNewOne() throws Exception {
		assertEquals("Nice work", ((TextView) activity.findViewById(R.id.comment)).getText().toString());
		api.answer("POST /comment/status/5/", 200, "{\"comment_id\": 12, \"value\": \"Thanks\", \"created_on\": \"2024-01-02 12:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}}");

		send("Thanks");

		// The post body carries the text and an empty file_ids list; afterwards the input is
		// cleared and the status is fetched a second time, giving two GET requests.
		assertEquals("{\"value\":\"Thanks\",\"file_ids\":[]}", api.first("POST /comment/status/5/").getBody().readUtf8());
		assertEquals("", ((TextView) activity.findViewById(R.id.comment_text)).getText().toString());
		assertEquals(2, api.sent("GET /stream/status/5/v3").size());
	}

	@Test
	public void likeIsSentAndCommentReloaded() throws Exception {
		api.answer("POST /rating/comment/11/like", 200, "{\"value\": 1}");
		api.answer("GET /comment/11", 200, "{\"comment_id\": 11, \"value\": \"Nice work\", \"created_on\": \"2024-01-02 11:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 8, \"name\": \"Bob\"},"
				+ " \"like_count\": 1, \"is_liked\": true}");

		activity.findViewById(R.id.like_btn).performClick();
		TestApi.settle();

		// Filtered by the two prefixes, the requests come back in order: the like goes out first,
		// then comment 11 is fetched again to show the new count of 1.
		assertEquals(Arrays.asList("POST /rating/comment/11/like", "GET /comment/11"), api.sent("POST /rating", "GET /comment"));
		assertEquals("1", ((TextView) activity.findViewById(R.id.like_count)).getText().toString());
	}

	@Test
	public void likesAreHiddenWhileTheExperimentIsOff() throws Exception {
		// The override has to be in place before the screen is created, so the activity is built
		// again after setting it.
		FeatureFlag.setOverride("like_comment", false);
		activity = Robolectric.buildActivity(StreamObjectActivity.class, ActivityIntents.streamObjectIntent(ObjectType.status, 5)).setup().get();
		TestApi.settle();

		assertFalse(activity.findViewById(R.id.like_btn).isShown());
		assertFalse(activity.findViewById(R.id.like_count).isShown());
	}

	@Test
	public void mentionOutsideWorkspaceAsksToInviteAndResendsWithInvite() throws Exception {
		// A 400 with alert.no_access.invite makes the app ask whether to invite; the dialog is
		// looked up in the child fragment manager of StreamObjectFragment under the tag
		// deleteConfirmDialog.
		api.answer("POST /comment/status/5/", 400, "{\"error\": \"alert.no_access.invite\", \"error_parameters\": {\"space_name\": \"Sales\"}}");
		send("Hi Carl");

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(StreamObjectFragment.class.getName()).getChildFragmentManager().findFragmentByTag("deleteConfirmDialog");
		assertNotNull(dialog);
		// The answer for the retried post is registered before the positive button is clicked, and
		// the resent request must carry alert_invite=true.
		api.answer("POST /comment/status/5/?alert_invite=true", 200, "{\"comment_id\": 12, \"value\": \"Hi\", \"created_on\": \"2024-01-02 12:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}}");
		Dialog shown = dialog.getDialog();
		((Button) shown.findViewById(android.R.id.button1)).performClick();
		TestApi.settle();

		assertEquals(Arrays.asList("POST /comment/status/5/", "POST /comment/status/5/?alert_invite=true"), api.sent("POST /comment"));
	}
}
