/*
 * Robolectric tests that open the stream-object detail screen against canned API answers and check
 * which stream request it sends and what it renders. Each test registers an answer with TestApi,
 * builds and sets up the activity from an intent, and settles pending work. It then inspects the
 * requests recorded under the "GET /stream" prefix and the views inside the main content
 * container.
 */
package com.jalsalio.mvvm.stream.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.sdk.domain.ObjectType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StreamObjectActivityTest {

	/**
	 * JSON for status 5 whose rights include comment, with one comment. The second test derives an
	 * item from it by text replacement, so the quoted "status" type and the "rights" key must keep
	 * this exact spelling.
	 */
	static final String STATUS = "{\"type\": \"status\", \"id\": 5, \"title\": \"Hello team\", \"created_on\": \"2024-01-02 10:00:00\","
			+ " \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}, \"rights\": [\"view\", \"comment\", \"rate\"],"
			+ " \"data\": {\"status_id\": 5, \"value\": \"Hello team\", \"rich_value\": \"Hello team\"},"
			+ " \"comments\": [{\"comment_id\": 11, \"value\": \"Nice work\", \"created_on\": \"2024-01-02 11:00:00\","
			+ " \"created_by\": {\"type\": \"user\", \"id\": 8, \"name\": \"Bob\"}, \"like_count\": 0, \"is_liked\": false}]}";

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
	public void showsStatusWithItsComments() throws Exception {
		api.answer("GET /stream/status/5/v3", 200, STATUS);
		ActivityController<StreamObjectActivity> controller = Robolectric.buildActivity(StreamObjectActivity.class,
				ActivityIntents.streamObjectIntent(ObjectType.status, 5)).setup();
		// Settling lets the load started during setup finish and reach the views before anything
		// is asserted.
		TestApi.settle();

		assertEquals(Arrays.asList("GET /stream/status/5/v3"), api.sent("GET /stream"));
		View root = controller.get().findViewById(R.id.activity_main_content);
		assertEquals("Hello team", ((TextView) root.findViewById(R.id.text)).getText().toString());
		// The comment input is expected to be visible for this status, whose rights list includes
		// "comment".
		assertEquals(View.VISIBLE, root.findViewById(R.id.create_comment).getVisibility());
	}

	@Test
	public void itemUriOfACalendarEventOpensTheItemsStreamObject() throws Exception {
		// Only the top-level type changes to item, because the data key is "status_id" and the
		// other quoted types are "user". The app block goes just before the rights key, and id 5
		// keeps the request at /stream/item/5/v3.
		api.answer("GET /stream/item/5/v3", 200, STATUS.replace("\"status\"", "\"item\"").replace("\"rights\"", "\"app\": {\"app_id\": 3, \"config\": {\"name\": \"Deals\", \"item_name\": \"Deal\"}}, \"rights\""));
		// An app-item intent built from id 5 alone is expected to route to the item's stream
		// object, shown by the same detail screen.
		StreamObjectActivity activity = Robolectric.buildActivity(StreamObjectActivity.class, ActivityIntentBuilder.buildAppItemIntent(5L)).setup().get();
		TestApi.settle();

		assertEquals(Arrays.asList("GET /stream/item/5/v3"), api.sent("GET /stream"));
		assertEquals("Hello team", ((TextView) activity.findViewById(R.id.activity_main_content).findViewById(R.id.text)).getText().toString());
	}
}
