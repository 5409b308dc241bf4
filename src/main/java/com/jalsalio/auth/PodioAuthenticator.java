/*
 * Issues the single token type "com.jalsalio" for Android accounts, either by replaying the
 * account's stored password or by exchanging a stored refresh token at the server's oauth/token
 * endpoint. getAuthToken and confirmCredentials go through onlineConfirmPassword or refreshToken
 * into the nested NetworkUtilities, which uses SuperPodio.client when both AppFeature flags are
 * enabled and a direct HTTP POST otherwise. Parsed responses and SDK sessions are written to the
 * static finalResult, which getAuthToken reads through getJsonResult once the call has returned,
 * so that read must follow the network call. Outcomes also reach an optional AuthCallback, posted
 * through a Handler, where failures can raise toasts and be recorded as errors.
 */
package com.jalsalio.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.activity.SignInUp;
import com.jalsalio.gcm.GcmManager;
import com.jalsalio.jsons.SSO;
import com.jalsalio.sdk.PodioError;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.SuperPodio;
import com.jalsalio.service.receiver.PodioResultReceiver;
import com.jalsalio.tracking.TrackingSSLhelper;
import com.jalsalio.utils.AppFeature;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.PNovodaLog;
import com.jalsalio.utils.PodioSdkUtils;
import com.jalsalio.utils.WaitingMonitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import net.hockeyapp.android.ExceptionHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts in the com.jalsalio domain.
 */
public class PodioAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Handler handed to NetworkUtilities by this authenticator's own calls; because those calls
	 * pass a null AuthCallback, sendResult posts nothing to it.
	 */
	private static final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Source of the stored password and the "refresh_token" user data, and where fresh tokens are
	 * written back.
	 */
	private final AccountManager manager;
	private final Context context;

	public PodioAuthenticator(Context context) {
		super(context);
		this.context = context;
		this.manager = AccountManager.get(context);
	}

	/**
	 * Does not add an account directly: it wipes the current session and returns an intent for
	 * SignInUp, which the AccountManager caller launches; the response object travels in the
	 * intent so the sign-in screen can report the result.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse respone,
							 String accountType, String authTokenType, String[] REQUIRED_FEATURES,
							 Bundle options) {
		final Intent intent;

		Account account = UserAccount.getInstance().getLoggedInAccount();
		if(account != null) {
			manager.peekAuthToken(account, "com.jalsalio");
		}

		// The old account, cached data and push registration are cleared before the intent is
		// returned, so they are gone even if the user never completes sign-in.
		AppUtils.removeAccountFromAccountManager(context, null);
		AppUtils.clearCachedData();
		GcmManager.disablePush();

		intent = new Intent(context, SignInUp.class);
		// NEW_TASK lets the intent start from a non-activity context; CLEAR_TOP with SINGLE_TOP
		// reuses a SignInUp already at the top of the task instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.jalsalio.action.LOGIN");
		// Passes the requested token type to the sign-in screen under the "oAuth2" key.
		intent.putExtra("oAuth2", authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
				respone);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	/**
	 * Confirms by contacting the server, preferring the refresh-token grant when one is stored;
	 * only the boolean outcome is returned, and nothing is written back to the account here.
	 */
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse respone,
			Account account, Bundle loginOptions) throws NetworkErrorException {
		boolean success = false;
		// With no stored password, success stays false and no network call is made.
		String authToken = manager.getPassword(account);
		if (authToken != null) {
            String refreshToken = manager.getUserData(account, "refresh_token");
            // No refresh token stored, so the password grant is used instead.
            if(AppUtils.isEmptyText(refreshToken)) {
            	success = onlineConfirmPassword(account.name, authToken);
            } else {
            	success = refreshToken(refreshToken);
            }
        }

		final Bundle bundle = new Bundle();
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, success);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		// Property editing is not offered; callers get an exception instead of a result.
		throw new UnsupportedOperationException("editProperties not supported");
	}

	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
			Account account) throws NetworkErrorException {
		// Removal rules are left to the base class.
		return super.getAccountRemovalAllowed(response, account);
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle loginOptions)
			throws NetworkErrorException {
		Bundle bundle = new Bundle();
		// Only the "com.jalsalio" token type is issued; any other type gets an error message without
		// touching the account.
		if (!authTokenType.equals("com.jalsalio")) {
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE,
					"invalid authTokenType");
			return bundle;
		}

		// If the caller requested an authToken type we don't support, then
		// return an error

		// Extract the username and password from the Account Manager, and ask
		// the server for an appropriate AuthToken.

		// if it is not the logged in account, then use the logged in one
		final Account loggedInAccount = UserAccount.getInstance().getLoggedInAccount();
		// A token is always issued for the logged-in account when there is one: a request for "a"
		// while "b" is logged in switches the account to "b"; with nobody logged in, the requested
		// account is kept.
		if( !(loggedInAccount==null || loggedInAccount.name.equals(account.name))){
			account = loggedInAccount;
		}

		// A missing password skips the network entirely and ends with the empty Bundle at the
		// bottom.
		String password = manager.getPassword(account);
		if (password != null) {
			String refreshToken = manager.getUserData(account, "refresh_token");
			final boolean success;
            if(AppUtils.isEmptyText(refreshToken)) {
            	success = onlineConfirmPassword(account.name, password);
            } else {
            	success = refreshToken(refreshToken);
            }

            if (success) {
            	// Reads the response the call above just stored in the shared static finalResult;
            	// the synchronous call must have finished first.
            	JSONObject jsonResult = NetworkUtilities.getJsonResult();
    			String mAuthtoken = "";
    			long mExpiresIn = 0;
    			String mRefreshToken = "";
    			if (jsonResult != null) {
    				try {
    					// isNull is also true when a key is absent; in that case the tokens stay
    					// "" and the expiry offset stays 0, and these values are still written
    					// below.
    					if (jsonResult.isNull("access_token")
    							|| jsonResult.isNull("refresh_token")) {
    					} else {
    						mAuthtoken = jsonResult.getString("access_token");
    						mRefreshToken = jsonResult.getString("refresh_token");
    						// Scaled by 1000 so it can be added to currentTimeMillis: an
    						// expires_in of 3600 becomes 3,600,000 ms, about one hour past now.
    						mExpiresIn = jsonResult.getLong("expires_in") * 1000L;
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    			// "expires_in" is stored as an absolute epoch time in milliseconds, not as a
    			// duration; the token is written both to user data and to the AccountManager token
    			// cache.
    			manager.setUserData(account, "authtoken", mAuthtoken);
    			manager.setUserData(account, "expires_in",
    					String.valueOf(System.currentTimeMillis() + mExpiresIn));
    			manager.setUserData(account, "refresh_token", mRefreshToken);
    			manager.setAuthToken(account, "com.jalsalio",
    					mAuthtoken);
    			bundle = new Bundle();
    			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
    			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
    					"com.jalsalio");
    			bundle.putString(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
    			// currentTimeMillis is read again here, so this value can differ by a few
    			// milliseconds from the one stored in user data.
    			bundle.putString("expires_in", String.valueOf(System.currentTimeMillis() + mExpiresIn));
    			bundle.putString("refresh_token", mRefreshToken);
    			return bundle;
            }
		}
		// Reached when there is no password or the server refused; the Bundle carries no token and
		// no error key.
		return new Bundle();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// null means we don't support multiple authToken types
		return authTokenType.equals("com.jalsalio") ? context
				.getString(R.string.app_name) : null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		// We don't support any extra features.
		final Bundle result = new Bundle();
		// Any feature list, including an empty one, is reported as unsupported.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	/**
	 * Decodes the stored password through Encrypt keyed with the account type, then runs the
	 * password grant; with the null callback, both NetworkUtilities paths return the real outcome
	 * before this method returns.
	 */
	private boolean onlineConfirmPassword(String username, String password)
			throws NetworkErrorException {
		Encrypt encrypt = new Encrypt("com.jalsalio");
		String unEncryptedPassword = encrypt.getUnhashed(password);
		return NetworkUtilities.authenticate(username, unEncryptedPassword,
				handler, null);
	}

	private boolean refreshToken(String refreshToken)
			throws NetworkErrorException {
		// The SDK path does not forward this token; it refreshes the session the SDK client
		// already holds.
		return NetworkUtilities.refreshToken(refreshToken, handler, null);
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle loginOptions) {
		// Credential updates are not offered; callers get an exception.
		throw new UnsupportedOperationException("updateCredentials not supported");
	}

	/**
	 * Static login helpers over shared state: a lazily built HTTP client, the last parsed result,
	 * a monitor used for blocking SDK refreshes, and a toast throttle timestamp. Every call shares
	 * these, so getJsonResult returns whatever the most recent call wrote.
	 */
	public static class NetworkUtilities {
	    /** POST parameter name for the username */
	    private static final String PARAM_USERNAME = "username";

	    /** POST parameter name of the password */
	    private static final String PARAM_PASSWORD = "password";

	    /**
	     * Form or query field names sent to oauth/token; grant_type carries "password",
	     * "refresh_token" or "sso".
	     */
	    private static final String PARAM_CLIENT_ID = "client_id";
	    private static final String PARAM_CLIENT_SECRET = "client_secret";
	    private static final String PARAM_GRANT_TYPE = "grant_type";
	    /**
	     * Serves both as a field name and, in refreshTokenOldSchool, as the grant_type value.
	     */
	    private static final String PARAM_REFRESH_TOKEN = "refresh_token";

	    /**
	     * grant_type values for single sign-on and password logins.
	     */
	    public static final String GRANT_TYPE_SSO = "sso";
	    public static final String GRANT_TYPE_PASSWORD = "password";
	    /**
	     * The only providers authenticateSingleSignOnNewSchool accepts; any other string fails at
	     * once.
	     */
	    public static final String PROVIDER_FACEBOOK = "facebook";
	    public static final String PROVIDER_GOOGLE = "google";

	    public static final int REGISTRATION_TIMEOUT = 1000 * 30; // ms
	    /**
	     * Created on first use by maybeCreateHttpClient and then reused by every HTTP path.
	     */
	    private static HttpClient mHttpClient;

	    /**
	     * Last server response or SDK session as JSON; paths that end in an exception do not clear
	     * it, so it can still hold an earlier result.
	     */
	    private static JSONObject finalResult;

	    /**
	     * The SDK path needs both feature flags enabled; if either is off, the form POST is used.
	     */
	    public static boolean authenticate(String username, String password, Handler handler, AuthCallback authCallback) throws NetworkErrorException {
	    	if(AppFeature.PODIO_SDK.isEnabled() && AppFeature.PODIO_SDK_AUTH.isEnabled()) {
	    		return authenticateNewSchool(username, password, handler, authCallback);
	    	}

			return authenticateOldSchool(username, password, handler,
					authCallback);
	    }

		/**
		 * Blocks on a per-call monitor only when no callback is given; with a callback, the
		 * listeners alone deliver the outcome.
		 */
		private static boolean authenticateNewSchool(String username, String password, final Handler handler, final AuthCallback authCallback) {
			final WaitingMonitor monitor = new WaitingMonitor();
			// One-element array so the anonymous listener can record the outcome despite capturing
			// only final locals.
			final boolean[] authenticated = new boolean[1];
			SuperPodio.client
					.authenticateWithUserCredentials(username, password)
					.withSessionListener(
							new Request.SessionListener() {
								@Override
								public boolean onSessionChanged(
										String accessToken,
										String refreshToken,
										long expires) {
									// The SDK session is stored in finalResult so getAuthToken can
									// read it through getJsonResult as it does for HTTP responses.
									finalResult = PodioSdkUtils
											.sessionToJSONObject(
													accessToken,
													refreshToken,
													expires);
									sendResult(true, handler,
											authCallback, finalResult);
									authenticated[0] = true;
									// Released after authenticated[0] is set, so the waiting
									// thread sees true once it wakes.
									monitor.setWaitDone();

									return false;
								}
							}
					)
					.withErrorListener(
							new Request.ErrorListener() {
								@Override
								public boolean onErrorOccured(Throwable throwable) {
									trySendExceptionResult((Exception) throwable, handler, authCallback);
									// Releases the waiter with authenticated[0] still false, so
									// the blocking caller gets false.
									monitor.setWaitDone();
									return true;
								}
							}
					);

			// Waits until either listener calls setWaitDone.
			if (authCallback == null) {
				monitor.waitForNotify();
				return authenticated[0];
			}
			// With a callback, returns true as soon as the request is set up, before the server
			// answers; the real outcome reaches the caller only through authCallback.
			return true;
		}

		/**
		 * Sends a form-encoded password grant with the client id and secret to the auth URL; a 200
		 * yields true, any other status yields false, and any thrown failure is turned into a
		 * client_error JSON and reported as false.
		 */
		private static boolean authenticateOldSchool(final String username, final String password, final Handler handler,
													 final AuthCallback authCallback) throws NetworkErrorException {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        final String authuri = getAuthUrl();

	        params.add(new BasicNameValuePair(PARAM_USERNAME, username));
	        params.add(new BasicNameValuePair(PARAM_PASSWORD, password));
	        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, AppBuildConfig
					.getClientId()));
			params.add(new BasicNameValuePair(PARAM_GRANT_TYPE,
					GRANT_TYPE_PASSWORD));
			params.add(new BasicNameValuePair(PARAM_CLIENT_SECRET,
					AppBuildConfig.getClientSecret()));

			HttpEntity entity = null;
			try {
				// Encodes the pairs as UTF-8; an UnsupportedEncodingException is handled by the
				// outer catch.
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		        final HttpPost post = new HttpPost(authuri);
		        post.addHeader(entity.getContentType());
		        post.setEntity(entity);
		        // The shared client must exist before execute; it is built only once.
		        maybeCreateHttpClient();

				try {
					HttpResponse resp = mHttpClient.execute(post);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									resp.getEntity().getContent(), "UTF-8"));
					// Only the first line of the body is parsed; if it is not a complete JSON
					// object, the JSONException lands in the catch below.
					String line = reader.readLine();
					JSONTokener tokener = new JSONTokener(line);
					finalResult = new JSONObject(tokener);
					// Non-200 bodies are still stored and passed on, so sendResult can read their
					// error keys.
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						sendResult(true, handler, authCallback, finalResult);
						return true;
					}

					sendResult(false, handler, authCallback, finalResult);
					return false;
				} catch (Exception e) {
					PNovodaLog.i("IOException when getting authtoken", e);
					return trySendExceptionResult(e, handler, authCallback);
				} finally {
					PNovodaLog.i("getAuthtoken completing");
				}
			} catch (UnsupportedEncodingException e) {
				// Cannot Be!
				return trySendExceptionResult(e, handler, authCallback);
			}
		}

	    /**
	     * Null until some call has stored a result.
	     */
	    public static JSONObject getJsonResult() {
			return finalResult;
	    }

		/**
		 * Returns a thread that has already started; the outcome is seen only through
		 * authCallback, and a NetworkErrorException is dropped inside the thread.
		 */
		public static Thread attemptAuth(final String username,
				final String password, final Handler handler, final AuthCallback authCallback) {

			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						NetworkUtilities.authenticate(username, password,
								handler, authCallback);
					} catch (NetworkErrorException e) {
					}
				}
			};
			// run on background thread.
			return NetworkUtilities.performOnBackgroundThread(runnable);
		}

		/**
		 * Like attemptAuth, but for a provider token; the outcome arrives only through
		 * authCallback.
		 */
		public static Thread attemptSSOAuth(final String provider,
				final String accessOrIdToken, final boolean createUserIfNotExists,
				final Handler handler, final AuthCallback authCallback) {

			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					NetworkUtilities.authenticateSSO(provider, accessOrIdToken,
							createUserIfNotExists, handler, authCallback);
				}
			};
			// run on background thread.
			return NetworkUtilities.performOnBackgroundThread(runnable);
		}

		/**
		 * Uses the same two feature flags as authenticate to choose between the SDK and HTTP
		 * paths.
		 */
		public static boolean authenticateSSO(String provider,
				String accessOrIdToken, boolean createUserIfNotExists,
				Handler handler, AuthCallback authCallback) {
	    	if(AppFeature.PODIO_SDK.isEnabled() && AppFeature.PODIO_SDK_AUTH.isEnabled()){
	    		return authenticateSingleSignOnNewSchool(provider, accessOrIdToken, createUserIfNotExists, handler, authCallback);
	    	}

	    	return authenticateSingleSignOnOldSchool(provider, accessOrIdToken,
					createUserIfNotExists, handler, authCallback);
	    }

		private static boolean authenticateSingleSignOnNewSchool(
				String provider, String accessOrIdToken, boolean createUserIfNotExists,
				final Handler handler, final AuthCallback authCallback) {
			// Any other provider returns false immediately: an IllegalArgumentException matches
			// none of the typed cases and becomes {"client_error": <quoted trace>}.
			if(PROVIDER_GOOGLE.equals(provider) || PROVIDER_FACEBOOK.equals(provider)) {
				// Returns true right after registering the listeners and never waits; the real
				// outcome reaches the caller only through authCallback.
				SuperPodio.client.authenticateWithSingleSignOnCredentials(provider, accessOrIdToken, createUserIfNotExists)
						.withSessionListener(new Request.SessionListener() {
							@Override
							public boolean onSessionChanged(String accessToken, String refreshToken, long expires) {
								finalResult = PodioSdkUtils.sessionToJSONObject(accessToken, refreshToken, expires);
								sendResult(true, handler, authCallback, finalResult);
								return false;
							}
						})
						.withErrorListener(new Request.ErrorListener() {
							@Override
							public boolean onErrorOccured(Throwable throwable) {
								throwable.printStackTrace();
								trySendExceptionResult((Exception) throwable, handler, authCallback);
								return true;
							}
						});
			} else {
				return trySendExceptionResult(new IllegalArgumentException("Unknown Provider: " + provider), handler, authCallback);
			}

			return true;
		}

		/**
		 * Puts grant_type, client id and secret into the query string and sends the provider token
		 * as a JSON body from SSO; response handling matches authenticateOldSchool.
		 */
		private static boolean authenticateSingleSignOnOldSchool(String provider,
				String accessOrIdToken, boolean createUserIfNotExists,
				final Handler handler, final AuthCallback authCallback) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_GRANT_TYPE, GRANT_TYPE_SSO));
			params.add(new BasicNameValuePair(PARAM_CLIENT_ID, AppBuildConfig.getClientId()));
			params.add(new BasicNameValuePair(PARAM_CLIENT_SECRET, AppBuildConfig.getClientSecret()));

			URI AUTH_URI = null;
			try {
				Uri bureaucrat = Uri.parse(getAuthUrl());
				StringBuilder query = new StringBuilder();
				if (params != null) {
					// Encodes the three pairs; for an auth URL with no query, the result is just
					// those pairs joined by '&'.
					query.append(URLEncodedUtils.format(params, HTTP.UTF_8));
					// An existing query on the auth URL is appended only if it is longer than
					// three characters; shorter ones are dropped.
					if (bureaucrat.getQuery() != null
							&& bureaucrat.getQuery().length() > 3) {
						if (params.size() > 0) {
							query.append('&');
						}
						query.append(bureaucrat.getQuery());
					}
				}

				// Rebuilds the URI from the auth URL's parts with the new query; Uri.getPort gives
				// -1 when the URL names no port.
				AUTH_URI = URIUtils.createURI(bureaucrat.getScheme(),
						bureaucrat.getHost(), bureaucrat.getPort(),
						bureaucrat.getEncodedPath(), query.toString(),
						bureaucrat.getFragment());
			} catch (URISyntaxException e2) {
				return trySendExceptionResult(e2, handler, authCallback);
			}
			SSO sso = new SSO();
			sso.setData(provider, accessOrIdToken, createUserIfNotExists);
			HttpEntity entity = null;
			try {
				// The JSON text from SSO.getObject becomes the body; the explicit header below
				// labels it application/json.
				entity = new StringEntity(sso.getObject());
				final HttpPost post = new HttpPost(AUTH_URI);
				post.addHeader(entity.getContentType());
				post.addHeader("Content-type", "application/json");
				post.setEntity(entity);
				maybeCreateHttpClient();

				try {
					HttpResponse resp = mHttpClient.execute(post);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									resp.getEntity().getContent(), "UTF-8"));
					String line = reader.readLine();
					JSONTokener tokener = new JSONTokener(line);
					finalResult = new JSONObject(tokener);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						sendResult(true, handler, authCallback, finalResult);
						return true;
					}

					sendResult(false, handler, authCallback, finalResult);
					return false;
				} catch (Exception e) {
					PNovodaLog.i("IOException when getting authtoken", e);
					return trySendExceptionResult(e, handler, authCallback);
				} finally {
					PNovodaLog.i("getAuthtoken completing");
				}
			} catch (UnsupportedEncodingException e) {
				return trySendExceptionResult(e, handler, authCallback);
			}
		}

	    /**
	     * Same flag rule as authenticate, applied to the refresh grant.
	     */
	    public static boolean refreshToken(String refreshToken, Handler handler, AuthCallback authCallback) throws NetworkErrorException {
	    	if(AppFeature.PODIO_SDK.isEnabled() && AppFeature.PODIO_SDK_AUTH.isEnabled()) {
	    		return refreshTokenNewSchool(refreshToken, handler, authCallback);
	    	}

	    	return refreshTokenOldSchool(refreshToken, handler, authCallback);
		}

		/**
		 * Always blocks, even when a callback is given, on the single static monitor that every
		 * SDK refresh shares; the SDK refreshes its own tokens.
		 */
		private static boolean refreshTokenNewSchool(String refreshToken, final Handler handler, final AuthCallback authCallback) {
			final boolean[] refreshed = new boolean[1];
			SuperPodio.client.forceRefreshTokens()
					.withSessionListener(new Request.SessionListener() {
						@Override
						public boolean onSessionChanged(String accessToken, String refreshToken, long expires) {
							finalResult = PodioSdkUtils.sessionToJSONObject(accessToken, refreshToken, expires);
							sendResult(true, handler, authCallback, finalResult);
							refreshed[0] = true;

							sWaitingMonitor.setWaitDone();
							return false;
						}
					})
					.withErrorListener(new Request.ErrorListener() {
						@Override
						public boolean onErrorOccured(Throwable throwable) {
							throwable.printStackTrace();
							trySendExceptionResult((Exception) throwable, handler, authCallback);

							sWaitingMonitor.setWaitDone();
							return true;
						}
					});
			// Returns only after one of the listeners above calls setWaitDone.
			sWaitingMonitor.waitForNotify();
			// True only when the session listener fired; false when the error listener fired.
			return refreshed[0];
		}

		/**
		 * Exchanges the refresh token for new tokens; on a specific expired-token error it falls
		 * back to a full password grant for the logged-in user.
		 */
		private static boolean refreshTokenOldSchool(String refreshToken, final Handler handler,
													 final AuthCallback authCallback) throws NetworkErrorException {
			final UserAccount account = UserAccount.getInstance();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final String authuri = getAuthUrl();
			params.add(new BasicNameValuePair(PARAM_REFRESH_TOKEN, refreshToken));
			params.add(new BasicNameValuePair(PARAM_CLIENT_ID, AppBuildConfig
					.getClientId()));
			params.add(new BasicNameValuePair(PARAM_GRANT_TYPE,
					PARAM_REFRESH_TOKEN));
			params.add(new BasicNameValuePair(PARAM_CLIENT_SECRET,
					AppBuildConfig.getClientSecret()));

			HttpEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				final HttpPost post = new HttpPost(authuri);
				post.addHeader(entity.getContentType());
				post.setEntity(entity);
				maybeCreateHttpClient();

				try {
					HttpResponse resp = mHttpClient.execute(post);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									resp.getEntity().getContent(), "UTF-8"));
					String line = reader.readLine();
					JSONTokener tokener = new JSONTokener(line);
					finalResult = new JSONObject(tokener);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						sendResult(true, handler, authCallback, finalResult);
						return true;
					}
					// Logs the status line of every non-200 answer before deciding whether to fall
					// back.
					PNovodaLog.i("Error authenticating "
							+ resp.getStatusLine());

					// Example: status 500 with error_description "Expired refresh_token" falls
					// back. A 500 whose body lacks error_description makes getString throw, so the
					// catch below reports a client_error instead.
					if (resp.getStatusLine().getStatusCode() == 500
							&& finalResult.getString("error_description").equals(
									"Expired refresh_token")) {
						Encrypt encrypt = new Encrypt(
								"com.jalsalio");
						// The logged-in user's stored password is decoded the same way as in
						// onlineConfirmPassword.
						String unEncryptedPassword = encrypt.getUnhashed(account
								.getLoggedInUserPassword());
						// Both the result and finalResult now come from the password grant, and
						// authenticate handles the callback.
						return authenticate( account.getLoggedInUserAccountName(), unEncryptedPassword,
								handler, authCallback);
					}
					sendResult(false, handler, authCallback, finalResult);
					return false;

				} catch (Exception e) {
					PNovodaLog.i("IOException when getting authtoken", e);
					return trySendExceptionResult(e, handler, authCallback);
				} finally {
					PNovodaLog.i("getAuthtoken completing");
				}
			} catch (UnsupportedEncodingException e) {
				// Cannot Be!
				return trySendExceptionResult(e, handler, authCallback);
			}
		}

		/**
		 * One monitor shared by every refreshTokenNewSchool call, unlike the per-call monitor in
		 * authenticateNewSchool.
		 */
		static final private WaitingMonitor sWaitingMonitor = new WaitingMonitor();
		/**
		 * Epoch milliseconds of the last client-error toast, used to hold connection and
		 * certificate toasts to at most one per second.
		 */
		private static long lastClientErrorToast = 0;

		/**
		 * Does nothing unless both handler and authCallback are non-null. Otherwise it posts to
		 * the handler: on failure with a Context callback it shows toasts and records errors based
		 * on the response, then in every case calls onAuthenticationResult, after the caller has
		 * already returned.
		 */
		private static void sendResult(final Boolean result,
				final Handler handler, final AuthCallback authCallback,
				final JSONObject response) {
			if (handler != null && authCallback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!result) {
							if (authCallback != null) {
								if (authCallback instanceof Context) {
									Context c = (Context) authCallback;
									if (response != null) {
										// client_error keys come from cunstructExceptionContent,
										// not from the server.
										if (response.has(CLIENT_ERROR)) {
											try {
												String type = response.getString(CLIENT_ERROR);
												if (type.equals(CONNECTION_TIMEOUT)) {
													// Example: last toast at 10,000 ms, now 10,600 ms,
													// so the gap of 600 suppresses the toast; the
													// timestamp is still moved to 10,600, so failures
													// arriving every 600 ms keep being suppressed.
													if (System.currentTimeMillis() - lastClientErrorToast > 1000){
														Toast.makeText(c,
																c.getString(R.string.no_network_try_later),
																Toast.LENGTH_SHORT)
																.show();
													}
												} else if (type.equals(CERTIFICATE_NOT_VALID)) {
													String errorMsg = c.getString(R.string.certificate_not_valid);
													if (System.currentTimeMillis() - lastClientErrorToast > 1000){
														Toast.makeText(c,
															errorMsg,
															Toast.LENGTH_LONG)
															.show();
													}
													TrackingSSLhelper.trackError(new Exception(errorMsg));
												} else {
													// Any other client_error value, such as "unknown",
													// "ssl_exception" or a quoted stack trace, always
													// toasts without throttling and is recorded.
													Toast.makeText(c,
															R.string.something_went_wrong,
															Toast.LENGTH_SHORT)
															.show();
													saveSomethingWentWrongToHockeyApp("Sign in or refresh", "Unknown client error", response);
												}
												lastClientErrorToast = System.currentTimeMillis();
											} catch (JSONException e){
											}
										} else if (response.has("error") && !"sso.user_not_found".equals(response.opt("error"))) {
											try {
												// error_propagate must be present: getBoolean throws
												// when it is missing, so no toast is shown, but the
												// callback below still runs.
												boolean propagate = response.getBoolean("error_propagate");
												response.getString("error_description");
												String errorDescription = response.getString("error_description");
												// A propagated description is shown to the user as
												// is; otherwise the user sees a generic message and
												// the real description is recorded.
												if(propagate) {
													Toast.makeText(c,
														errorDescription,
														Toast.LENGTH_LONG)
														.show();
												} else {
													saveSomethingWentWrongToHockeyApp(
															"Sign in or refresh",
															errorDescription,
															response);
													errorDescription = c
															.getString(R.string.something_went_wrong);
													Toast.makeText(c,
													errorDescription,
													Toast.LENGTH_SHORT)
													.show();
												}
											} catch (JSONException e) {
											}
										}
									} else {
										// A null response on failure gets a generic toast and a
										// record.
										String errorDescription = c
												.getString(R.string.something_went_wrong);
										Toast.makeText(c, errorDescription,
												Toast.LENGTH_LONG).show();

										saveSomethingWentWrongToHockeyApp("Sign in or refresh", "Response was null", response);
									}
								}
							}
						}
						// Runs for successes and failures alike, after any toast.
						if (authCallback != null) {
							authCallback.onAuthenticationResult(result, response);
						}
					}

					// Skipped in the DEVELOPMENT configuration; otherwise it wraps the label,
					// message and response text in a SomethingWentWrongException with code 0 and
					// saves it through ExceptionHandler.saveException.
					private void saveSomethingWentWrongToHockeyApp(String url, String errorMessage, JSONObject result) {
						if (AppBuildConfig.getConfiguration() != AppBuildConfig.BUILD_CONFIGURATION.DEVELOPMENT) {
							String log = result == null ? "Response was null" : result.toString();
							PodioResultReceiver.SomethingWentWrongException e = new PodioResultReceiver.SomethingWentWrongException(PodioAuthenticator.class.getName(),
									0, url, errorMessage, log);
							ExceptionHandler.saveException(e, null);
						}
					}
				});
			}
		}

		/**
		 * Returns false on every path, so callers can return its value directly; if the built text
		 * does not parse as JSON, no result is sent and the callback never runs.
		 */
		private static boolean trySendExceptionResult(Exception e, Handler handler, AuthCallback authCallback){
			try {
				JSONObject jsonObject = new JSONObject(cunstructExceptionContent(e));
				sendResult(false, handler, authCallback, jsonObject);
				return false;
			} catch (JSONException e1) {
				return false;
			}
	    }

		/**
		 * The order of checks matters: the three specific SSL types are subclasses of
		 * SSLException, so they must be tested before the general one. Example: a
		 * SocketTimeoutException gives {"client_error": "connection_timeout", "stacktrace":
		 * "..."}, which sendResult turns into the no-network toast.
		 */
		private static String cunstructExceptionContent(Exception e) {
			if (e == null) {
				return "{\"client_error\": \"unknown\"}";
			}
			// A PodioError, either as the cause or as the exception itself, forwards its source
			// JSON so sendResult treats it like a server error body; an empty or null source
			// becomes "unknown".
			if (e.getCause() instanceof PodioError) {
				String sourceJson = ((PodioError) e.getCause()).getSourceJson();
				if (sourceJson != null && sourceJson.length() > 0)
					return sourceJson;
				return "{\"client_error\": \"unknown\"}";
			}
			if (e instanceof PodioError) {
				String sourceJson = ((PodioError) e).getSourceJson();
				if (sourceJson != null && sourceJson.length() > 0)
					return sourceJson;
				return "{\"client_error\": \"unknown\"}";
			}
			// Unknown host and other socket failures share the connection_timeout label, so all of
			// them show the same no-network message.
			if (e instanceof ConnectTimeoutException
					|| e instanceof SocketTimeoutException
					|| e instanceof UnknownHostException
					|| e instanceof SocketException) {
				return "{\"client_error\": \"" + CONNECTION_TIMEOUT + "\", \"stacktrace\": " + getQuotedStackTrace(e) +"}";
			}

			if (e instanceof SSLKeyException
					|| e instanceof SSLPeerUnverifiedException
					|| e instanceof SSLProtocolException) {
				return "{\"client_error\": \"" + CERTIFICATE_NOT_VALID + "\", \"stacktrace\": " + getQuotedStackTrace(e) +"}";
			}

			if (e instanceof SSLException){
				// it was some other SSLException:
				return "{\"client_error\": \"ssl_exception\", \"stacktrace\": " + getQuotedStackTrace(e) +"}";
			}

			// Here the client_error value is the quoted trace itself, so sendResult matches no
			// known type and takes its generic branch.
			return "{\"client_error\": " + getQuotedStackTrace(e) + "}";
		}

		/**
		 * Concatenates the exception's toString and every frame with no separator;
		 * JSONObject.quote escapes the text and adds the surrounding quotes so it can be embedded
		 * in the JSON built above.
		 */
		private static String getQuotedStackTrace(Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(e.toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTrace) {
				sb.append(stackTraceElement.toString());
			}
			return org.json.JSONObject.quote(sb.toString());
		}

		/**
		 * Only the first call builds the client and sets its 20-second connect and socket
		 * timeouts; later calls leave it as it is.
		 */
		public static void maybeCreateHttpClient() {

			if (mHttpClient == null) {
				HttpManager httpManager = new HttpManager();
				mHttpClient = httpManager.getHttpClient();
				HttpParams params = mHttpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params,
						20000);
				HttpConnectionParams.setSoTimeout(params, 20000);
			}
		}

	    private static String getAuthUrl() {
	    	// Plain concatenation, so the configured host string must supply the '/' before
	    	// "oauth/token".
	    	return AppBuildConfig.getAPIHostWithScheme() + "oauth/token";
		}

		/**
		 * Perform 'runnable' in a new thread.
		 */
		public static Thread performOnBackgroundThread(final Runnable runnable) {
			// The thread is started before it is returned, so callers may join it but must not
			// start it again.
			final Thread t = new Thread() {
				@Override
				public void run() {
					runnable.run();
				}
			};
			t.start();
			return t;
		}

	    /**
	     * Receives the outcome and the JSON behind it: a server body, an SDK session, or a
	     * client_error object built from an exception.
	     */
	    public interface AuthCallback {
			public void onAuthenticationResult(Boolean result, JSONObject response);
	    }

	    /**
	     * Keys and values written by cunstructExceptionContent and matched in sendResult; both
	     * sides must keep the same strings.
	     */
	    private static final String CLIENT_ERROR = "client_error";
	    private static final String CONNECTION_TIMEOUT = "connection_timeout";
	    private static final String CERTIFICATE_NOT_VALID = "certificate_not_valid";
	    public static final String OAUTH = "oauth";
	    private static final String ERROR = "error";
	 }

}
