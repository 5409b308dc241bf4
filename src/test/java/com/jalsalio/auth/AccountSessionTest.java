/*
 * Tests that the signed-in state follows the Android account store: an account of the app's type
 * counts as signed in only once it has a password, and signing out removes it. setUp adds a
 * password-less account and passes a MockWebServer to TestApi.reset; tearDown shuts the server
 * down and calls TestApi.release. The sign-out test goes through the confirmation dialog and waits
 * for the account to vanish. It then checks the toast and the SignInUp launch, and that a freshly
 * set up SDK sends requests without an Authorization header.
 */
package com.jalsalio.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.activity.Stream;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

	private MockWebServer server;
	private AccountManager accounts;
	private Account account;

	@Before
	public void setUp() throws Exception {
		accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		account = new Account("ann@example.com", "com.jalsalio");
		// A null password and no data leave the account present but not signed in, the starting
		// point of the first test.
		accounts.addAccountExplicitly(account, null, null);
		server = new MockWebServer();
		server.start();
		TestApi.reset(server);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestApi.release();
	}

	@Test
	public void onlyAnAccountWithAStoredPasswordIsSignedIn() {
		// Without a password SignInUp stays open instead of moving on.
		assertFalse(AccountSession.getInstance().isLoggedIn());
		SignInUp signIn = Robolectric.buildActivity(SignInUp.class).setup().get();
		assertFalse(signIn.isFinishing());

		// Setting the password is enough: a new getInstance call reports the session as signed in
		// and returns this account, and SignInUp then forwards to Stream and finishes.
		accounts.setPassword(account, "token-1");
		AccountSession session = AccountSession.getInstance();
		assertTrue(session.isLoggedIn());
		assertEquals(account, session.getAccount());
		SignInUp signedIn = Robolectric.buildActivity(SignInUp.class).setup().get();
		assertEquals(Stream.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signedIn.isFinishing());
	}

	@Test
	public void confirmedSignOutRemovesTheAccountAndItsTokensAndOpensSignIn() throws Exception {
		accounts.setPassword(account, "token-1");
		accounts.setUserData(account, "authtoken", "token-1");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// logOut is expected to raise a confirmation dialog here; clicking its positive button is
		// what starts the sign-out.
		AppUtils.logOut(screen, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Account removal completes asynchronously, so this polls up to 50 times at 100 ms, idling
		// the main looper between checks.
		for (int i = 0; i < 50 && accounts.getAccountsByType("com.jalsalio").length > 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(0, accounts.getAccountsByType("com.jalsalio").length);
		assertFalse(AccountSession.getInstance().isLoggedIn());
		assertEquals(screen.getString(R.string.notification_msg_logged_out), ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignInUp.class.getName(), next.getComponent().getClassName());

		// The SDK is set up again against the mock server and a task request is made; the recorded
		// request must carry no Authorization header, showing the removed token is no longer sent.
		server.enqueue(new MockResponse().setBody("{}"));
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");
		Podio.task.getTask(1);
		assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
	}
}
