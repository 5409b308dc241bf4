/*
 * Covers the forgot-password screen. The go button starts disabled, and entering a mail and
 * pressing go yields one service intent aimed at user/recover_password. A stubbed reply then
 * decides the outcome. A success reply shows a you've-got-mail dialog whose positive button
 * finishes the activity. A 404 shows the email-not-found toast and keeps the screen open. The
 * MockWebServer is created per test instance and shut down after each test.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.novoda.httpservice.provider.IntentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SignInForgotPasswordTest {

	private final MockWebServer server = new MockWebServer();
	private SignInForgotPassword activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SignInForgotPassword.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Fills the email field, taps go and returns the next service intent. Callers answer that
	 * intent with TestApi.serve after queuing a response.
	 */
	private Intent requestReset(String mail) throws Exception {
		((EditText) activity.findViewById(R.id.email)).setText(mail);
		activity.findViewById(R.id.go).performClick();
		return TestApi.nextService();
	}

	@Test
	public void resetRequestSendsTheTrimmedMailAndConfirms() throws Exception {
		assertFalse(activity.findViewById(R.id.go).isEnabled());
		assertTrue(activity.findViewById(R.id.email).getHeight() > 0 && activity.findViewById(R.id.go).getHeight() > 0);
		Intent request = requestReset("  ann@example.com ");

		assertTrue(request.getData().toString(), request.getData().toString().endsWith("user/recover_password"));
		// Spaces are removed before comparing, so the body's JSON formatting does not affect the
		// match.
		assertEquals("{\"mail\":\"ann@example.com\"}", request.getStringExtra(IntentWrapper.EXTRA_BODY).replace(" ", ""));
		server.enqueue(new MockResponse().setBody("{}"));
		TestApi.serve(server, request);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.strYouveGotMail), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's click handling run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownMailIsToldAndTheScreenStays() throws Exception {
		Intent request = requestReset("nobody@example.com");
		server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\": \"not_found\", \"error_description\": \"No user\"}"));
		TestApi.serve(server, request);

		assertEquals(activity.getString(R.string.email_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
