/*
 * Tests the account authenticator against a MockWebServer. Each test starts from one stored
 * account that holds an auth token and a refresh token in its user data, with that token also
 * stored as the password. getAuthToken is checked for three cases: refreshing with a refresh
 * token, falling back to a password sign-in when the refresh token is gone, and refusing other
 * token types. addAccount must remove the stored account and return a sign-in intent.
 */
package com.jalsalio.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalsalio.TestApi;
import com.jalsalio.activity.SignInUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PodioAuthenticatorTest {

	private MockWebServer server;
	private Application app;
	private AccountManager accounts;
	private Account account;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		accounts = AccountManager.get(app);
		account = new Account("ann@example.com", "com.jalsalio");
		Bundle data = new Bundle();
		data.putString("authtoken", "token-1");
		data.putString("refresh_token", "refresh-1");
		// The account password is the same token, so a password grant has a value to send when no
		// refresh token exists.
		accounts.addAccountExplicitly(account, "token-1", data);
		server = new MockWebServer();
		server.start();
		// TestApi is reset onto this server and released again in tearDown.
		TestApi.reset(server);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestApi.release();
	}

	/**
	 * getAuthToken runs on a worker thread while this thread idles the main looper in 100 ms
	 * steps, so any work it posts to the main thread can run. The wait gives up after 100 rounds.
	 * An exception on the worker is thrown on that thread only, so the result stays null and the
	 * test fails on the null bundle.
	 */
	private Bundle getAuthTokenOffMainThread(final String tokenType) throws Exception {
		final PodioAuthenticator authenticator = new PodioAuthenticator(app);
		final AtomicReference<Bundle> result = new AtomicReference<Bundle>();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(authenticator.getAuthToken(null, account, tokenType, null));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		worker.start();
		for (int i = 0; i < 100 && worker.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			worker.join(50);
		}
		return result.get();
	}

	@Test
	public void getAuthTokenRefreshesAndSavesTheTokensToTheAccount() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-2\", \"refresh_token\": \"refresh-2\", \"expires_in\": 600}"));
		Bundle result = getAuthTokenOffMainThread("com.jalsalio");

		RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
		// The refresh must be a single POST to the OAuth token endpoint.
		assertEquals("POST /oauth/token HTTP/1.1", sent.getRequestLine());
		String body = sent.getBody().readUtf8();
		// The form body must use the refresh grant with the refresh token stored in setUp.
		assertTrue(body, body.contains("grant_type=refresh_token") && body.contains("refresh_token=refresh-1"));
		assertEquals("token-2", result.getString(AccountManager.KEY_AUTHTOKEN));
		// The new access token and refresh token must both be written back to the account, not
		// only returned.
		assertEquals("token-2", accounts.peekAuthToken(account, "com.jalsalio"));
		assertEquals("refresh-2", accounts.getUserData(account, "refresh_token"));
	}

	@Test
	public void getAuthTokenWithoutRefreshTokenSignsInAndSavesTheNewTokens() throws Exception {
		accounts.setUserData(account, "refresh_token", null);
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-3\", \"refresh_token\": \"refresh-3\", \"expires_in\": 600}"));
		Bundle result = getAuthTokenOffMainThread("com.jalsalio");

		String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
		// Without a refresh token the authenticator signs in with the password grant instead.
		assertTrue(body, body.contains("grant_type=password"));
		assertEquals("token-3", result.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals("refresh-3", accounts.getUserData(account, "refresh_token"));
	}

	@Test
	public void otherTokenTypesAreRefusedWithoutAsking() throws Exception {
		// Called on the test thread directly, since no network is expected for an unknown token
		// type.
		Bundle result = new PodioAuthenticator(app).getAuthToken(null, account, "other", null);

		assertEquals("invalid authTokenType", result.getString(AccountManager.KEY_ERROR_MESSAGE));
		assertNull(result.getString(AccountManager.KEY_AUTHTOKEN));
		// Zero requests shows the type is refused before any token call is made.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void addAccountDropsTheStoredAccountAndOpensSignIn() throws Exception {
		Bundle result = new PodioAuthenticator(app).addAccount(null, "com.jalsalio", "com.jalsalio", null, null);
		shadowOf(Looper.getMainLooper()).idle();

		Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(SignInUp.class.getName(), intent.getComponent().getClassName());
		assertEquals(AccountSession.ACTION_LOGIN, intent.getAction());
		assertEquals("com.jalsalio", intent.getStringExtra("oAuth2"));
		// Adding an account first removes the stored one, and the session then has no valid
		// account.
		assertEquals(0, accounts.getAccountsByType("com.jalsalio").length);
		assertFalse(AccountSession.getInstance().hasValidAccount());
	}
}
