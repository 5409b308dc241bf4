/*
 * Tests how the push service handles messages on the user's channel, and how PendingBayeuxClient
 * subscribes. setUp points the SDK at a MockWebServer and then restores a session. Its user status
 * reply carries an unread count of 2, the user id 1, and push and presence signatures for /user/1;
 * any other path gets an empty array. Messages are passed straight to FayeService.onMessage with a
 * proxy channel and a map shaped like a push payload. The inbox activity's views are read after
 * settle lets posted work run. The last test uses a second mock server that answers every Bayeux
 * meta call with success.
 */
package com.jalsalio.service.faye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.mvvm.notifications.inbox.NotificationInboxActivity;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.squareup.picasso.PicassoProvider;

import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.transport.LongPollingTransport;
import org.cometd.common.HashMapMessage;
import org.eclipse.jetty.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FayeServiceTest {

	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		// Set up by hand because Robolectric does not create declared content providers, and
		// Picasso gets its Context from this one.
		Robolectric.setupContentProvider(PicassoProvider.class);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// /user/status is the only path whose body the tests rely on. Its inbox count of 2
				// is the starting value the unread tests check against.
				if (request.getPath().startsWith("/user/status")) {
					return new MockResponse().setBody("{\"inbox_new\": 2, \"profile\": {\"user_id\": 1, \"profile_id\": 4, \"name\": \"Me\"},"
							+ " \"push\": {\"channel\": \"/user/1\", \"timestamp\": 100, \"signature\": \"sig\"},"
							+ " \"presence\": {\"user_id\": 1, \"signature\": \"psig\"}}");
				}
				return new MockResponse().setBody("[]");
			}
		});
		server.start();
		// Drops any session left by an earlier test before the SDK is set up again.
		TestApi.forgetSession();
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("me@example.com", "com.jalsalio"), "secret", null);
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
		PodioApi.restoreSession("token", "refresh", 3600);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Fifteen rounds of a 50 ms sleep followed by idling the main looper, about 750 ms in all.
	 * This gives work on background threads time to post back to the main thread, where it is then
	 * run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A dynamic proxy of ClientSessionChannel where only getId answers, with the given id; every
	 * other method returns null. This works only as long as the service reads nothing but the
	 * channel id.
	 */
	private static ClientSessionChannel channel(final String id) {
		return (ClientSessionChannel) Proxy.newProxyInstance(FayeServiceTest.class.getClassLoader(),
				new Class<?>[] {ClientSessionChannel.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getId") ? id : null;
					}
				});
	}

	/** A message on the user's channel carrying the event NAME with DATA, as the push server sends it. */
	private static HashMapMessage userEvent(String name, Object data) {
		HashMapMessage message = new HashMapMessage();
		message.setChannel("/user/1");
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("event", name);
		event.put("data", data);
		// The event map is wrapped one more level under data, so the message data has the form
		// {data: {event, data}}.
		message.setData(Collections.singletonMap("data", event));
		return message;
	}

	private static HashMapMessage unreadCount(int value) {
		return userEvent("notification_unread", Collections.singletonMap("count", value));
	}

	private static HashMapMessage conversationMessage(int createdBy, String name, String text) {
		// created_by carries the author's id and name. Passing id 1, the user's own id from the
		// status reply, marks a message the user sent.
		Map<String, Object> author = new HashMap<String, Object>();
		author.put("id", createdBy);
		author.put("name", name);
		author.put("avatar", null);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("action", "message");
		data.put("conversation_id", 41);
		data.put("text", text);
		data.put("created_by", author);
		return userEvent("conversation_event", data);
	}

	@Test
	public void unreadCountMessageOnTheUserChannelUpdatesTheDrawer() throws Exception {
		FayeService service = Robolectric.buildService(FayeService.class).create().get();
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();
		TextView count = activity.findViewById(R.id.row_notifications).findViewById(R.id.count);
		assertEquals("2", count.getText().toString());

		// A count event of 9 replaces the 2 taken from the status reply.
		service.onMessage(channel("/user/1"), unreadCount(9));
		settle();
		assertEquals("9", count.getText().toString());
	}

	@Test
	public void aMessageFromAnotherUserShowsThePopupAndOneFromTheUserNone() throws Exception {
		FayeService service = Robolectric.buildService(FayeService.class).create().get();
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();
		TextView title = activity.findViewById(R.id.popup_title);
		TextView text = activity.findViewById(R.id.popup_message);

		// The author id matches the user's own profile, so no popup is expected.
		service.onMessage(channel("/user/1"), conversationMessage(1, "Me", "Mine"));
		settle();
		assertFalse(title.isShown());

		service.onMessage(channel("/user/1"), conversationMessage(8, "Bob Lund", "Are we still on for Friday?"));
		settle();
		assertTrue(title.isShown());
		assertEquals("Bob Lund", title.getText().toString());
		assertEquals("Are we still on for Friday?", text.getText().toString());
	}

	@Test
	public void messagesOfOtherOrUnsubscribedChannelsAreDropped() throws Exception {
		FayeService service = Robolectric.buildService(FayeService.class).create().get();
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();
		TextView count = activity.findViewById(R.id.row_notifications).findViewById(R.id.count);

		// /user/2 is not the user's channel, so this count is ignored. The unsubscribe broadcast
		// for /user/1 then causes the later count on that channel to be ignored too, and the 2
		// remains.
		service.onMessage(channel("/user/2"), unreadCount(9));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent(FayeService.UNSUBSCRIBE_ACTION).putExtra(FayeService.EXTRA_CHANNEL, "/user/1"));
		settle();
		service.onMessage(channel("/user/1"), unreadCount(7));
		settle();
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void aChannelLeftBeforeItWasJoinedIsJoinedWithItsSignature() throws Exception {
		final BlockingQueue<String> subscribes = new LinkedBlockingQueue<String>();
		MockWebServer faye = new MockWebServer();
		faye.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String body = request.getBody().readUtf8();
				if (body.contains("/meta/subscribe")) {
					subscribes.add(body);
				}
				// Each reply echoes the /meta/ channel named in the request body. That way
				// handshake, connect and subscribe each get a successful answer for their own
				// channel.
				return new MockResponse().setBody("[{\"channel\": \"" + body.replaceAll("(?s).*\"channel\":\"(/meta/\\w+)\".*", "$1")
						+ "\", \"successful\": true, \"clientId\": \"c1\", \"version\": \"1.0\", \"supportedConnectionTypes\": [\"long-polling\"],"
						+ " \"subscription\": \"/user/1\", \"advice\": {\"reconnect\": \"retry\", \"interval\": 200}}]");
			}
		});
		HttpClient http = new HttpClient();
		http.start();
		PendingBayeuxClient client = new PendingBayeuxClient(faye.url("/faye").toString(),
				LongPollingTransport.create(new HashMap<String, Object>(), http), (c, m) -> { });
		client.handshake();
		// Waits up to 100 rounds of 50 ms, about five seconds, for the handshake and connect to
		// complete.
		for (int i = 0; i < 100 && !client.isConnected(); i++) {
			Thread.sleep(50);
		}

		client.unsubscribe("/user/1");
		client.subscribe2("/user/1", new ChannelAuthentication(100, "sig"));
		// The subscribe is taken before shutdown, while the client is still live. The assertion
		// comes after clean-up, so a failure does not leave the client, HttpClient or server
		// running.
		String subscribe = subscribes.poll(5, TimeUnit.SECONDS);
		client.disconnect();
		http.stop();
		faye.shutdown();
		assertTrue(subscribe, subscribe.contains("\"private_pub_signature\":\"sig\""));
	}
}
