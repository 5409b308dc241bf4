package com.jalsalio.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalsalio.AppBuildConfig;
import com.jalsalio.PodioLog;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppFeature;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

/**
 * This class is responsible for registering and unregistering push
 * notifications on the Google Cloud Messaging system and our API more
 * specifically.
 * 
 * This class also handles storing of the GCM id and the state of being
 * registered.
 * 
 */
public class GcmManager {

	private static final String TAG = "GCM";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_SERVER_REGISTERED = "server_registered";
	private static final String PROPERTY_PUSH_ENABLED = "push_enabled";
	private static final String GCM_SHARED_PREFERENCES = "com.jalsalio.gcm_shared_preferences";

	/**
	 * Use this method to disable push. It will unregister the user's push
	 * enabler id in the background.
	 */
	public static void disablePush() {
		// Runs even without Play Services, unlike enablePush.
		new RegisterUnregisterGcmAsyncTask(false).execute();
	}

	/**
	 * Use this method to enable push for the app. This will register the current
	 * app. If this is the first time the app registers with GCM a unique key
	 * will generated from the GCM service.
	 */
	public static void enablePush() {
		// Without Play Services nothing is registered and the stored push flag keeps its old
		// value.
		if (PodioApplication.checkPlayServices()) {
			new RegisterUnregisterGcmAsyncTask(true).execute();
		}
	}

	/**
	 * Gets the current app version.
	 * 
	 * @param context
	 * @return The current app version.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGcmPreferences() {
		return PodioApplication.getContext().getSharedPreferences(GCM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current registration id for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// An empty stored id is treated the same as no registration.
		if (registrationId.length() == 0) {
			PodioLog.printInfo(TAG, "Registration not found.");
			return "";
		}
		// check if app was updated; if so, it must clear the registration id
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			PodioLog.printInfo(TAG, "App version changed.");
			// A version change also clears the server flag, so the old path will register the
			// fresh id with the API again.
			GcmManager.storeServerRegistered(context, false);
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Whether or not the app has been registered with any backend
	 *         server.
	 */
	private static boolean getServerRegistered(Context context) {
		final SharedPreferences prefs = getGcmPreferences();
		return prefs.getBoolean(PROPERTY_SERVER_REGISTERED, false);
	}

	/**
	 * @return true if push has been enabled by the user.
	 */
	public static boolean isPushEnabled() {
		return getGcmPreferences().getBoolean(PROPERTY_PUSH_ENABLED, false);
	}

	/**
	 * commit() writes synchronously; acceptable here because callers run on the background thread.
	 */
	private static void storePushEnabled(boolean pushEnabled) {
		final SharedPreferences prefs = getGcmPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_PUSH_ENABLED, pushEnabled);
		editor.commit();
	}

	/**
	 * Stores the registration id and app versionCode in the
	 * application's {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences();
		int appVersion = getAppVersion(context);
		PodioLog.printInfo(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Stores whether or not the app has been registered on any backend.
	 * 
	 * @param context
	 * @param serverRegistered
	 */
	private static void storeServerRegistered(Context context, boolean serverRegistered) {
		final SharedPreferences prefs = getGcmPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_SERVER_REGISTERED, serverRegistered);
		// The commit result is only logged; a failed write leaves the old flag in place.
		boolean success = editor.commit();
		PodioLog.printInfo(TAG, "Stored server registered value: " + serverRegistered + " with success: " + success);
	}

	/**
	 * This class is responsible for either registering the app with
	 * registerGCMId on the Podio API or unregistering the app with
	 * unregisterGCMid. It will be used by enablePush for registering and
	 * disablePush for unregistering. This class uses GoogleCloudMessaging to
	 * register with the GCM system.
	 */
	private static class RegisterUnregisterGcmAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Application context, so the task holds no reference to an activity.
		 */
		private Context mContext = PodioApplication.getContext();
		boolean mRegister;

		public RegisterUnregisterGcmAsyncTask(boolean register) {
			this.mRegister = register;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With the feature flag off, the cached-id path with server-state tracking is used
			// instead.
			if (!AppFeature.PUSH_NOTI_FIX.isEnabled()) {
				return doInBackground_OLD();
			}
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

				// register regardless of any earlier registration
				String regId = gcm.register(AppBuildConfig.getGCMSenderId());
				PodioLog.printInfo(TAG, "Device registered, registration ID=" + regId);
				if (mRegister) {
					PodioLog.printInfo(TAG, "Registering the GCM id to the Podio API");

					// The API call runs in a started service; the receiver only logs and never
					// updates the server-registered flag on this path.
					mContext.startService(PodioApplication.getAPI().registerGcmId(regId, new LiveDataReceiver(null, mContext) {
						// Set in onServerResponse; reads 0 if failure is reported before any
						// response.
						private int resultCode;

						@Override
						public boolean onFailure(boolean futureReceiverInitialized, JsonNode failBody) {
							PodioLog.printInfo(TAG, "GCM failed to register with id. Server error response: " + failBody
									+ " and result code: " + resultCode);
							return false;
						}

						@Override
						public void onServerResponse(int resultCode, String resultContent) {
							this.resultCode = resultCode;
							PodioLog.printInfo(TAG, "GCM registration to the Podio API returned: " + resultCode);
						}

						@Override
						public void onChildPostExecute(JsonNode body) {
						}
					}));

				} else if (!mRegister) {
					PodioLog.printInfo(TAG, "Unregistering the GCM id to the Podio API");

					mContext.startService(PodioApplication
							.getAPI()
							.unregisterGCMId(regId, UserAccount.getInstance().peekLoggedInUserAccountToken(null),
									new LiveDataReceiver(null, mContext) {
										private int resultCode;

										@Override
										public boolean onFailure(boolean futureReceiverInitialized, JsonNode failBody) {
											PodioLog.printInfo(TAG, "GCM failed to unregister. Server error response: "
													+ failBody + " and result code: " + resultCode);
											return false;
										}

										@Override
										public void onServerResponse(int resultCode, String resultContent) {
											this.resultCode = resultCode;
											PodioLog.printInfo(TAG,
													"GCM Unregistration to the Podio API returned: " + resultCode);
										}

										@Override
										public void onChildPostExecute(JsonNode body) {
										}
									}));
				}
				// Both flags are saved right after the request is started, not after the server
				// answers, so a server failure still leaves push marked enabled.
				storePushEnabled(mRegister);
				storeRegistrationId(mContext, regId);
			} catch (IOException ex) {
				PodioLog.printInfo(TAG, "Error :" + ex.getMessage());
			}
			return null;
		}

		private Void doInBackground_OLD() {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
				// Read before getRegistrationId, which clears the server flag on a version change.
				boolean wasServerRegistered = getServerRegistered(mContext);
				String storedRegId = getGcmPreferences().getString(PROPERTY_REG_ID, "");
				// Reuses the cached id unless it is missing or from an older app version.
				String regId = getRegistrationId(mContext);

				// if not registered
				if (regId.length() == 0) {
					regId = gcm.register(AppBuildConfig.getGCMSenderId());
				}
				PodioLog.printInfo(TAG, "Device registered, registration ID=" + regId);
				boolean serverRegistered = getServerRegistered(mContext);
				// if user wants to enable notification on mobile and server not
				// registered
				if (mRegister && !serverRegistered) {
					PodioLog.printInfo(TAG, "Registering the GCM id to the Podio API");

					mContext.startService(PodioApplication.getAPI().registerGcmId(regId, new LiveDataReceiver(null, mContext) {
						private int resultCode;

						@Override
						public boolean onFailure(boolean futureReceiverInitialized, JsonNode failBody) {
							PodioLog.printInfo(TAG, "GCM failed to register with id. Server error response: " + failBody
									+ " and result code: " + resultCode);
							return false;
						}

						@Override
						public void onServerResponse(int resultCode, String resultContent) {
							this.resultCode = resultCode;
							PodioLog.printInfo(TAG, "GCM registration to the Podio API returned: " + resultCode);

							// Only a 2xx response marks the device registered.
							if (resultCode < 300 && resultCode >= 200) {
								storeServerRegistered(RegisterUnregisterGcmAsyncTask.this.mContext, true);
							} else {
								storeServerRegistered(RegisterUnregisterGcmAsyncTask.this.mContext, false);
							}
						}

						@Override
						public void onChildPostExecute(JsonNode body) {
						}
					}));
				} else if (!mRegister && wasServerRegistered) {
					PodioLog.printInfo(TAG, "Unregistering the GCM id to the Podio API");

					mContext.startService(PodioApplication
							.getAPI()
							.unregisterGCMId(storedRegId, UserAccount.getInstance().peekLoggedInUserAccountToken(null),
									new LiveDataReceiver(null, mContext) {
										private int resultCode;

										@Override
										public boolean onFailure(boolean futureReceiverInitialized, JsonNode failBody) {
											PodioLog.printInfo(TAG, "GCM failed to unregister. Server error response: "
													+ failBody + " and result code: " + resultCode);
											return false;
										}

										@Override
										public void onServerResponse(int resultCode, String resultContent) {
											this.resultCode = resultCode;
											PodioLog.printInfo(TAG,
													"GCM Unregistration to the Podio API returned: " + resultCode);

											// Only a 2xx response clears the flag; any other
											// status keeps the device recorded as registered so a
											// later disable retries.
											if (resultCode < 300 && resultCode >= 200) {
												storeServerRegistered(RegisterUnregisterGcmAsyncTask.this.mContext, false);
											} else {
												storeServerRegistered(RegisterUnregisterGcmAsyncTask.this.mContext, true);
											}
										}

										@Override
										public void onChildPostExecute(JsonNode body) {
										}
									}));
				}
				storePushEnabled(mRegister);
				// Rewriting the id also refreshes the stored app version, so the cache stays valid
				// until the next upgrade.
				storeRegistrationId(mContext, regId);
			} catch (IOException ex) {
				PodioLog.printInfo(TAG, "Error :" + ex.getMessage());
			}
			return null;
		}
	}
}
