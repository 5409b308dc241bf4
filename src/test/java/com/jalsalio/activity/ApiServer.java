package com.jalsalio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The API server of the screen tests: answers by path prefix, the signed-in user's status by
 * default, and keeps what was sent.
 */
public class ApiServer extends Dispatcher {

	static final String USER_STATUS = "{\"profile\": {\"user_id\": 1, \"profile_id\": 2, \"name\": \"Me\"},"
			+ " \"push\": {\"channel\": \"/user/1\", \"signature\": \"s\", \"timestamp\": 1},"
			+ " \"presence\": {\"user_id\": 1, \"signature\": \"p\"}, \"inbox_new\": 0, \"message_unread_count\": 0}";

	final MockWebServer server = new MockWebServer();
	final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
	private final Map<String, String> answers = new LinkedHashMap<String, String>();

	ApiServer() throws Exception {
		answer("GET /user/status", USER_STATUS);
		server.setDispatcher(this);
		server.start();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");
		PodioApi.restoreSession("token-1", "refresh-1", 3600);
	}

	ApiServer answer(String methodAndPathPrefix, String body) {
		answers.put(methodAndPathPrefix, body);
		return this;
	}

	RecordedRequest sent(String methodAndPathPrefix) {
		for (RecordedRequest request : requests) {
			if ((request.getMethod() + " " + request.getPath()).startsWith(methodAndPathPrefix)) {
				return request;
			}
		}
		return null;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		requests.add(request);
		String line = request.getMethod() + " " + request.getPath();
		for (Map.Entry<String, String> answer : answers.entrySet()) {
			if (line.startsWith(answer.getKey())) {
				return new MockResponse().setBody(answer.getValue());
			}
		}
		return new MockResponse().setResponseCode(404).setBody("{\"error\": \"not_found\"}");
	}

	void stop() throws Exception {
		server.shutdown();
	}

	static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
