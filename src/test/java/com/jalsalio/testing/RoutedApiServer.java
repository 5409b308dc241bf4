package com.jalsalio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A MockWebServer the app's API client is pointed at, answering "METHOD /path" prefixes with set
 * bodies (404 otherwise) and keeping each request line it was sent; signs in user 7 first.
 */
public class RoutedApiServer {

	private final MockWebServer server = new MockWebServer();
	private final Map<String, MockResponse> routes = Collections.synchronizedMap(new LinkedHashMap<String, MockResponse>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public RoutedApiServer answer(String methodAndPathPrefix, String body) {
		return answer(methodAndPathPrefix, new MockResponse().setBody(body));
	}

	public RoutedApiServer answer(String methodAndPathPrefix, MockResponse response) {
		routes.put(methodAndPathPrefix, response);
		return this;
	}

	public RoutedApiServer start() throws IOException {
		Bundle data = new Bundle();
		data.putString(UserAccount.USER_ID, "7");
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("ann@example.com", UserAccount.AUTHTOKEN_TYPE), "pw", data);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String line = request.getRequestLine();
				requests.add(line);
				MockResponse found = null;
				int longest = -1;
				synchronized (routes) {
					for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
						if (line.startsWith(route.getKey()) && route.getKey().length() > longest) {
							found = route.getValue();
							longest = route.getKey().length();
						}
					}
				}
				return found != null ? found : new MockResponse().setResponseCode(404).setBody("{\"error\": \"not_found\"}");
			}
		});
		server.start();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
		PodioApi.restoreSession("token", "refresh", 3600);
		return this;
	}

	public void shutdown() throws IOException {
		server.shutdown();
		forgetApplication();
	}

	public static void forgetApplication() {
		PodioApplication app = (PodioApplication) RuntimeEnvironment.getApplication();
		PodioApi.removeGlobalSessionListener(app);
		PodioApi.removeGlobalErrorListener(app);
	}

	public boolean received(String methodAndPathPrefix) {
		synchronized (requests) {
			for (String line : requests) {
				if (line.startsWith(methodAndPathPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
