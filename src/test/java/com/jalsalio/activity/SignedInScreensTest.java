/*
 * Checks screens of a signed-in account: search, a conversation thread, and settings and other
 * screens opening. Unlike TestApi, the server here answers from a queue. runNextRequest enqueues
 * one response, picks the next HTTP request the screen started with the wanted method, redirects
 * it to the server and runs the HTTP service on it. setUp stores the account with its token and
 * clears the session singleton, so the session is built again from this test's account.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.provider.PodioContract;

import com.jalsalio.R;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.service.PodioHttpService;
import com.novoda.httpservice.provider.IntentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SignedInScreensTest {

	private MockWebServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		app = RuntimeEnvironment.getApplication();
		Account account = new Account("ada@example.com", "com.jalsalio");
		AccountManager accounts = AccountManager.get(app);
		accounts.addAccountExplicitly(account, "secret", null);
		accounts.setAuthToken(account, "com.jalsalio", "token-1");
		// AccountSession keeps one static instance; clearing it makes the next use read this
		// test's account manager.
		Field session = AccountSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		// The application is registered as a global session listener, and that static list would
		// keep it past this test.
		PodioApi.removeGlobalSessionListener((PodioApplication) app);
	}

	private RecordedRequest runNextRequest(String method, String answer) throws Exception {
		// Enqueued first, so the response is waiting when the service sends the request.
		server.enqueue(new MockResponse().setBody(answer));
		Intent request = shadowOf(app).getNextStartedService();
		// Other started services, and HTTP requests of another method, are skipped and no longer
		// available to later calls.
		while (!"com.jalsalio.action.HTTP_REQUEST".equals(request.getAction())
				|| !method.equals(new IntentWrapper(request).getMethod())) {
			request = shadowOf(app).getNextStartedService();
		}
		// Also checks that the manifest routes the intent to PodioHttpService.
		assertEquals(PodioHttpService.class.getName(), app.getPackageManager().resolveService(request, 0).serviceInfo.name);
		// The custom base URL sends the request to the mock server in place of the API host.
		request.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, server.url("/").toString());
		Robolectric.buildService(PodioHttpService.class, request).create().startCommand(0, 1);
		// Waits up to five seconds and returns null if nothing arrived.
		return server.takeRequest(5, TimeUnit.SECONDS);
	}

	private static void idleUntil(TextView view, String text) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about five seconds, and returns quietly on timeout,
		// leaving the caller's assertion to report the text.
		for (int i = 0; i < 50 && !text.contentEquals(view.getText()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchShowsTheResultCount() throws Exception {
		Search search = Robolectric.buildActivity(Search.class, new Intent(app, Search.class)).setup().get();
		search.onQueryTextSubmit("budget");
		// Counts of 2 items and 1 task make a total of 3, which is shown as "(3)".
		runNextRequest("GET", "{\"counts\": {\"item\": 2, \"task\": 1}, \"results\": []}");

		TextView count = search.findViewById(R.id.result_count);
		idleUntil(count, "(3)");
		assertEquals("(3)", count.getText().toString());
	}

	@Test
	public void conversationThreadSendsTheReply() throws Exception {
		// The data URI carries conversation id 42, which the reply path below uses.
		Intent intent = new Intent(app, Conversation.class).setData(Uri.parse("content://com.jalsalio/conversation/42"));
		Conversation conversation = Robolectric.buildActivity(Conversation.class, intent).setup().get();
		EditText text = conversation.findViewById(R.id.comment_text);
		text.setText("Hello");
		conversation.findViewById(R.id.add_comment_button).performClick();

		RecordedRequest reply = runNextRequest("POST", "{}");
		assertEquals("/conversation/42/reply", reply.getRequestUrl().encodedPath());
		assertTrue(reply.getBody().readUtf8().contains("Hello"));
		// The field is cleared once the reply has gone through.
		idleUntil(text, "");
		assertEquals("", text.getText().toString());
	}

	@Test
	public void aThreadsEventsLeaveOtherConversationsStored() throws Exception {
		// A stored event of conversation 41, which loading conversation 42 must leave in place.
		ContentValues other = new ContentValues();
		other.put("_id", 7);
		other.put("conversation_id", 41);
		app.getContentResolver().insert(PodioContract.CONVERSATION_EVENT_URI, other);
		Intent intent = new Intent(app, Conversation.class).setData(Uri.parse("content://com.jalsalio/conversation/42"));
		Robolectric.buildActivity(Conversation.class, intent).setup();

		RecordedRequest events = runNextRequest("GET", "[{\"event_id\": 8, \"action\": \"message\", \"data\": {\"text\": \"Hi\"},"
				+ " \"created_on\": \"2020-01-01 10:00:00\", \"created_by\": {\"user_id\": 3, \"avatar\": 0, \"name\": \"Bob\"}}]");
		assertTrue(events.getPath(), events.getPath().startsWith("/conversation/42/event"));
		int stored = 0;
		// Stops as soon as two rows are stored: the row for conversation 41 and the one fetched
		// event.
		for (int i = 0; i < 50 && stored < 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Cursor rows = app.getContentResolver().query(PodioContract.CONVERSATION_EVENT_URI, null, null, null, null);
			stored = rows.getCount();
			rows.close();
		}
		assertEquals(2, stored);
	}

	@Test
	public void backOnAnEmptyReplyAsksNothing() {
		Intent intent = new Intent(app, Conversation.class).setData(Uri.parse("content://com.jalsalio/conversation/42"));
		Conversation conversation = Robolectric.buildActivity(Conversation.class, intent).setup().get();
		// With an empty reply field, going back should not show the confirm dialog.
		conversation.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(conversation.getSupportFragmentManager().findFragmentByTag("backConfirmDialog"));
	}

	@Test
	public void settingsContactAndFileScreensOpenForASignedInUser() {
		Class<?>[] screens = {PodioSettings.class, PodioPreferences.class, Preferences.class, PodioDown.class, Privacy.class,
				SendFeedback.class, ContactAdd.class, ImageWebViewActivity.class, com.jalsalio.commons.files.FilePickerActivity.class};
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) screen;
			// Each screen must stay open after setup, not finish itself.
			assertFalse(screen.getName(), Robolectric.buildActivity(type, new Intent(app, type)).setup().get().isFinishing());
		}
	}

	@Test
	public void settingsToolbarShowsItsTitleAndItsBackArrowClosesTheScreen() {
		PodioSettings settings = Robolectric.buildActivity(PodioSettings.class, new Intent(app, PodioSettings.class)).setup().get();
		assertTrue(settings.findViewById(android.R.id.list) instanceof ListView);
		// Reaches the toolbar through three parents of the list and takes their first child, which
		// ties the test to the layout's nesting.
		Toolbar toolbar = (Toolbar) ((ViewGroup) settings.getListView().getParent().getParent().getParent()).getChildAt(0);
		assertEquals("Settings", toolbar.getTitle().toString());
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// Clicks each ImageButton in the toolbar; the back arrow is one of them.
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(settings.isFinishing());
	}
}
