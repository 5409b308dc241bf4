/*
 * Tests email sign-in on SignInUp against a MockWebServer. TestApi.reset points the app at that
 * server before each activity is built, and release undoes this afterwards. A sign-in posts a
 * password grant to /oauth/token, then two service intents fetch the user and the organisations.
 * The account, tokens and user id end up in AccountManager, and Stream is started. Failures
 * surface the server's error_description as a toast, blank input or a missing network sends
 * nothing, and the provider auth dialogs hand their redirect back through AuthConfig.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.fragments.AbstractAuthFragment;
import com.jalsalio.activity.fragments.MsAuthFragment;
import com.jalsalio.activity.fragments.ShareFileAuthFragment;
import com.jalsalio.auth.oauth.AuthConfig;
import com.jalsalio.service.PodioHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SignInUpTest {

	private MockWebServer server;
	private SignInUp activity;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		TestApi.reset(server);
		activity = Robolectric.buildActivity(SignInUp.class).setup().get();
		// Every test starts on the sign-in form opened by this click. Idling lets that switch
		// finish before fields are looked up.
		activity.findViewById(R.id.app_open_sign_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestApi.release();
	}

	private void signIn(String email, String password) throws Exception {
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.signInPodioButton).performClick();
	}

	/**
	 * The grant request goes out off the main thread. This polls up to 50 times at 100 ms, about 5
	 * seconds, until the server has seen a request. It then waits 300 ms more for the reply to be
	 * handled and idles the main looper so posted callbacks run.
	 */
	private void awaitAnswer() throws Exception {
		for (int i = 0; i < 50 && server.getRequestCount() == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emailSignInSendsPasswordGrantAndAsksForTheUserWithTheNewToken() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-1\", \"refresh_token\": \"refresh-1\", \"transfer_token\": \"transfer-1\", \"expires_in\": 3600}"));
		// The email is padded with spaces, but the grant body must hold
		// username=ann%40example.com, which is the trimmed, URL-encoded address.
		signIn(" ann@example.com ", "secret");
		awaitAnswer();

		RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST /oauth/token HTTP/1.1", sent.getRequestLine());
		String body = sent.getBody().readUtf8();
		assertTrue(body, body.contains("grant_type=password"));
		assertTrue(body, body.contains("username=ann%40example.com"));
		assertTrue(body, body.contains("password=secret"));
		assertTrue(body, body.contains("client_id=app-id"));

		// After the grant, the user lookup is a service intent that must resolve to
		// PodioHttpService. Its answer gives user_id 8, which is stored later as the account's
		// user_id.
		Intent status = TestApi.nextService();
		assertEquals(PodioHttpService.class.getName(), activity.getPackageManager().resolveService(status, 0).serviceInfo.name);
		server.enqueue(new MockResponse().setBody("{\"user\": {\"mail\": \"ann@example.com\"}, \"profile\": {\"profile_id\": 7, \"user_id\": 8, \"name\": \"Ann\"}}"));
		TestApi.serve(server, status);
		// The following service intent, answered with one active org, completes the chain that
		// ends in Stream.
		server.enqueue(new MockResponse().setBody("[{\"status\": \"active\", \"org_id\": 1}]"));
		TestApi.serve(server, TestApi.nextService());

		// Finishing comes only after the replies are handled, so this polls for up to about 5
		// seconds, idling the main looper each round.
		for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AccountManager accounts = AccountManager.get(activity);
		Account account = accounts.getAccountsByType("com.jalsalio")[0];
		assertEquals("ann@example.com", account.name);
		assertEquals("token-1", accounts.peekAuthToken(account, "com.jalsalio"));
		assertEquals("refresh-1", accounts.getUserData(account, "refresh_token"));
		assertEquals("8", accounts.getUserData(account, "user_id"));
		assertEquals(Stream.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// A 400 with error_propagate true must show error_description as the toast. No service
		// intent may follow.
		server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\": \"invalid_grant\", \"error_description\": \"Wrong password\", \"error_propagate\": true}"));
		signIn("ann@example.com", "wrong");
		awaitAnswer();

		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void thePasswordKeyboardsActionSignsIn() throws Exception {
		// An empty 400 is enough here because only the request line is checked.
		server.enqueue(new MockResponse().setResponseCode(400));
		((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
		EditText password = activity.findViewById(R.id.password);
		password.setText("secret");
		// Masking imeOptions with IME_MASK_ACTION gives the action id the keyboard would send.
		// That action must trigger the same grant POST.
		password.onEditorAction(password.getImeOptions() & EditorInfo.IME_MASK_ACTION);

		assertEquals("POST /oauth/token HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
	}

	@Test
	public void secondFactorRequestShowsTheVerificationMessage() throws Exception {
		// A 403 with error_detail mfa.required also surfaces its error_description as the toast.
		server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"error\": \"unauthorized\", \"error_detail\": \"mfa.required\", \"error_description\": \"Enter the code we sent you\", \"error_propagate\": true}"));
		signIn("ann@example.com", "secret");
		awaitAnswer();

		assertEquals("Enter the code we sent you", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void providerDialogsHandOnTheRedirectTheirAuthorizePageNames() throws Exception {
		final List<URL> redirects = new ArrayList<URL>();
		AuthConfig listener = new AuthConfig() {
			@Override
			public void onRedirect(URL redirectUrl) {
				redirects.add(redirectUrl);
			}
		};
		// Each dialog is attached in turn. Its view is a WebView whose last loaded URL carries a
		// redirect_uri query parameter.
		for (AbstractAuthFragment dialog : new AbstractAuthFragment[] {MsAuthFragment.newInstance(listener), ShareFileAuthFragment.newInstance(listener)}) {
			activity.getSupportFragmentManager().beginTransaction().add(dialog, "auth").commitNow();
			WebView page = (WebView) dialog.getView();
			String back = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
			// code=c1 is joined with & if redirect_uri already has a query, otherwise with ?. For
			// example, a redirect without a query gains ?code=c1.
			back += (back.contains("?") ? "&" : "?") + "code=c1";

			// The WebViewClient must claim this URL and pass it unchanged to onRedirect. remove(0)
			// leaves the list empty before the next dialog.
			assertTrue(back, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
			assertEquals(back, redirects.remove(0).toString());
		}
	}

	@Test
	public void blankFieldsAndMissingNetworkSendNothing() throws Exception {
		// An email of three spaces counts as blank, so the no-username toast appears.
		signIn("   ", "secret");
		assertEquals(activity.getString(R.string.toast_no_uname_pass), ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the second attempt fails with the no-network toast. The
		// final idle and count confirm that neither attempt reached the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		signIn("ann@example.com", "secret");
		assertEquals(activity.getString(R.string.no_network_try_later), ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.getRequestCount());
	}
}
