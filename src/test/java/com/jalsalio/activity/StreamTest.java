/*
 * Checks that the stream screen loads and renders the first page of the global stream, and that it
 * survives opening with no signed-in account. The first test serves one status entry and inspects
 * both the sent request and the list row. The second test removes every account of the app's type
 * and clears the session before starting the activity.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.stream.list.StreamEndlessAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void showsFirstPageOfGlobalStream() throws Exception {
		api.answer("GET /stream/v3/", 200, "[{\"type\": \"status\", \"id\": 5, \"title\": \"Hello team\", \"created_on\": \"2024-01-02 10:00:00\","
				+ " \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"}, \"data\": {\"status_id\": 5, \"value\": \"Hello team\"}}]");
		// The activity is only created here. The app is pointed at the test server before start,
		// and the lifecycle then continues step by step.
		ActivityController<Stream> controller = Robolectric.buildActivity(Stream.class, ActivityIntents.streamIntent()).create();
		api.pointApp();
		controller.start().postCreate(null).resume().visible();
		TestApi.settle();

		// Exactly one stream request is expected, asking for 10 entries from offset 0.
		assertEquals(Arrays.asList("GET /stream/v3/?limit=10&offset=0"), api.sent("GET /stream"));
		// The request must carry the stored account token as a Bearer authorization header.
		assertEquals("Bearer token-1", api.first("GET /stream").getHeader("Authorization"));
		ListView list = controller.get().findViewById(android.R.id.list);
		StreamEndlessAdapter adapter = (StreamEndlessAdapter) list.getAdapter();
		// The count comes from the wrapped adapter, so the endless adapter's own extra rows are
		// not counted and exactly the one served entry remains.
		assertEquals(1, adapter.getWrappedAdapter().getCount());
		TextView text = list.getChildAt(0).findViewById(R.id.text);
		assertEquals("Hello team", text.getText().toString());
	}

	@Test
	public void aSignedOutStreamOpensAndResumes() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		for (Account account : accounts.getAccountsByType("com.jalsalio")) {
			accounts.removeAccountExplicitly(account);
		}
		TestApi.forgetSession();

		// setup runs the whole lifecycle through resume. The check is only that the activity is
		// still alive afterwards.
		Stream stream = Robolectric.buildActivity(Stream.class, ActivityIntents.streamIntent()).setup().get();

		assertFalse(stream.isDestroyed());
	}
}
