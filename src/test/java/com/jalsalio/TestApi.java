package com.jalsalio;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.service.PodioHttpService;
import com.novoda.httpservice.provider.IntentWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A signed-in account and an API server on loopback that answers by path, and the statics that
 * outlive a test.
 */
public class TestApi extends Dispatcher {

	private static final AtomicLong lastRequest = new AtomicLong();

	public final MockWebServer server = new MockWebServer();
	public final List<RecordedRequest> requests = new ArrayList<RecordedRequest>();
	private final Map<String, String[]> answers = new LinkedHashMap<String, String[]>();

	public TestApi() throws Exception {
		server.setDispatcher(this);
		server.start();
		forgetSession();
		// The caches' stores keep an earlier test's application folder and pages.
		((Map<?, ?>) getStatic(BaseCache.class, "stores")).clear();
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("me@example.com", "com.jalsalio");
		am.addAccountExplicitly(account, "secret", null);
		am.setUserData(account, "authtoken", "token-1");
		am.setUserData(account, "refresh_token", "refresh-1");
		am.setUserData(account, "user_id", "7");
		answer("GET /user/status", "{\"profile\": {\"profile_id\": 3, \"user_id\": 7, \"name\": \"Ann\"},"
				+ " \"push\": {\"channel\": \"/user/7\", \"signature\": \"s\", \"timestamp\": 1}, \"presence\": {\"user_id\": 7, \"signature\": \"p\"},"
				+ " \"inbox_new\": 0, \"message_unread_count\": 0}");
	}

	/** Answers requests whose request line starts with the given prefix; the longest prefix wins. */
	public TestApi answer(String prefix, int code, String body) {
		synchronized (answers) {
			answers.put(prefix, new String[] {String.valueOf(code), body});
		}
		return this;
	}

	public TestApi answer(String prefix, String body) {
		return answer(prefix, 200, body);
	}

	/** Points the program's API client at this server with a live session, as PodioApplication does for the real one. */
	public TestApi pointApp() {
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
		PodioApi.restoreSession("token-1", "refresh-1", 3600);
		return this;
	}

	/** The "METHOD /path" lines sent so far that start with one of the prefixes, in order. */
	public List<String> sent(String... prefixes) {
		List<String> lines = new ArrayList<String>();
		synchronized (requests) {
			for (RecordedRequest request : requests) {
				for (String prefix : prefixes) {
					if (request.getRequestLine().startsWith(prefix)) {
						lines.add(request.getMethod() + " " + request.getPath());
						break;
					}
				}
			}
		}
		return lines;
	}

	public RecordedRequest first(String prefix) {
		synchronized (requests) {
			for (RecordedRequest request : requests) {
				if (request.getRequestLine().startsWith(prefix)) {
					return request;
				}
			}
		}
		return null;
	}

	/** Runs the main looper for a while and until the API has been quiet for half a second. */
	public static void settle() throws InterruptedException {
		long start = System.currentTimeMillis();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			long now = System.currentTimeMillis();
			if (now - start >= 1500 && now - lastRequest.get() >= 500) {
				return;
			}
		}
	}

	/** Stops the server and drops the application's global API listeners, which outlive the test. */
	public void close() throws Exception {
		server.shutdown();
		forgetApplication();
	}

	public static void forgetApplication() {
		PodioApplication app = (PodioApplication) RuntimeEnvironment.getApplication();
		PodioApi.removeGlobalSessionListener(app);
		PodioApi.removeGlobalErrorListener(app);
	}

	/** Drops what earlier tests' applications left in statics, sets the session up from the stored account, then points the API client at the server. */
	public static void reset(MockWebServer server) throws Exception {
		release();
		AccountSession.getInstance();
		PodioApplication.restoreSession();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");
	}

	/** Leaves no application of this test listening for the next test's requests. */
	public static void release() throws Exception {
		forgetSession();
		((List<?>) getStatic(PodioApi.class, "globalSessionListeners")).clear();
		((List<?>) getStatic(PodioApi.class, "globalErrorListeners")).clear();
	}

	/** The session singleton keeps the first test application's account manager. */
	public static void forgetSession() throws Exception {
		Field field = AccountSession.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** The next request a screen started on the HTTP service. */
	public static Intent nextService() throws Exception {
		Intent started = null;
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		return started;
	}

	/** Runs a request that a screen started through the app's HTTP service, sent to the given server in place of the API host. */
	public static void serve(MockWebServer server, Intent request) throws Exception {
		request.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, server.url("/").toString());
		Robolectric.buildService(PodioHttpService.class, request).create().startCommand(0, 1);
		settle();
	}

	/** Runs every request that the app has started on its HTTP service, until none is left, against the given server. */
	public static void serveAll(MockWebServer server) throws Exception {
		for (Intent request = nextService(); request != null; request = nextService()) {
			if ("com.jalsalio.action.HTTP_REQUEST".equals(request.getAction())) {
				serve(server, request);
			}
		}
	}

	/** The first view of the given type in the tree under view. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of every row of a list, as its adapter makes them (showing a loading row asks for the next page). */
	public static String rows(ListView list) {
		String rows = "";
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows += text(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The text of a view and all its children, each ended by '|'. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(text(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		synchronized (requests) {
			requests.add(request);
		}
		lastRequest.set(System.currentTimeMillis());
		String line = request.getRequestLine();
		String[] found = null;
		int longest = -1;
		synchronized (answers) {
			for (Map.Entry<String, String[]> answer : answers.entrySet()) {
				if (line.startsWith(answer.getKey()) && answer.getKey().length() > longest) {
					found = answer.getValue();
					longest = answer.getKey().length();
				}
			}
		}
		if (found != null) {
			return new MockResponse().setResponseCode(Integer.parseInt(found[0])).setBody(found[1]);
		}
		return new MockResponse().setResponseCode(404).setBody("{\"error\": \"not_found\", \"error_description\": \"No such thing\"}");
	}
}
