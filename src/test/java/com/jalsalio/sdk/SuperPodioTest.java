/*
 * Robolectric test that sign-in reaches the server over TLS when the server presents the app's
 * pinned production certificate. servePinnedCertificate makes a MockWebServer serve that
 * certificate with a local private key. TestApi is reset to this server, the SDK is set up for
 * https on it, and the sign-in screen is driven through its buttons and fields. The server must
 * then record the token request together with a TLS handshake, and tearDown stops the server and
 * releases TestApi.
 */
package com.jalsalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.SignInUp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SuperPodioTest {

	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestApi.release();
	}

	/** Serves the pinned certificate with the API stand-in's key. */
	private void servePinnedCertificate(Application app) throws Exception {
		// Reads a PEM key file relative to the working directory. Its BEGIN and END lines are
		// stripped below, and the MIME decoder accepts the remaining line breaks.
		String pem = new String(Files.readAllBytes(Paths.get("stubs/server/localhost.key")), "UTF-8");
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initializes an empty in-memory key store.
		keys.load(null, null);
		Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(app.getResources().openRawResource(R.raw.production_new));
		// Stores the key, paired with the certificate from the raw resource, under alias api. The
		// same password unlocks it in the key manager below.
		keys.setKeyEntry("api", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")))),
				"pw".toCharArray(), new Certificate[] {certificate});
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, "pw".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make the context use the platform defaults.
		context.init(managers.getKeyManagers(), null, null);
		// false means the server does not tunnel through a proxy.
		server.useHttps(context.getSocketFactory(), false);
	}

	@Test
	public void signInGoesOverTlsToTheServerWithThePinnedKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		servePinnedCertificate(app);
		server.enqueue(new MockResponse().setBody("{\"access_token\": \"token-1\", \"refresh_token\": \"refresh-1\", \"expires_in\": 3600}"));
		// HTTPS is configured and the answer queued before the start, so the first connection is
		// already TLS.
		server.start();
		TestApi.reset(server);
		// With the https scheme, the request reaches the server only if the SDK accepts the
		// certificate it is served.
		PodioSdk.setup(app, "https", server.getHostName() + ":" + server.getPort(), "app-id", "app-secret");

		SignInUp activity = Robolectric.buildActivity(SignInUp.class).setup().get();
		activity.findViewById(R.id.app_open_sign_in).performClick();
		// Idles the main looper so work posted by the click runs before the fields are used.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
		((EditText) activity.findViewById(R.id.password)).setText("secret");
		activity.findViewById(R.id.signInPodioButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Waits up to five seconds, because the request goes out off the main thread. A null
		// result would fail on the next line.
		RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST /oauth/token HTTP/1.1", sent.getRequestLine());
		// A handshake is recorded only for TLS connections.
		assertNotNull(sent.getHandshake());
	}
}
