/*
 * Sign-in requests in two paths. Password and SSO-token sign-ins build SDK requests, and listen
 * turns their new session or error into JSON. Verification-key and authorization-code sign-ins
 * build a form that requestTokens posts to the token endpoint with HttpURLConnection on a new
 * thread. Results reach the AuthResultListener through deliver, posted to the given handler or,
 * when it is null, to the main looper. In requestTokens a successful answer restores the SDK
 * session before the listener is told.
 */
package com.jalsalio.auth;

import android.os.Handler;
import android.os.Looper;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.RestClient;
import com.jalsalio.sdk.SdkResult;
import com.jalsalio.utils.AuthJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppConfig;

/**
 * Sign-in requests against the API server's token endpoint.
 */
public final class AuthService {

	/**
	 * Only static members; no instances.
	 */
	private AuthService() {
	}

	public static final class AuthRequests {

		/**
		 * Told the outcome of a sign-in: on success the token answer (access_token,
		 * refresh_token, expires_in in seconds, ...), on failure the error (error,
		 * error_description).
		 */
		public interface AuthResultListener {
			/**
			 * success is never null: deliver always passes true or false.
			 */
			void onAuthResult(Boolean success, JSONObject result);
		}

		private AuthRequests() {
		}

		public static void authenticateWithPassword(String email, String password, Handler handler,
				AuthResultListener listener) {
			listen(PodioSdk.client.authenticateWithUserCredentials(email, password), handler, listener, null);
		}

		public static void authenticateWithSsoToken(SsoProvider provider, String accessToken, boolean createUser,
				Handler handler, AuthResultListener listener) {
			listen(RestClient.getDefault().authenticateWithSingleSignOnCredentials(provider.providerId, accessToken,
					createUser), handler, listener, null);
		}

		/**
		 * Finishes a sign-in that asked for a verification key; errors also go to errorListener.
		 */
		public static void authenticateWithVerificationKey(SdkResult result, String verificationKey,
				boolean isAlreadyConfirmed, Handler handler, AuthResultListener listener,
				ApiRequest.ErrorListener errorListener) {
			// LinkedHashMap keeps insertion order, so the body lists fields in the order they were
			// put, with client_id and client_secret added last on the worker thread.
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("grant_type", "sso");
			form.put("verification_key", verificationKey);
			form.put("confirmed", String.valueOf(isAlreadyConfirmed));
			requestTokens(form, handler, listener, errorListener);
		}

		/**
		 * Exchanges the authorization code of a provider's browser sign-in for tokens.
		 */
		public static void authenticateWithAuthorizationCode(SsoProvider provider, String code, String apicp,
				String appcp, String subdomain, Handler handler, boolean createUser, AuthResultListener listener) {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("grant_type", "sso");
			form.put("provider", provider.providerId);
			form.put("code", code);
			// Any of these that is null is left out of the body by encode, not sent empty.
			form.put("apicp", apicp);
			form.put("appcp", appcp);
			form.put("subdomain", subdomain);
			form.put("create_user", String.valueOf(createUser));
			requestTokens(form, handler, listener, null);
		}

		private static void listen(Request<Void> request, final Handler handler, final AuthResultListener listener,
				final Request.ErrorListener errorListener) {
			request.withSessionListener(new Request.SessionListener() {
				@Override
				public boolean onSessionChanged(String accessToken, String refreshToken, String transferToken,
						long expiresIn) {
					deliver(handler, listener, true,
							AuthJsonUtils.sessionToJson(accessToken, refreshToken, transferToken, expiresIn));
					return true;
				}
			}).withErrorListener(new Request.ErrorListener() {
				@Override
				public boolean onErrorOccurred(Throwable cause) {
					// An ApiException keeps the server's error fields. Any other failure becomes
					// client_error with the message, and the description is null when there is no
					// cause.
					JSONObject error = cause instanceof ApiException
							? AuthJsonUtils.errorToJson((ApiException) cause)
							: errorJson(cause == null ? null : cause.getMessage());
					deliver(handler, listener, false, error);
					// errorListener is called directly, not posted, after the listener's result
					// has been queued.
					if (errorListener != null) {
						errorListener.onErrorOccurred(cause);
					}
					return false;
				}
			});
		}

		/**
		 * Posts the form with the client credentials to the token endpoint on a worker thread.
		 * The server's answer is passed on as it is; a successful one also becomes the SDK's
		 * session.
		 */
		private static void requestTokens(final Map<String, String> form, final Handler handler,
				final AuthResultListener listener, final Request.ErrorListener errorListener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The caller's map is changed on the worker thread.
					form.put("client_id", AppBuildConfig.getClientId());
					form.put("client_secret", AppBuildConfig.getClientSecret());
					JSONObject answer;
					boolean success;
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(
								AppConfig.getApiBaseUrl() + "oauth/token").openConnection();
						try {
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							OutputStream out = connection.getOutputStream();
							out.write(encode(form).getBytes("UTF-8"));
							out.close();
							int status = connection.getResponseCode();
							// Any 2xx status counts as success and is read from the input stream;
							// for example 400 is read from the error stream.
							success = status >= 200 && status < 300;
							InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
							// With no body stream the answer is an empty object. On success,
							// restoreSession then gets null tokens and expires_in 0.
							answer = in == null ? new JSONObject() : new JSONObject(read(in));
						} finally {
							connection.disconnect();
						}
					} catch (IOException | JSONException e) {
						success = false;
						answer = errorJson(e.getMessage());
					}
					if (success) {
						// Runs on the worker thread before deliver posts, so the listener already
						// sees the restored session; a missing expires_in gives 0.
						PodioApi.restoreSession(answer.optString("access_token", null),
								answer.optString("refresh_token", null), answer.optLong("expires_in"));
					} else if (errorListener != null) {
						// The message is error_description, else error, else "Sign-in failed".
						final PodioException error = new PodioException(answer.optString("error_description",
								answer.optString("error", "Sign-in failed")));
						// Posted before deliver to the same looper, so errorListener runs before
						// the result listener.
						post(handler, new Runnable() {
							@Override
							public void run() {
								errorListener.onErrorOccurred(error);
							}
						});
					}
					deliver(handler, listener, success, answer);
				}
			}, "AuthRequests").start();
		}

		private static JSONObject errorJson(String description) {
			JSONObject json = new JSONObject();
			try {
				json.put("error", "client_error");
				json.put("error_description", description);
			} catch (JSONException ignored) {
			}
			return json;
		}

		private static String encode(Map<String, String> form) throws IOException {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// Null values are skipped and '&' goes only between pairs. For example,
				// grant_type=sso, code=null, subdomain="a b" gives "grant_type=sso&subdomain=a+b".
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return body.toString();
		}

		/**
		 * Collects every byte before decoding, so a UTF-8 character split across two 4096-byte
		 * reads still decodes correctly; the stream is closed afterwards.
		 */
		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return bytes.toString("UTF-8");
		}

		private static void deliver(Handler handler, final AuthResultListener listener, final boolean success,
				final JSONObject result) {
			// With no listener nothing is posted.
			if (listener == null) {
				return;
			}
			post(handler, new Runnable() {
				@Override
				public void run() {
					listener.onAuthResult(success, result);
				}
			});
		}

		/**
		 * A null handler means a new Handler on the main looper for each post.
		 */
		private static void post(Handler handler, Runnable runnable) {
			(handler != null ? handler : new Handler(Looper.getMainLooper())).post(runnable);
		}
	}
}
