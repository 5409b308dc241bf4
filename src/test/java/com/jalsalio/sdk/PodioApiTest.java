/*
 * Robolectric tests of the SDK's request path against a local MockWebServer. Before each test the
 * global listeners are cleared, the SDK is pointed at the server over plain HTTP and a session
 * with token-1 is restored, so requests carry a known bearer token. finish() waits for a request,
 * then runs the main looper, where listeners are delivered. The tests cover parsing and delivery,
 * a single refresh and retry on 401, and the routing of errors to request or global error
 * listeners.
 */
package com.jalsalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsalio.sdk.domain.Organization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PodioApiTest {

	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		// The global listener lists are static and outlive a single test, so they are cleared
		// before each one.
		PodioApi.globalErrorListeners.clear();
		PodioApi.globalSessionListeners.clear();
		server = new MockWebServer();
		server.start();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");
		// token-1 with refresh-1, valid for 3600 seconds. The refresh test expects refresh-1 in
		// its token request.
		PodioApi.restoreSession("token-1", "refresh-1", 3600);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Waits up to 5000 ms and ignores a RequestException, because failures are checked through
	 * listeners. It then idles the main looper so queued listener calls run.
	 */
	private static <T> void finish(ApiRequest<T> request) {
		try {
			request.waitForResult(5000);
		} catch (RequestException ignored) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deliversParsedAnswerOnMainThreadWithBearerToken() throws Exception {
		// Two empty objects parse into an array of two organizations.
		server.enqueue(new MockResponse().setBody("[{}, {}]"));
		final List<Organization[]> results = new ArrayList<Organization[]>();
		final List<Boolean> onMainThread = new ArrayList<Boolean>();

		ApiRequest<Organization[]> request = PodioApi.organization.getAll().withResultListener(new ApiRequest.ResultListener<Organization[]>() {
			@Override
			public boolean onRequestPerformed(Organization[] content) {
				results.add(content);
				// Records whether the listener ran on the main looper.
				onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
				return true;
			}
		});
		finish(request);

		RecordedRequest sent = server.takeRequest();
		assertEquals("GET /org/ HTTP/1.1", sent.getRequestLine());
		assertEquals("Bearer token-1", sent.getHeader("Authorization"));
		assertEquals(1, results.size());
		assertEquals(2, results.get(0).length);
		assertTrue(onMainThread.get(0));
	}

	@Test
	public void refreshesTokensOnceOn401AndRetries() throws Exception {
		// Three answers, used in order: a 401 for the first call, a new token pair, then an empty
		// list for the retried call.
		server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\": \"invalid_token\"}"));
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-2\", \"refresh_token\": \"refresh-2\", \"expires_in\": 600}"));
		server.enqueue(new MockResponse().setBody("[]"));
		final List<String> sessions = new ArrayList<String>();
		ApiRequest.SessionListener listener = new ApiRequest.SessionListener() {
			@Override
			public boolean onSessionChanged(String accessToken, String refreshToken, String transferToken, long expiresIn) {
				sessions.add(accessToken + " " + refreshToken + " " + expiresIn);
				return true;
			}
		};
		PodioApi.addGlobalSessionListener(listener);
		try {
			finish(PodioApi.organization.getAll());
		} finally {
			PodioApi.removeGlobalSessionListener(listener);
		}

		// Exactly three requests: the original, one refresh and one retry.
		assertEquals(3, server.getRequestCount());
		server.takeRequest();
		RecordedRequest refresh = server.takeRequest();
		assertEquals("POST /oauth/token HTTP/1.1", refresh.getRequestLine());
		// The refresh is form-encoded, carrying the old refresh token and the client id and secret
		// given to setup.
		assertEquals("grant_type=refresh_token&refresh_token=refresh-1&client_id=app-id&client_secret=app-secret", refresh.getBody().readUtf8());
		assertEquals("Bearer token-2", server.takeRequest().getHeader("Authorization"));
		// The session listener fires once, with the new tokens and an expiry of 600.
		assertEquals(1, sessions.size());
		assertEquals("token-2 refresh-2 600", sessions.get(0));
	}

	@Test
	public void failedRequestGivesApiExceptionToErrorListenerNotGlobal() throws Exception {
		// The first request gets a 403 with propagate set and has its own error listener. The
		// second gets a 400 whose error code produces a SpaceInviteException, and it has no
		// listener of its own.
		server.enqueue(new MockResponse().setResponseCode(403)
				.setBody("{\"error\": \"forbidden\", \"error_description\": \"No access\", \"error_propagate\": true}"));
		server.enqueue(new MockResponse().setResponseCode(400)
				.setBody("{\"error\": \"alert.no_access.invite\", \"error_parameters\": {\"space_name\": \"Sales\"}}"));
		final List<Throwable> errors = new ArrayList<Throwable>();
		final List<Throwable> globalErrors = new ArrayList<Throwable>();
		ApiRequest.ErrorListener global = new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable cause) {
				globalErrors.add(cause);
				return true;
			}
		};
		PodioApi.addGlobalErrorListener(global);
		try {
			ApiRequest<Organization[]> request = PodioApi.organization.getAll().withErrorListener(new ApiRequest.ErrorListener() {
				@Override
				public boolean onErrorOccurred(Throwable cause) {
					errors.add(cause);
					return true;
				}
			});
			finish(request);
			finish(PodioApi.organization.getAll());
		} finally {
			PodioApi.removeGlobalErrorListener(global);
		}

		ApiException error = (ApiException) errors.get(0);
		assertEquals(403, error.getStatusCode());
		assertEquals("forbidden", error.getError());
		assertEquals("No access", error.getErrorDescription());
		assertTrue(error.doPropagate());
		assertTrue(error.getUrl().endsWith("/org/"));
		// The global list holds only the second error, so the first one, handled by its request
		// listener, was not passed on.
		assertEquals(1, globalErrors.size());
		SpaceInviteException invite = (SpaceInviteException) globalErrors.get(0);
		assertEquals("Sales", invite.getErrorParameter("space_name"));
		// An error parameter that is absent yields null.
		assertNull(invite.getErrorParameter("other"));
	}

}
