package com.jalsalio;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.jalsalio.application.AppTestState;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A signed-in account and an API server on loopback that answers by path.
 */
public class TestApi extends Dispatcher {

	public final MockWebServer server = new MockWebServer();
	public final List<RecordedRequest> requests = new ArrayList<RecordedRequest>();
	private final List<String[]> answers = new ArrayList<String[]>();

	public TestApi() throws Exception {
		server.setDispatcher(this);
		server.start();
		AppTestState.forgetSession();
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("me@example.com", "com.jalsalio");
		am.addAccountExplicitly(account, "secret", null);
		am.setUserData(account, "authtoken", "token-1");
		am.setUserData(account, "refresh_token", "refresh-1");
		am.setUserData(account, "user_id", "7");
		answer("GET /user/status", 200, "{\"profile\": {\"profile_id\": 3, \"user_id\": 7, \"name\": \"Ann\"},"
				+ " \"push\": {\"channel\": \"/user/7\", \"signature\": \"s\", \"timestamp\": 1}, \"presence\": {\"user_id\": 7, \"signature\": \"p\"}}");
	}

	/** Answers requests whose "METHOD /path" starts with the given prefix; later answers win. */
	public TestApi answer(String prefix, int code, String body) {
		answers.add(0, new String[] {prefix, String.valueOf(code), body});
		return this;
	}

	/** Points the program's API client at this server, as PodioApplication does for the real one. */
	public void pointApp() {
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
	}

	/** The "METHOD /path" lines sent so far that start with one of the prefixes, in order. */
	public List<String> sent(String... prefixes) {
		List<String> lines = new ArrayList<String>();
		synchronized (requests) {
			for (RecordedRequest request : requests) {
				String line = request.getMethod() + " " + request.getPath();
				for (String prefix : prefixes) {
					if (line.startsWith(prefix)) {
						lines.add(line);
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
				if ((request.getMethod() + " " + request.getPath()).startsWith(prefix)) {
					return request;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the API has been quiet for a while. */
	public void settle() throws InterruptedException {
		int quiet = 0;
		long seen = -1;
		for (int i = 0; i < 200 && quiet < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			int count = server.getRequestCount();
			quiet = count == seen ? quiet + 1 : 0;
			seen = count;
		}
	}

	/** Stops the server and drops the application's global API listeners, which outlive the test. */
	public void close() throws Exception {
		server.shutdown();
		PodioApplication app = (PodioApplication) RuntimeEnvironment.getApplication();
		PodioApi.removeGlobalSessionListener(app);
		PodioApi.removeGlobalErrorListener(app);
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		synchronized (requests) {
			requests.add(request);
		}
		String line = request.getMethod() + " " + request.getPath();
		for (String[] answer : answers) {
			if (line.startsWith(answer[0])) {
				return new MockResponse().setResponseCode(Integer.parseInt(answer[1])).setBody(answer[2]);
			}
		}
		return new MockResponse().setResponseCode(404).setBody("{\"error\": \"not_found\", \"error_description\": \"No such thing\"}");
	}
}
