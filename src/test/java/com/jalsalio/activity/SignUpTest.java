/*
 * Walks the sign-up path from an activation link to the stream. A setup link handled while signed
 * out opens SignUpMoreInfo, whose activation check, answered inactive, shows the name and password
 * form. Submitting the form signs up, runs a password grant, fetches the user and then the
 * organisations, and moves to SignUpCreateOrg with the name. A picked picture is uploaded and set
 * as the avatar before organisations are fetched. SignUpCreateOrg either posts a new org or, when
 * given an inactive org, puts to that org's id. Each test gets its own MockWebServer wired in
 * through TestApi.reset and released afterwards.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.mvvm.urlResolver.UrlResolverActivity;
import com.novoda.httpservice.provider.IntentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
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
	public void setupLinkWhileSignedOutOpensTheSignUpFormAndItStays() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jalsalio.com/setup?activation_code=code-1"))
				.setClassName("com.jalsalio", UrlResolverActivity.class.getName());
		Activity resolver = Robolectric.buildActivity(UrlResolverActivity.class, link).setup().get();
		// settle lets the resolver act on the link before its started activities are read.
		TestApi.settle();

		Intent open = shadowOf(resolver).getNextStartedActivity();
		assertEquals(SignUpMoreInfo.class.getName(), open.getComponent().getClassName());
		// Exactly one activity is started, no service or HTTP request is made yet, and the
		// resolver finishes itself.
		assertNull(shadowOf(resolver).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, server.getRequestCount());
		assertTrue(resolver.isFinishing());

		SignUpMoreInfo form = Robolectric.buildActivity(SignUpMoreInfo.class, open).setup().get();
		// The form's own activation check is answered with status inactive. In that case the
		// more-info layout becomes visible and the screen stays open.
		server.enqueue(new MockResponse().setBody("{\"status\": \"inactive\"}"));
		TestApi.serve(server, TestApi.nextService());
		assertEquals(View.VISIBLE, form.findViewById(R.id.more_info_layout).getVisibility());
		// A positive height shows the go button was actually laid out, not only marked visible.
		assertTrue(form.findViewById(R.id.go).getHeight() > 0);
		assertFalse(form.isFinishing());
	}

	@Test
	public void activatedUserSetsNameAndPasswordSignsInAndGoesOnToCreateAnOrg() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SignUpMoreInfo.class)
				.setData(Uri.parse("https://jalsalio.com/setup?activation_code=code-1"));
		SignUpMoreInfo activity = Robolectric.buildActivity(SignUpMoreInfo.class, open).setup().get();
		// The activation request is issued during setup, and its params must include the code
		// taken from the link.
		Intent activation = TestApi.nextService();
		assertTrue(activation.getParcelableArrayListExtra(IntentWrapper.EXTRA_PARAMS).toString().contains("code-1"));
		server.enqueue(new MockResponse().setBody("{\"status\": \"inactive\"}"));
		TestApi.serve(server, activation);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.more_info_layout).getVisibility());

		((EditText) activity.findViewById(R.id.name)).setText("Ann");
		((EditText) activity.findViewById(R.id.password)).setText("secret");
		activity.findViewById(R.id.go).performClick();
		Intent signup = TestApi.nextService();
		String body = signup.getStringExtra(IntentWrapper.EXTRA_BODY);
		// The sign-up body must hold the activation code, the name and the password.
		assertTrue(body, body.contains("code-1") && body.contains("Ann") && body.contains("secret"));

		// Two replies are queued in order: the sign-up answer carrying the mail, then the token
		// reply for the grant that follows.
		server.enqueue(new MockResponse().setBody("{\"mail\": \"ann@example.com\"}"));
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-1\", \"refresh_token\": \"refresh-1\", \"transfer_token\": \"transfer-1\", \"expires_in\": 3600}"));
		TestApi.serve(server, signup);
		server.takeRequest();
		server.takeRequest();
		String grant = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
		assertTrue(grant, grant.contains("grant_type=password") && grant.contains("username=ann%40example.com"));
		server.enqueue(new MockResponse().setBody("{\"user\": {\"mail\": \"ann@example.com\"}, \"profile\": {\"profile_id\": 7, \"user_id\": 8, \"name\": \"Ann\"}}"));
		// The user lookup is answered, then the org fetch gets an empty list. After that, the
		// activity must start SignUpCreateOrg carrying the typed name "Ann".
		TestApi.serve(server, TestApi.nextService());
		server.enqueue(new MockResponse().setBody("[]"));
		TestApi.serve(server, TestApi.nextService());

		AccountManager accounts = AccountManager.get(activity);
		Account account = accounts.getAccountsByType("com.jalsalio")[0];
		assertEquals("token-1", accounts.peekAuthToken(account, "com.jalsalio"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignUpCreateOrg.class.getName(), next.getComponent().getClassName());
		assertEquals("Ann", next.getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickedPictureIsUploadedAndSetAsTheAvatarBeforeTheOrgsAreFetched() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SignUpMoreInfo.class)
				.setData(Uri.parse("https://jalsalio.com/setup?activation_code=code-1"));
		SignUpMoreInfo activity = Robolectric.buildActivity(SignUpMoreInfo.class, open).setup().get();
		server.enqueue(new MockResponse().setBody("{\"status\": \"inactive\"}"));
		TestApi.serve(server, TestApi.nextService());
		File picture = new File(activity.getCacheDir(), "me.png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// A four-byte file is written to the cache directory, and its file URI is handed back as a
		// picked result under request code 984.
		activity.onActivityResult(984, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		((EditText) activity.findViewById(R.id.name)).setText("Ann");
		((EditText) activity.findViewById(R.id.password)).setText("secret");
		activity.findViewById(R.id.go).performClick();
		server.enqueue(new MockResponse().setBody("{\"mail\": \"ann@example.com\"}"));
		// This token reply has no transfer_token, unlike the one in the previous test.
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-1\", \"refresh_token\": \"refresh-1\", \"expires_in\": 3600}"));
		TestApi.serve(server, TestApi.nextService());
		server.enqueue(new MockResponse().setBody("{\"user\": {\"mail\": \"ann@example.com\"}, \"profile\": {\"profile_id\": 7, \"user_id\": 8, \"name\": \"Ann\"}}"));
		// Two replies are queued for the next step: the user lookup, then the file upload. The
		// upload's file_id 42 becomes the avatar value, and size 4 matches the bytes written.
		server.enqueue(new MockResponse().setBody("{\"file_id\": 42, \"name\": \"me.png\", \"mimetype\": \"image/png\", \"size\": 4, \"link\": \"https://files.jalsalio.com/42\"}"));
		TestApi.serve(server, TestApi.nextService());
		// The avatar update must be a PUT to user/profile/avatar with the body {"value":42}, the
		// file_id from the upload reply.
		Intent avatar = TestApi.nextService();
		assertTrue(avatar.getData().toString(), avatar.getData().toString().contains("jalsalio.com/user/profile/avatar"));
		assertEquals(IntentWrapper.METHOD_PUT, avatar.getStringExtra(IntentWrapper.EXTRA_METHOD));
		assertEquals("{\"value\":42}", avatar.getStringExtra(IntentWrapper.EXTRA_BODY).replace(" ", ""));
		// Four earlier requests are drained, so the fifth can be checked as the POST to /file/.
		for (int i = 0; i < 4; i++) {
			server.takeRequest();
		}
		RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
		assertTrue(upload.getRequestLine(), upload.getRequestLine().startsWith("POST /file/"));
		server.enqueue(new MockResponse().setBody("{}"));
		// The org fetch is only taken as a service intent after the avatar PUT is answered. This
		// is the ordering the test name asserts.
		TestApi.serve(server, avatar);
		Intent orgs = TestApi.nextService();
		assertTrue(orgs.getData().toString(), orgs.getData().toString().contains("jalsalio.com/org/"));
		server.enqueue(new MockResponse().setBody("[]"));
		TestApi.serve(server, orgs);
		assertEquals(SignUpCreateOrg.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createOrgPostsTheNameAndOpensTheStream() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SignUpCreateOrg.class).putExtra("name", "Ann");
		SignUpCreateOrg activity = Robolectric.buildActivity(SignUpCreateOrg.class, open).setup().get();
		// The go button starts disabled but is already laid out with a positive height.
		assertTrue(!activity.findViewById(R.id.go).isEnabled() && activity.findViewById(R.id.go).getHeight() > 0);

		((EditText) activity.findViewById(R.id.org_name)).setText("Acme");
		activity.findViewById(R.id.go).performClick();
		Intent create = TestApi.nextService();
		assertEquals(IntentWrapper.METHOD_POST, create.getStringExtra(IntentWrapper.EXTRA_METHOD));
		assertTrue(create.getData().toString(), create.getData().toString().endsWith("jalsalio.com/org/"));
		// A new org is a POST to org/ whose body holds only the name.
		assertEquals("{\"name\":\"Acme\"}", create.getStringExtra(IntentWrapper.EXTRA_BODY).replace(" ", ""));
		server.enqueue(new MockResponse().setBody("{\"org_id\": 1}"));
		// Answering with org_id 1 must lead to Stream and the activity finishing.
		TestApi.serve(server, create);

		assertEquals(Stream.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inactiveOrgIsReactivatedUnderItsId() throws Exception {
		// Passing inactive_org_name and inactive_org_id prefills the name field with "Old Co".
		// Pressing go then sends a PUT to org/5 instead of a POST.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SignUpCreateOrg.class)
				.putExtra("name", "Ann").putExtra("inactive_org_name", "Old Co").putExtra("inactive_org_id", 5);
		SignUpCreateOrg activity = Robolectric.buildActivity(SignUpCreateOrg.class, open).setup().get();

		assertEquals("Old Co", ((EditText) activity.findViewById(R.id.org_name)).getText().toString());
		activity.findViewById(R.id.go).performClick();
		// Idling lets the click's posted work run before the service intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = TestApi.nextService();
		assertTrue(update.getData().toString(), update.getData().toString().endsWith("jalsalio.com/org/5"));
		assertEquals(IntentWrapper.METHOD_PUT, update.getStringExtra(IntentWrapper.EXTRA_METHOD));
	}
}
