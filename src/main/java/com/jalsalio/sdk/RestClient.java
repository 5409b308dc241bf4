/*
 * Builds URLs from a Filter's path and query plus the configured scheme and authority, sends them
 * with HttpURLConnection, and turns the answers into objects or exceptions. request reads the
 * shared Session, sends with its access token, and on a 401 renews the tokens through refresh and
 * sends once more; parse then maps the final response. The authenticate paths post credentials
 * with no token, store the returned tokens in Session and report them to the request. setup must
 * run before any send, since send throws while no authority is set.
 */
package com.jalsalio.sdk;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonParseException;
import com.jalsalio.sdk.domain.SingleSignOnCredentials;
import com.jalsalio.sdk.json.JsonMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The {@link Client} that talks HTTP(S) and JSON to the API server, sending the shared session's
 * access token as a bearer token. A request answered with 401 renews the tokens once with the
 * refresh token and is sent again.
 */
public class RestClient implements Client {

	/**
	 * The one shared instance that getDefault returns.
	 */
	static final RestClient MAIN = new RestClient();

	/**
	 * Lets only one token renewal run at a time, so requests that get a 401 together lead to a
	 * single refresh call.
	 */
	private static final Object REFRESH_LOCK = new Object();
	/**
	 * A socket timeout during connect or read is turned into TimeoutException in send.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	/**
	 * The setup fields are volatile, so values written by setup are visible to any thread that
	 * later calls send.
	 */
	private volatile String scheme = "https";
	private volatile String authority;
	private volatile String clientId;
	private volatile String clientSecret;
	private volatile SSLSocketFactory sslFactory;

	/**
	 * The client that requests go through unless a provider is given another one.
	 */
	public static RestClient getDefault() {
		return MAIN;
	}

	/**
	 * Points this client at an API server.
	 *
	 * @param authority host and port of the API server, for example "api.example.com"
	 * @param clientId the OAuth client id; may be null
	 * @param clientSecret the OAuth client secret; may be null
	 */
	public void setup(Context context, String scheme, String authority, String clientId, String clientSecret, SSLSocketFactory sslFactory) {
		// The factory is stored before delegating, because the five-argument overload leaves
		// sslFactory as it was.
		this.sslFactory = sslFactory;
		setup(context, scheme, authority, clientId, clientSecret);
	}

	/**
	 * As {@link #setup(Context, String, String, String, String, SSLSocketFactory)}, keeping the
	 * socket factory set before.
	 */
	public void setup(Context context, String scheme, String authority, String clientId, String clientSecret) {
		this.scheme = scheme;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// send checks authority, so until this runs every request fails with SdkException.
		this.authority = authority;
	}

	@Override
	public ApiRequest<Void> authenticateWithAppCredentials(String appId, String appToken) {
		// LinkedHashMap keeps insertion order, so the encoded form starts with grant_type, and
		// authenticate appends client_id and client_secret after these fields.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("grant_type", "app");
		form.put("app_id", appId);
		form.put("app_token", appToken);
		return authenticate(new Filter("oauth/token"), form);
	}

	@Override
	public ApiRequest<Void> authenticateWithUserCredentials(String username, String password) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("grant_type", "password");
		form.put("username", username);
		form.put("password", password);
		return authenticate(new Filter("oauth/token"), form);
	}

	public ApiRequest<Void> authenticateWithSingleSignOnCredentials(String provider, String accessToken, boolean createUserIfNotExists) {
		// For single sign-on the client credentials go in the query string. The body is a
		// SingleSignOnCredentials object, which writeBody sends as JSON because it is neither a
		// Form nor a File.
		Filter target = new Filter("oauth/token")
				.addQueryParameter("grant_type", "sso")
				.addQueryParameter("client_id", clientId)
				.addQueryParameter("client_secret", clientSecret);
		return authenticate(target, new SingleSignOnCredentials(provider, accessToken, createUserIfNotExists));
	}

	@Override
	public ApiRequest<Void> forceRefreshTokens() {
		return ApiRequest.start(new ApiRequest.Task<Void>() {
			@Override
			public Void run(ApiRequest<Void> request) throws Exception {
				Session.Tokens tokens = Session.get();
				// force is true, so refresh skips its already-renewed check. A null result, from a
				// missing refresh token or a non-2xx answer, becomes a PodioException.
				if (refresh(tokens, request, true) == null) {
					throw new PodioException("The tokens could not be refreshed");
				}
				return null;
			}
		});
	}

	@Override
	public <T> ApiRequest<T> request(final Request.Method method, final Filter target, final Object args, final Class<T> type) {
		return ApiRequest.start(new ApiRequest.Task<T>() {
			@Override
			public T run(ApiRequest<T> request) throws Exception {
				Session.Tokens tokens = Session.get();
				Response response = send(method, target, args, tokens.accessToken);
				// The request is retried at most once. With no refresh token, or when refresh
				// returns null, the original 401 response goes to parse and becomes an
				// ApiException.
				if (response.code == 401 && tokens.refreshToken != null) {
					Session.Tokens renewed = refresh(tokens, request, false);
					if (renewed != null) {
						response = send(method, target, args, renewed.accessToken);
					}
				}
				return parse(response, type);
			}
		});
	}

	private ApiRequest<Void> authenticate(final Filter target, final Object body) {
		return ApiRequest.start(new ApiRequest.Task<Void>() {
			@Override
			public Void run(ApiRequest<Void> request) throws Exception {
				Object args = body;
				// Only map bodies get the client credentials and form encoding; other bodies are
				// sent as JSON.
				if (body instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, String> form = (Map<String, String>) body;
					form.put("client_id", clientId);
					form.put("client_secret", clientSecret);
					args = new Form(form);
				}
				// No access token is sent, because this call is the one that obtains tokens.
				Response response = send(Request.Method.POST, target, args, null);
				TokenResponse answer = parse(response, TokenResponse.class);
				// With no previous tokens to fall back on, the refresh token is whatever the
				// server returned, possibly null.
				Session.Tokens tokens = answer.toTokens(null);
				Session.set(tokens);
				request.onSessionChanged(tokens);
				return null;
			}
		});
	}

	/**
	 * Renews the tokens with the refresh token, unless another request has renewed them since
	 * {@code used} was read.
	 *
	 * @return the new tokens, or null when they could not be renewed
	 */
	private Session.Tokens refresh(Session.Tokens used, ApiRequest<?> request, boolean force) throws IOException {
		synchronized (REFRESH_LOCK) {
			Session.Tokens current = Session.get();
			// Example: requests A and B both send access token "a" and get 401. A renews the
			// tokens to "b". B then takes the lock, sees "b" differs from its "a", and returns "b"
			// without another refresh call.
			if (!force && current.accessToken != null && !current.accessToken.equals(used.accessToken)) {
				return current;
			}
			if (current.refreshToken == null) {
				return null;
			}
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("grant_type", "refresh_token");
			form.put("refresh_token", current.refreshToken);
			form.put("client_id", clientId);
			form.put("client_secret", clientSecret);
			Response response = send(Request.Method.POST, new Filter("oauth/token"), new Form(form), null);
			// Integer division keeps only 2xx: 204/100 is 2 and is accepted, while 302/100 is 3
			// and returns null instead of throwing.
			if (response.code / 100 != 2) {
				return null;
			}
			// Passing current keeps the old refresh token when the server's answer omits one.
			Session.Tokens tokens = parse(response, TokenResponse.class).toTokens(current);
			Session.set(tokens);
			request.onSessionChanged(tokens);
			return tokens;
		}
	}

	private Response send(Request.Method method, Filter target, Object args, String accessToken) throws IOException {
		if (authority == null) {
			throw new SdkException("The client is not set up with an API server");
		}
		String query = target.getQuery();
		String url = scheme + "://" + authority + "/" + target.getPath() + (query.length() > 0 ? "?" + query : "");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The pinned factory is applied only to HTTPS connections; plain HTTP ignores it.
			if (connection instanceof HttpsURLConnection && sslFactory != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			connection.setRequestMethod(method.name());
			connection.setRequestProperty("Accept", "application/json");
			if (accessToken != null) {
				connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			}
			// Only POST and PUT write args, so for GET and DELETE the args are not sent.
			if (method == Request.Method.POST || method == Request.Method.PUT) {
				writeBody(connection, args);
			}
			int code = connection.getResponseCode();
			// For 400 and above the body is read from the error stream. That stream can be null,
			// which is why an empty string is used as the fallback.
			InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = stream != null ? read(stream) : "";
			connection.disconnect();
			return new Response(url, query, method, code, body);
		} catch (UnknownHostException e) {
			throw new NoNetworkException(e);
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e);
		} catch (ConnectException e) {
			throw new ServerUnavailableException(e);
		}
	}

	private static void writeBody(HttpURLConnection connection, Object args) throws IOException {
		connection.setDoOutput(true);
		// A File is sent as multipart and returns early, so the fixed-length mode below applies
		// only to form and JSON bodies.
		if (args instanceof File) {
			writeFile(connection, (File) args);
			return;
		}
		byte[] bytes;
		if (args instanceof Form) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			bytes = ((Form) args).encode().getBytes(StandardCharsets.UTF_8);
		} else {
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// A null body is sent as the empty JSON object "{}".
			bytes = (args != null ? JsonMapper.toJson(args) : "{}").getBytes(StandardCharsets.UTF_8);
		}
		// The length is known before writing and must be set before getOutputStream is called.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static void writeFile(HttpURLConnection connection, File file) throws IOException {
		// The boundary is built from the current time in milliseconds.
		String boundary = "sdk" + System.currentTimeMillis();
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		try {
			// The body has two parts: a text field "filename" holding the file's name, then a
			// "source" part holding the file's bytes.
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"filename\"\r\n\r\n" + file.getName() + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"source\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// The closing delimiter is the boundary followed by "--".
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static String read(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			stream.close();
		}
	}

	private static <T> T parse(Response response, Class<T> type) {
		// Any status of 400 or above throws before the type is checked, so even Void requests fail
		// on an error answer.
		if (response.code >= 400) {
			throw toException(response);
		}
		// null is returned for a null or Void type, and for a body that is empty or only
		// whitespace.
		if (type == null || type == Void.class || response.body.trim().length() == 0) {
			return null;
		}
		try {
			return JsonMapper.fromJson(response.body, type);
		} catch (JsonParseException e) {
			// A body that is not valid JSON for the type becomes an SdkException that names the
			// URL.
			throw new SdkException("Unexpected answer from " + response.url, e);
		}
	}

	private static ApiException toException(Response response) {
		ApiError error = null;
		try {
			// An error body that cannot be parsed leaves error null, and the exception is built
			// with no ApiError.
			error = JsonMapper.fromJson(response.body, ApiError.class);
		} catch (JsonParseException ignored) {
		}
		// The "alert.no_access.invite" error code selects SpaceInviteException; every other error
		// gives a plain ApiException.
		if (error != null && SpaceInviteException.ERROR.equals(error.getError())) {
			return new SpaceInviteException(response.url, response.query, response.method.name(), response.code, error, response.body);
		}
		return new ApiException(response.url, response.query, response.method.name(), response.code, error, response.body);
	}

	private static final class Response {
		final String url;
		final String query;
		final Request.Method method;
		final int code;
		final String body;

		Response(String url, String query, Request.Method method, int code, String body) {
			this.url = url;
			this.query = query;
			this.method = method;
			this.code = code;
			this.body = body;
		}
	}

	private static final class Form {
		private final Map<String, String> fields;

		Form(Map<String, String> fields) {
			this.fields = fields;
		}

		String encode() {
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Fields with a null value are dropped. Example: grant_type "password", username
				// "a b" and client_id null encode as "grant_type=password&username=a%20b".
				if (field.getValue() == null) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(Uri.encode(field.getKey())).append('=').append(Uri.encode(field.getValue()));
			}
			return builder.toString();
		}
	}

	private static final class TokenResponse {
		private String access_token;
		private String refresh_token;
		private String transfer_token;
		private long expires_in;

		Session.Tokens toTokens(Session.Tokens previous) {
			// The server's refresh token wins, then the previous one, then null.
			String refresh = refresh_token != null ? refresh_token : (previous != null ? previous.refreshToken : null);
			return new Session.Tokens(access_token, refresh, transfer_token, expires_in);
		}
	}

}
