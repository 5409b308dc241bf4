/*
 * Processes HTTP results delivered to a ResultReceiver and routes them to subclass callbacks. A
 * 503 opens the maintenance screen, a missing bundle is handled as a network or generic failure, a
 * 401 refreshes the auth token once and resends the request, and a 402 shows a payment dialog. Any
 * other code calls onResult, then parseResponse, which sends 204 to onNoContent and parses other
 * bodies on an AsyncTask that finishes on the main thread. Error toasts are throttled to one per
 * second by a timestamp shared by all instances, and handleError returning true suppresses the
 * default toasts.
 */
package com.jalsalio.service.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.novoda.httpservice.provider.IntentWrapper;
import com.novoda.httpservice.util.ParcelableBasicNameValuePair;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.tracking.CrashReporter;
import com.jalsalio.tracking.ErrorTracker;
import com.jalsalio.tracking.SslPinTracker;
import com.jalsalio.utils.AppUtils;

import app.config.AppConfig;
import view.ScreenView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class PodioResultReceiver extends ResultReceiver {

	private final static String LOG_TAG = "PodioResultReceiver";
	protected static final String ERROR_KEY = "error";
	private final static String CLIENT_ERROR_KEY = "client_error";
	private final static String CONNECTION_TIMEOUT_KEY = "connection_timeout";
	private final static String CERTIFICATE_NOT_VALID_KEY = "certificate_not_valid";
	private final static String SSL_EXCEPTION_KEY = "ssl_exception";
	private final static int HTTP_NO_CONTENT = 204;
	private static final String RESULT_LOG_TAG = "ResultReceiver";
	/**
	 * Optional; when null, strings load as empty, no toasts or dialogs appear and a refreshed
	 * request is not resent.
	 */
	private Context context;

	/**
	 * Code from the latest onReceiveResult call, -1 when none or after consumeResultCode;
	 * ResponseParseTask reads this field for its 410/403 checks and for tracking.
	 */
	private int resultCode = -1;

	/**
	 * Static, so the one-second toast throttle applies across every receiver in the process.
	 */
	private static long lastToastTime = 0;

	/**
	 * Read from the request intent's "tried_refresh_token" extra; true means this request was
	 * already retried with a refreshed token, so another 401 logs the user out.
	 */
	private boolean triedRefreshToken;

	/**
	 * Not set by the 503 or missing-bundle paths, where getRequestUrl reports "Unknown url" if no
	 * earlier result set it.
	 */
	private Intent requestIntent;
	private final AccountSession userAccount;
	
	/**
	 * @param ctx
	 *            the activity or service for which this receiver will be used. Specifying a context is optional.
	 */
	public PodioResultReceiver(Handler handler, Context ctx) {
		super(handler);
		this.context = ctx;
		// The session is captured once at construction and used for the token refresh and for
		// account type logging.
		userAccount = PodioApplication.getSession();
	}

	public Context getContext() {
		return this.context;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		this.resultCode = resultCode;

		// Any ScreenView context is asked to show progress on every result, before the branching
		// below.
		if ((context != null) && (context instanceof ScreenView)) {
			((ScreenView) context).showProgress();
		}

		if (resultCode == 503) {

			// A 503 skips body parsing entirely: the maintenance screen opens and handleError is
			// called with no JSON.
			PodioApplication.startMaintenanceActivity(PodioApplication.getAppContext());
			handleError(false, null);
		} else if (resultData == null) {

			boolean isNetworkError = false;

			// The server has not returned any body.
			if (!AppUtils.isNetworkAvailable()) {

				// Throttle example: a toast at t=5000 ms blocks another until after t=6000; the
				// timestamp below is reset even when no toast was shown, so failures every 800 ms
				// keep the toast suppressed.
				if ((System.currentTimeMillis() - lastToastTime) > 1000) {

					showToast(context, loadString(R.string.no_network_try_later), Toast.LENGTH_SHORT);
					Log.d(LOG_TAG, "Result are empty due to network error");
				}

				isNetworkError = true;

				lastToastTime = System.currentTimeMillis();
			}

			// handleError runs for every empty response; returning true only suppresses the
			// generic toast and tracking, not the network toast above.
			boolean handled = this.handleError(false, null);

			if (!isNetworkError && !handled) {

				String response = loadString(R.string.something_went_wrong);

				showToast(context, response, Toast.LENGTH_SHORT);

				ErrorTracker.trackRequestError(ErrorTracker.ErrorClient.NOVODA_CLIENT, getRequestUrl(), resultCode,
						"Response was  null", null);
			}

		} else if (resultData.getBoolean("com.novoda.httpservice.ALLREADY_PROCESSING_REQUEST", false)) {

			// Duplicate-request marker: no callback runs, not even handleError.
			return;

		} else {

			Log.v(RESULT_LOG_TAG, "Result code: " + resultCode);

			this.requestIntent = resultData.getParcelable("request_intent");
			// This flag limits each request to one token refresh.
			this.triedRefreshToken = requestIntent.getBooleanExtra("tried_refresh_token", false);

			// 401 and 402 never reach onResult or parseResponse here; their bodies are ignored.
			if (resultCode == 401 || resultCode == 402) {

				if (resultCode == 402) {

					if (context != null) {
						ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.Dialog);
						AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
						builder.setTitle(context.getString(R.string.payment_problem_title));
						builder.setMessage(R.string.payment_problem_info);
						builder.setNeutralButton(context.getString(R.string.confirm_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = builder.create();

						alertDialog.show();
					}

					// Called whether or not a dialog could be shown.
					handleError(false, null);

				} else if (resultCode == 401 && !triedRefreshToken) {

					// 401 Unauthorized
					if (userAccount.getAccount() != null) {

						// The refresh runs asynchronously; the callback resends the original
						// request intent carrying the new token.
						userAccount.refreshAuthToken(null, new AccountManagerCallback<Bundle>() {

							@Override
							public void run(AccountManagerFuture<Bundle> run) {

								// Re-read inside the callback; if it is now null, the user is
								// logged out instead of the request being retried.
								Account account = userAccount.getAccount();
								if (account != null) {
									try {
										Bundle result = run.getResult();
										String newtoken = result.getString(AccountManager.KEY_AUTHTOKEN);

										@SuppressWarnings("unchecked")
										List<ParcelableBasicNameValuePair> params = requestIntent
												.getParcelableArrayListExtra("novoda.lib.httpservice.extra.PARAMS");

										// Only the first "oauth_token" entry is removed from the
										// parameter list read from the intent; the new token goes
										// into the separate TOKEN extra.
										for (int i = 0; i < params.size(); i++) {
											if (params.get(i).getName().equals("oauth_token")) {
												params.remove(i);
												break;
											}
										}

										requestIntent.putExtra("com.jalsalio.httpservice.extra.TOKEN", newtoken);
										triedRefreshToken = true;
										// Marking the retried intent means a second 401 on it
										// takes the logout branch instead of refreshing again.
										requestIntent.putExtra("tried_refresh_token",
												triedRefreshToken);

										// ScreenView contexts dispatch the retry through
										// handleIntent; other non-null contexts start the service
										// directly.
										if ((context != null) && (context instanceof ScreenView)) {
											((ScreenView) context).handleIntent(requestIntent);
										} else if(context!=null){
											context.startService(requestIntent);
										}
									} catch (OperationCanceledException e) {
										// Refresh failures become synthetic client_error bodies so
										// they reach the client_error branch of ResponseParseTask:
										// cancel or authenticator errors map to 400 "unknown", I/O
										// errors to 408 "connection_timeout"; tracking there still
										// reports the stored 401.
										parseResponse(400, "{\"client_error\": \"unknown\"}");
									} catch (AuthenticatorException e) {
										parseResponse(400, "{\"client_error\": \"unknown\"}");
									} catch (IOException e) {
										parseResponse(408, "{\"client_error\": \"connection_timeout\"}");
									}
								} else {
									CrashReporter.logMessage("PodioResultReceiver userAccount.refreshAuthToken account==nul");
									AppUtils.logout(context, false);
								
								}
							}
						});
					}
				} else if (resultCode == 401 && triedRefreshToken) {
					String message = "PodioResultReceiver resultCode == 401 && triedRefreshToken == true && accountType == "
							+ userAccount.getAccountType();
					CrashReporter.logMessage(message);
					AppUtils.logout(context, false);
				}
			} else {
				// The server has return a response.
				String result = resultData.getString("result");
				// onResult gets the raw body before parseResponse, so it precedes onDataReceived,
				// onSuccess and error handling for this result.
				onResult(resultCode, result);

				parseResponse(resultCode, result);
			}
		}
	}

	public abstract void onDataReceived(JsonNode data);

	private static void showToast(final Context context, final String message, final int duration) {

		// Skips null or empty messages, which is what loadString yields without a context, and
		// skips everything while the app is in the background.
		if (context != null && message != null && !TextUtils.isEmpty(message)
				&& !PodioApplication.isAppInBackground(context)) {
			Toast.makeText(context, message, duration).show();
		}
	}

	private String loadString(int id) {
		String error = "";
		try {
			// A null context throws here and yields an empty string instead.
			error = context.getString(id);
		} catch (NullPointerException e) {
		}

		return error;
	}

	private String getRequestUrl() {
		String url = "Unknown url";
		if (requestIntent != null) {
			try {
				IntentWrapper subject = new IntentWrapper(requestIntent);
				// Rebuilds the full request URL from the intent; if that URL is malformed, it
				// falls back to the encoded path of the intent's data.
				url = subject.asURI().toURL().toString();
			} catch (MalformedURLException e) {
				url = requestIntent.getData().getEncodedPath();
			}
		}

		return url;
	}

	public abstract void onSuccess(JsonNode data);

	/**
	 * Returns the last HTTP status code and resets it.
	 * 
	 * @return the last HTTP status code, or -1 if none
	 */
	protected int consumeResultCode() {
		int code = this.resultCode;
		this.resultCode = -1;
		return code;
	}

	public abstract void onResult(int resultCode, String result);

	public abstract boolean handleError(boolean errorPropagatable, JsonNode errorJson);

	/**
	 * Called from onReceiveResult and from the token refresh callback; 204 calls onNoContent
	 * synchronously and skips parsing and onSuccess.
	 */
	protected void parseResponse(int resultCode, String result) {

		if (resultCode != HTTP_NO_CONTENT) {
			// The task keeps this code for its 410/403 messages, while the outer resultCode field
			// drives tracking and onResourceUnavailable; the two differ for synthetic
			// refresh-failure bodies.
			new ResponseParseTask(resultCode).execute(String.valueOf(resultCode), result);
		} else {
			onNoContent();
		}
	}

	/**
	 * Will be called if the server does not specifies that anything will be returned
	 */
	public void onNoContent() {

	}

	/**
	 * Hook for 410 and 403 responses; it runs on the AsyncTask worker thread, whether or not the
	 * body has an error key.
	 */
	protected void onResourceUnavailable() {
	}

	/**
	 * Parses off the main thread and dispatches on it in onPostExecute; a new instance is made per
	 * response, since an AsyncTask runs only once.
	 */
	private class ResponseParseTask extends AsyncTask<String, Void, JsonNode> {

		private int resultCode;

		public ResponseParseTask(int resultCode) {
			this.resultCode = resultCode;
		}

		@Override
		protected JsonNode doInBackground(String... params) {

			JsonNode data = null;

			try {

				String result = params[1];

				ObjectMapper mapper = PodioApplication.getObjectMapper();
				// Uses the application's shared mapper; any parse exception returns null, which
				// onPostExecute treats like an empty response.
				data = mapper.readValue(result, JsonNode.class);

				if (data != null && !data.has(ERROR_KEY) && !data.has(CLIENT_ERROR_KEY)) {
					// Only bodies without "error" or "client_error" reach onDataReceived, here on
					// the worker thread before onSuccess runs on the main thread.
					onDataReceived(data);
				}

				if (PodioResultReceiver.this.resultCode == 410 || PodioResultReceiver.this.resultCode == 403) {
					onResourceUnavailable();
				}

			} catch (Exception e) {
				Log.e(RESULT_LOG_TAG, "Error parsing json in DataReceiver: " + e.toString());
				return null;
			}

			return data;
		}

		@Override
		protected void onPostExecute(JsonNode data) {

			// Handled the same way as a missing bundle in onReceiveResult: a throttled network
			// toast, then handleError, then a generic toast and tracking if neither applies.
			if (data == null) {

				boolean isNetworkError = false;

				Log.v(RESULT_LOG_TAG, "Response is null.");

				if (!AppUtils.isNetworkAvailable()) {

					if ((System.currentTimeMillis() - getLastToastTime()) > 1000) {

						String toastMessage = loadStringFor(PodioResultReceiver.this, R.string.no_network_try_later);

						showToastFor(PodioResultReceiver.this, getContext(), toastMessage, Toast.LENGTH_SHORT);
						Log.d(LOG_TAG, "onPostExecute Response from results is null");
					}

					isNetworkError = true;

					setLastToastTime(System.currentTimeMillis());
				}

				boolean handled = PodioResultReceiver.this.handleError(false, data);

				if (!isNetworkError && !handled) {

					String toastMessage = loadStringFor(PodioResultReceiver.this, R.string.something_went_wrong);

					showToastFor(PodioResultReceiver.this, getContext(), toastMessage, Toast.LENGTH_SHORT);

					ErrorTracker.trackRequestError(ErrorTracker.ErrorClient.NOVODA_CLIENT,
							getCurrentUrl(PodioResultReceiver.this), PodioResultReceiver.this.resultCode,
							"Response was null", null);

				}

			} else if (data.has(CLIENT_ERROR_KEY)) {

				String toastMessage;

				// handleError runs first; if it returns true, every default toast below is
				// skipped, though the toast timestamp is still updated.
				boolean handled = PodioResultReceiver.this.handleError(false, data);

				JsonNode clientError = data.get(CLIENT_ERROR_KEY);
				String errorMsg = clientError.asText();

				// Each known client_error value has its own toast; certificate and SSL failures
				// are also reported to SslPinTracker, and any other value is tracked with the full
				// body.
				if (errorMsg.equals(CONNECTION_TIMEOUT_KEY) && !handled) {

					Log.v(RESULT_LOG_TAG, "Connection timeout");

					if (((System.currentTimeMillis() - getLastToastTime()) > 1000)) {

						toastMessage = loadStringFor(PodioResultReceiver.this, R.string.no_network_try_later);
						Log.d(LOG_TAG, "No network with connection timeout: ");

						showToastFor(PodioResultReceiver.this, getContext(), toastMessage, Toast.LENGTH_SHORT);
					}

				} else if (errorMsg.equals(CERTIFICATE_NOT_VALID_KEY) && !handled) {

					if (((System.currentTimeMillis() - getLastToastTime()) > 1000)) {
						toastMessage = loadStringFor(PodioResultReceiver.this, R.string.certificate_not_valid);

						showToastFor(PodioResultReceiver.this, getContext(), toastMessage, Toast.LENGTH_LONG);

						SslPinTracker.trackError(new Exception(toastMessage));
					}

				} else if (errorMsg.equals(SSL_EXCEPTION_KEY) && !handled) {

					if (((System.currentTimeMillis() - getLastToastTime()) > 1000)) {

						toastMessage = loadStringFor(PodioResultReceiver.this, R.string.no_network_try_later);
						Log.d(LOG_TAG, "No network with ssl exception: ");

						showToastFor(PodioResultReceiver.this, getContext(), toastMessage, Toast.LENGTH_SHORT);
						SslPinTracker.trackError(new Exception(toastMessage));
					}

				} else if (!handled) {

					if ((System.currentTimeMillis() - getLastToastTime()) > 1000) {

						Log.e(RESULT_LOG_TAG, "Default client error: " + data.toString());

						showToastFor(PodioResultReceiver.this, getContext(),
								loadStringFor(PodioResultReceiver.this, R.string.something_went_wrong),
								Toast.LENGTH_SHORT);

						ErrorTracker.trackRequestError(ErrorTracker.ErrorClient.NOVODA_CLIENT,
								getCurrentUrl(PodioResultReceiver.this), PodioResultReceiver.this.resultCode,
								errorMsg, data.toString());

					}
				}

				// Updated on every client_error, whether shown or not, which extends the
				// one-second quiet window.
				setLastToastTime(System.currentTimeMillis());

			} else if (data.has(ERROR_KEY)) {

				// Through path(), a missing "error_propagate" reads as false and a missing
				// "error_description" as an empty string.
				boolean errorPropagatable = data.path("error_propagate").asBoolean();
				String description = data.path("error_description").asText();

				if (AppConfig.LOGGING_ENABLED) {

					IntentWrapper subject = new IntentWrapper(requestIntent);
					try {
						Log.d(RESULT_LOG_TAG, "Error url: " + subject.asURI().toURL().toString());
					} catch (MalformedURLException e) {
					}
					Log.d(RESULT_LOG_TAG, "Error description: " + description);
				}

				if (!PodioResultReceiver.this.handleError(errorPropagatable, data)) {

					// Propagatable errors show the server's description verbatim; others show a
					// local message chosen by status: 410 deleted or 403 no access as long toasts,
					// and anything else as a short generic toast that is also tracked.
					if (errorPropagatable) {

						showToastFor(PodioResultReceiver.this, getContext(), description, Toast.LENGTH_LONG);
					} else {

						boolean isPodioFault = true;

						String toastMessage = loadStringFor(PodioResultReceiver.this, R.string.something_went_wrong);

						if (getResultCode() == 410) {

							toastMessage = loadStringFor(PodioResultReceiver.this, R.string.been_deleted);

						} else if (getResultCode() == 403) {

							toastMessage = loadStringFor(PodioResultReceiver.this,
									R.string.sorry_you_dont_have_access_to_this_content);

						} else {

							isPodioFault = false;
							Log.w(RESULT_LOG_TAG, toastMessage);
							ErrorTracker.trackRequestError(ErrorTracker.ErrorClient.NOVODA_CLIENT,
									getCurrentUrl(PodioResultReceiver.this), PodioResultReceiver.this.resultCode,
									description, data.toString());
						}

						showToastFor(PodioResultReceiver.this, getContext(), toastMessage,
								isPodioFault ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					}
				}
			} else {
				// Success path: a non-null body with neither error key, after onDataReceived has
				// already run in the background.
				PodioResultReceiver.this.onSuccess(data);
			}
		}

		public int getResultCode() {
			return resultCode;
		}

	}

	/**
	 * Static helpers called from the inner task; each only delegates to the instance method of the
	 * receiver it is given.
	 */
	private static void showToastFor(PodioResultReceiver podioResultReceiver, Context context, String message,
			int duration) {

		podioResultReceiver.showToast(context, message, duration);
	}

	private static String loadStringFor(PodioResultReceiver podioResultReceiver, int id) {

		return podioResultReceiver.loadString(id);
	}

	private static String getCurrentUrl(PodioResultReceiver podioResultReceiver) {

		return podioResultReceiver.getRequestUrl();
	}

	/**
	 * Accessors for the process-wide throttle timestamp shared by all receivers.
	 */
	private static long getLastToastTime() {

		return lastToastTime;
	}

	private static void setLastToastTime(long time) {

		PodioResultReceiver.lastToastTime = time;
	}

	/**
	 * Message format example: className "Feed", code 500, url "/item/1", message "boom" and log
	 * "trace" give "Feed 500 /item/1: boom", then a newline and "trace".
	 */
	public static class SomethingWentWrongException extends Exception {

		public SomethingWentWrongException(String className, int resultCode, String url, String errorMessage, String log) {
			super(className + " " + resultCode + " " + url + ": " + errorMessage + "\n" + log);
		}
	}
}
