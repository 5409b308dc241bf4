/*
 * Exercises the share entry points. Plain text sent into SharedFromOutsideActivity is offered as
 * three choices: row 0 turns it into a status draft, and row 1 starts a new conversation. A
 * shared-with-you link is resolved through the package manager, and the share-item screen must
 * start. Each test gets a fresh TestApi that the app is pointed at in setUp and that is closed in
 * tearDown. The conversation test queues its search and create answers before any request is made.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.statusAdd.StatusAddActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Phone;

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
		// Three rows are expected, and the tests pick by position: 0 for a status draft, 1 for a
		// conversation.
		assertEquals(3, options.getAdapter().getCount());

		// Clicking position 0 must start StatusAddActivity. That screen is then built from the
		// exact intent the chooser produced, so its extras carry the shared text.
		options.performItemClick(null, 0, 0);
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(StatusAddActivity.class.getName(), next.getComponent().getClassName());

		StatusAddActivity draft = Robolectric.buildActivity(StatusAddActivity.class, next).setup().get();
		// settle lets posted main-thread work run before mentions_view is expected to hold the
		// shared text.
		TestApi.settle();
		assertEquals("Read this", ((TextView) draft.findViewById(R.id.mentions_view)).getText().toString());
	}

	@Test
	@Config(shadows = Phone.Filters.class)
	public void textSharedAsMessageStartsAConversation() throws Exception {
		// The search answer holds one profile group with a single user, Bob Lund with user_id 8.
		// The conversation answer gives id 101, which later appears in the opened content URI.
		api.answer("POST /reference/search/", "[{\"name\": \"profiles\", \"contents\": [{\"type\": \"user\", \"user_id\": 8, \"profile_id\": 18, \"name\": \"Bob Lund\"}]}]")
				.answer("POST /conversation/v2/", "{\"conversation_id\": 101}");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Lunch on Friday")
				.setClassName("com.jalsalio", SharedFromOutsideActivity.class.getName());
		SharedFromOutsideActivity chooser = Robolectric.buildActivity(SharedFromOutsideActivity.class, send).setup().get();
		chooser.getListView().performItemClick(null, 1, 1);
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ConversationAdd.class.getName(), next.getComponent().getClassName());
		ConversationAdd screen = Robolectric.buildActivity(ConversationAdd.class, next).setup().get();
		assertEquals("Lunch on Friday", ((TextView) screen.findViewById(R.id.conversation_add_text)).getText().toString());

		AutoCompleteTextView participants = screen.findViewById(R.id.reference_search_picker_adder);
		// Typing "Bo" triggers the reference search and serveAll answers it. Clicking position 1
		// then picks the row expected to hold Bob, whose user_id 8 is checked later as the first
		// participant id.
		participants.setText("Bo");
		TestApi.serveAll(api.server);
		participants.getOnItemClickListener().onItemClick(null, null, 1, 1);
		((TextView) screen.findViewById(R.id.conversation_add_subject)).setText("Lunch");
		shadowOf(screen).clickMenuItem(R.id.actionbar_send);
		// Pressing send issues POST /conversation/v2/, and this second serveAll answers it with
		// conversation 101.
		TestApi.serveAll(api.server);

		JSONObject sent = new JSONObject(api.first("POST /conversation/v2/").getBody().readUtf8());
		assertEquals("Lunch on Friday", sent.getString("text"));
		assertEquals("Lunch", sent.getString("subject"));
		assertEquals(8, sent.getJSONArray("participants").getJSONObject(0).getInt("id"));
		assertEquals("content://com.jalsalio/conversation/101", shadowOf(screen).getNextStartedActivity().getData().toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharedWithYouLinkReachesItsScreen() throws Exception {
		Intent view = ActivityIntentBuilder.buildSharedWithYouIntent(3);
		Uri data = view.getData();
		// The data URI is given a type from the content resolver, so resolveActivity can match
		// intent filters that name a MIME type.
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
		// Only checks that ShareItem, opened for id 77, does not finish itself during setup.
		assertFalse(screen.isFinishing());
	}
}
