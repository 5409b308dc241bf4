/*
 * Tests how the application wires its startup alarms and its stored Android account into API
 * calls. setUp registers an account whose user data holds an access token, a refresh token and an
 * expiry, starts a MockWebServer and hands it to TestApi.reset; tearDown shuts the server down and
 * calls TestApi.release. Responses are queued in the order the client is expected to ask for them.
 * finish waits on a request and then drains the main looper, so work posted there, such as account
 * updates or starting an activity, has run before the assertions.
 */
package com.jalsalio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalsalio.TestApi;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.RequestException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PodioApplicationTest {

	private MockWebServer server;
	private Application app;
	private AccountManager accounts;
	private Account account;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		accounts = AccountManager.get(app);
		// The tests look accounts up by this same type, so it must match the one the application
		// uses.
		account = new Account("ann@example.com", "com.jalsalio");
		Bundle data = new Bundle();
		data.putString("authtoken", "token-1");
		data.putString("refresh_token", "refresh-1");
		// Expiry is stored as a string of milliseconds; the refresh test shows the server's
		// seconds saved back multiplied by 1000.
		data.putString("expires_in", "3600000");
		accounts.addAccountExplicitly(account, "token-1", data);
		server = new MockWebServer();
		server.start();
		TestApi.reset(server);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestApi.release();
	}

	/**
	 * A RequestException is swallowed because the refused-refresh test expects the call to fail;
	 * the tests check side effects, not the result.
	 */
	private static void finish(ApiRequest<?> request) throws Exception {
		try {
			request.waitForResult(5000);
		} catch (RequestException ignored) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSchedulesTheDailyAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Set<String> actions = new HashSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Only alarms aimed at AlarmReceiver are counted, by component class name, and the set
			// collapses repeated actions, so a size of 2 means two distinct daily actions.
			if (AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				actions.add(intent.getAction());
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			}
		}
		assertEquals(2, actions.size());
	}

	@Test
	public void storedAccountSessionIsUsedAndRefreshedTokensAreSavedBack() throws Exception {
		// Responses are served in queue order: the first API call is rejected with 401, the token
		// refresh then succeeds, and the retried call gets an empty list.
		server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\": \"invalid_token\"}"));
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-2\", \"refresh_token\": \"refresh-2\", \"expires_in\": 600}"));
		server.enqueue(new MockResponse().setBody("[]"));
		finish(PodioApi.organization.getAll());

		// The first request carries the stored token; the second is the refresh, whose form body
		// must contain the stored refresh token.
		assertEquals("Bearer token-1", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
		RecordedRequest refresh = server.takeRequest(5, TimeUnit.SECONDS);
		assertTrue(refresh.getBody().readUtf8().contains("refresh_token=refresh-1"));
		assertEquals("token-2", accounts.peekAuthToken(account, "com.jalsalio"));
		assertEquals("token-2", accounts.getUserData(account, "authtoken"));
		assertEquals("refresh-2", accounts.getUserData(account, "refresh_token"));
		// The server's expires_in of 600 is kept as "600000", so seconds become milliseconds; the
		// new token lands both in the auth token slot and in user data.
		assertEquals("600000", accounts.getUserData(account, "expires_in"));
	}

	@Test
	public void refusedRefreshSignsOutAndOpensSignIn() throws Exception {
		// A 400 invalid_grant on the refresh is what must end the session.
		server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\": \"invalid_token\"}"));
		server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\": \"invalid_grant\"}"));
		finish(PodioApi.organization.getAll());

		// The account is removed asynchronously, so this polls up to 50 times at 100 ms, about
		// five seconds, idling the main looper each round.
		for (int i = 0; i < 50 && accounts.getAccountsByType("com.jalsalio").length > 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, accounts.getAccountsByType("com.jalsalio").length);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Started intents with no component are skipped so that only the explicit activity launch
		// is compared with SignInUp.
		while (next != null && next.getComponent() == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(SignInUp.class.getName(), next.getComponent().getClassName());
	}
}
