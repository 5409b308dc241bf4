/*
 * Keeps process-wide state in static fields that onCreate fills in, and exposes that state through
 * static getters, several of which create their object on first use. onCreate loads the custom
 * URLs into AppConfig, registers activity-lifecycle and screen on/off listeners, and publishes the
 * instance. It then restores the SDK session from tokens stored as user data on the first
 * "com.jalsalio" account, schedules alarms and erases stale disk stores. As the SDK's session and
 * error listener, the class writes refreshed tokens back to that account and turns request
 * failures into toasts, a maintenance screen or a logout. A resumed-activity counter, moved by
 * onAppResumed and onAppPaused, is mirrored into a saved background flag that the screen receiver
 * also updates.
 */
package com.jalsalio.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalsalio.R;
import com.jalsalio.activity.BlankPermissionHandlerActivity;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.auth.AuthErrorResolver;
import com.jalsalio.auth.UserAgent;
import com.jalsalio.constants.ConstantsProvider;
import com.jalsalio.experiment.ExperimentMetricsService;
import com.jalsalio.mvvm.tasks.taskappwidget.TasksAppWidgetProvider;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.NoNetworkException;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.ServerUnavailableException;
import com.jalsalio.sdk.TimeoutException;
import com.jalsalio.sdk.localstore.LocalStore;
import com.jalsalio.service.API;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.DataCleanUpService;
import com.jalsalio.service.faye.FayeService;
import com.jalsalio.tracking.CrashReporter;
import com.jalsalio.tracking.ErrorTracker;
import com.jalsalio.tracking.EventTracker;
import com.jalsalio.tracking.PodioEventTracker;
import com.jalsalio.tracking.Tracker;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.FeatureFlag;
import com.jalsalio.utils.ImageLoader;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import app.config.AppConfig;
import app.config.PendingIntentFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

public class PodioApplication extends Application implements
        ApiRequest.SessionListener,
        ApiRequest.ErrorListener,
        AppConfig.ConfigListener {

    private static final String TAG = PodioApplication.class.getName();

    /**
     * Set by handleFirstRun from the "first_run" preference; it is true only on a launch that
     * finds no stored value or a stored true.
     */
    private static boolean firstRun;
    /**
     * Number of currently resumed activities. onAppResumed raises it, onAppPaused lowers it
     * without going below zero, and onCreate resets it.
     */
    private static int resumedCount;

    private static Tracker trackingListener;
    /**
     * Assigned in onCreate. getAppContext, getInstallId's lazy branch, restoreSession and
     * updateBackgroundFlag all dereference it, so they throw NullPointerException if called before
     * then.
     */
    private static PodioApplication instance;
    private static ImageLoader dataStore;
    private static ApiIntents appService;
    private static AccountSession sessionManager;
    private static UserAgent idProvider;
    private static ObjectMapper objectMapper;
    private static API api;
    private static ImageFetcher imageFetcher;
    private static EventTracker eventTracker;

    private static final String KEY_APP_IN_BACKGROUND = "app_in_background";
    private AppLifecycleCallbacks lifecycleCallbacks;

    /**
     * Default shared preferences, assigned in onCreate; handleFirstRun, checkAppVersion and
     * isNotificationSoundEnabled read it, so they need onCreate to have set it.
     */
    private SharedPreferences prefs;

    private String getAuthToken() {
        String out = null;
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.jalsalio");
        if (accounts.length > 0) {
            // Only the first account is used
            out = am.getUserData(accounts[0], "authtoken");
        }
        return out;
    }

    private String getRefreshToken() {
        String out = null;
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.jalsalio");
        if (accounts.length > 0) {
            // Only the first account is used
            out = am.getUserData(accounts[0], "refresh_token");
        }
        return out;
    }

    /**
     * The account stores the expiry as a base-10 millisecond string, so "3600000" yields 3600
     * seconds. A missing value makes parseLong throw NumberFormatException, which leaves the
     * result at 0; having no account also gives 0.
     */
    private long getTokenExpirySeconds() {
        long seconds = 0;
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.jalsalio");
        if (accounts.length > 0) {
            String expiryInMilliStr = am.getUserData(accounts[0], "expires_in");
            long expiryInMilli;
            try {
                expiryInMilli = Long.parseLong(expiryInMilliStr, 10);
                seconds = TimeUnit.MILLISECONDS.toSeconds(expiryInMilli);
            } catch (NumberFormatException e) {
                // ignore for now
            }
        }
        return seconds;
    }

    /**
     * Re-runs setupSdk on the instance, which rereads the tokens from the account and re-registers
     * the SDK listeners. It needs onCreate to have run first.
     */
    public static void restoreSession() {
        instance.setupSdk();
    }

    private void scheduleDataCleanup() {
        Log.d(this.getClass().getSimpleName(), "Scheduling data cleanup service.");
        PendingIntent pending = PendingIntentFactory.servicePendingIntent(this, 0, DataCleanUpService.newCleanUpAction(), PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + 10 * 1000,
                    AlarmManager.INTERVAL_DAY,
                    pending);
        } catch (SecurityException ignored) {
        }
    }

    private void scheduleExperimentsRefresh() {
        Intent intent = new Intent(this, ExperimentMetricsService.class);
        intent.setAction("com.jalsalio.experiment.intent.METRICS_REFRESH");
        PendingIntent pending = PendingIntentFactory.servicePendingIntent(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, pending);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * commit writes synchronously, so isAppInBackground sees the new value as soon as this
     * returns.
     */
    private static void setAppInBackground(Context context, boolean isInBackground) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putBoolean(KEY_APP_IN_BACKGROUND, isInBackground)
                .commit();
    }

    public static void setTrackingListener(Tracker listener) {
        trackingListener = listener;
    }

    /**
     * Sends the kill-all broadcast first, then opens sign-in; a null context does nothing.
     */
    public static void restartToLogin(Context c) {
        if (c != null) {
            c.sendBroadcast(ActivityIntents.killAllIntent());
            c.startActivity(ActivityIntents.signInIntent());
        }
    }

    public static void startMaintenanceActivity(Context c) {
        if (c != null) {
            c.startActivity(ActivityIntents.podioDownIntent(c));
        }
    }

    public static void logMessage(String tag, String msg) {
        logMessageWithArgs(tag, msg);
    }

    public static void logMessageWithArgs(String tag, String msg, Object... data) {
        // Intentionally a no-op
    }

    /**
     * Maps the counter to the saved flag: with zero resumed activities the app is recorded as in
     * the background, otherwise as in the foreground.
     */
    private static void updateBackgroundFlag() {
        if (resumedCount <= 0) {
            // was in background
            setAppInBackground(instance.getApplicationContext(), true);
        } else {
            // was in foreground
            setAppInBackground(instance.getApplicationContext(), false);
        }
    }

    /**
     * The expiry is saved as milliseconds in text, the form getTokenExpirySeconds reads back: 3600
     * seconds becomes "3600000". The access token goes both into the account manager's token slot
     * and into the "authtoken" user data that getAuthToken reads.
     */
    private boolean saveTokens(final String authToken, final String refreshToken,
                               final String transferToken, final long tokenExpiresInSec) {

        boolean sessionUpdated = false;
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.jalsalio");
        if (accounts.length > 0) {
            Account account = accounts[0];
            // Only the first account is used
            String expiryInMilliStr = Long.toString(TimeUnit.SECONDS.toMillis(tokenExpiresInSec));
            // Only the first "com.jalsalio" account is updated. With no account nothing is saved and
            // false is returned.
            am.setAuthToken(account, "com.jalsalio", authToken);
            am.setUserData(account, "authtoken", authToken);
            am.setUserData(account, "refresh_token", refreshToken);
            am.setUserData(account, "transfer_token", transferToken);
            am.setUserData(account, "expires_in", expiryInMilliStr);
            sessionUpdated = true;
        }
        return sessionUpdated;
    }

    /**
     * Package-private read of the counter, used by ScreenStateReceiver.
     */
    static int getResumedCount() {
        return resumedCount;
    }

    static void updateBackgroundState(Context context, boolean inBackground) {
        setAppInBackground(context, inBackground);
    }

    public static boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(instance) == ConnectionResult.SUCCESS;
    }

    /**
     * The default Integer.MIN_VALUE differs from 260205, so a launch with nothing stored also
     * triggers the erase. After the disk stores are erased and delete is called on the external
     * cache directory, the constant is committed. The erase then does not run again until the
     * constant changes.
     */
    private void checkAppVersion() {
        final String KEY_APP_VERSION_CODE = "com.jalsalio.APP_VERSION_CODE";
        int currentVersion = 260205;
        int lastVersion = prefs.getInt(KEY_APP_VERSION_CODE, Integer.MIN_VALUE);
        if (lastVersion != currentVersion) {
            LocalStore.eraseAllDiskStores(this);
            final File cacheDir = getAppContext().getExternalCacheDir();
            if (cacheDir != null) {
                cacheDir.delete();
            }
            prefs.edit().putInt(KEY_APP_VERSION_CODE, currentVersion).commit();
        }
    }

    /**
     * Clamping at zero stops an unmatched pause from pushing the count negative. Without it, a
     * later resume could still leave the count at zero and read as background.
     */
    public static void onAppPaused() {
        resumedCount--;
        if (resumedCount < 0) {
            resumedCount = 0;
        }
        updateBackgroundFlag();
    }

    public static ApiIntents getService() {
        return appService;
    }

    public static int getResumedActivityCount() {
        return resumedCount;
    }

    /**
     * Get the instance of the class.
     */
    public static Application getApplicationInstance() {
        return instance;
    }

    /**
     * Method for retrieving a cached version of the application context. Use
     * this instead of Activity based context whenever possible.
     *
     * @return the application context.
     */

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        // Delegates to getAppContext, so it has the same requirement that onCreate has run.
        return getAppContext();
    }

    public static Application getApplication() {
        return getApplicationInstance();
    }

    public static int getForegroundCount() {
        return getResumedActivityCount();
    }

    public static ApiIntents getServiceIntents() {
        return getService();
    }

    public static ApiIntents getIntentFactory() {
        return getService();
    }

    public static ObjectMapper getMapper() {
        return getObjectMapper();
    }

    public static AccountSession getSessionManager() {
        return getSession();
    }

    public static ImageLoader l() {
        return getDataStore();
    }

    public static API g() {
        return getAPI();
    }

    /**
     * Created on first use; because the method is synchronized on the class, concurrent first
     * callers share one API object. getImageFetcher and getDataStore follow the same pattern.
     */
    public synchronized static API getAPI() {
        if (api == null) {
            api = new API();
        }
        return api;
    }

    public synchronized static ImageFetcher getImageFetcher() {
        if (imageFetcher == null) {
            imageFetcher = new ImageFetcher(getAppContext());
        }
        return imageFetcher;
    }

    public static boolean checkPlayServices() {
        return isPlayServicesAvailable();
    }

    public static void refreshTasksAppWidget() {
        TasksAppWidgetProvider.updateAllWidgets(getAppContext());
    }

    public static void trackScreen(String event, String group) {
        trackEvent(event, group);
    }

    public static void trackEventWithProperty(String event, String group, String key, String value) {
        trackEvent(event, group, key, value);
    }

    /**
     * properties alternates key and value; a trailing key without a value is dropped.
     */
    public static void trackEvent(String event, String group, Object... properties) {
        Bundle bundle = new Bundle();
        bundle.putString(EventTracker.EVENT, event);
        bundle.putString(EventTracker.PROPERTY_GROUP, group);
        // Reads key-value pairs only while a value exists for the key. For properties ("count", 3,
        // "flag"), i=0 puts int 3 under "count", then i=2 fails 3 < 3 and "flag" is dropped. Keys
        // go through String.valueOf, so a null key becomes "null".
        for (int i = 0; properties != null && i + 1 < properties.length; i += 2) {
            String key = String.valueOf(properties[i]);
            Object value = properties[i + 1];
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // Any other type is stored as its toString text, and a null value as a null
                // string.
                bundle.putString(key, value == null ? null : value.toString());
            }
        }
        if (trackingListener != null) {
            // The listener gets a copy, so anything it adds to its bundle does not reach the
            // bundle passed to eventTracker.
            trackingListener.track(new Bundle(bundle));
        }
        // The tracker is created lazily under the class lock, and only once instance is set;
        // before onCreate runs, events reach only trackingListener.
        synchronized (PodioApplication.class) {
            if (eventTracker == null && instance != null) {
                eventTracker = new PodioEventTracker(instance);
            }
        }
        if (eventTracker != null) {
            eventTracker.trackEvent(bundle);
        }
    }

    /**
     * An MFA error takes its text from AuthErrorResolver, and a voting or question error gets the
     * vote-again string. Every other case, including non-API exceptions and null, keeps
     * defaultMessage.
     */
    private String getErrorMessage(Throwable exception, String defaultMessage) {
        String errorMessage = defaultMessage;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            // Check if it is mfa error and if so override the message with the resolver's
            if (apiException.isMFAError()) {
                AuthErrorResolver authErrorResolver = new AuthErrorResolver(apiException);
                errorMessage = authErrorResolver.resolveMessage(this);
            }
            // Handle for Voting Error
            else if (apiException.isVotingError() || apiException.isQuestionError()) {
                errorMessage = getAppContext().getString(R.string.strAPIErrorVoteAgain);
            }
        }
        return errorMessage;
    }

    public synchronized static ImageLoader getDataStore() {
        if (dataStore == null) {
            dataStore = new ImageLoader();
        }
        return dataStore;
    }

    public static ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
        }
        return objectMapper;
    }

    /**
     * Returns the string built by UserAgent.buildUserAgent; onCreate normally sets idProvider, so
     * the lazy branch runs only if it has not.
     */
    public static String getInstallId() {
        if (idProvider == null) {
            idProvider = new UserAgent(instance.getApplicationContext());
        }
        return idProvider.buildUserAgent();
    }

    public static AccountSession getSession() {
        return sessionManager;
    }

    /**
     * Always returns true, so every error reaching this listener is reported back as handled.
     * Network, timeout and server-unavailable errors share one toast; other cases are split below
     * by type and status.
     */
    private boolean handleError(Throwable exception) {

        boolean handled = true;

        if (exception instanceof NoNetworkException ||
                exception instanceof TimeoutException ||
                exception instanceof ServerUnavailableException) {
            Toast.makeText(this, R.string.no_network_try_later, Toast.LENGTH_SHORT).show();
        }

        else if (exception instanceof ApiException) {
            ApiException ex = (ApiException) exception;
            int statusCode = ex.getStatusCode();

            // Propagated API errors show the server's description, or a fixed message for the
            // SSO-enforced-domain case. They are neither checked by status code nor tracked.
            if (ex.doPropagate()) {
                if ("sso.enforced.domain".equals(ex.getErrorDescription())) {
                    Toast.makeText(this, R.string.sso_enforced_domain_error_message, Toast.LENGTH_SHORT).show();
                } else {
                    String errorMessage = getErrorMessage(exception, ex.getErrorDescription());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }

            } else {
                // Non-propagated errors are split by status: 403 shows a no-access toast, 503
                // opens the maintenance screen and 410 shows a deleted-content toast. Any other
                // status is logged and tracked, then either logs the user out on an auth error or
                // shows a message.
                if (statusCode == 403) {
                    Toast.makeText(this, R.string.sorry_you_dont_have_access_to_this_content, Toast.LENGTH_SHORT).show();

                } else if (statusCode == 503) {
                    startMaintenanceActivity(PodioApplication.getAppContext());

                } else if (statusCode == 410) {
                    Toast.makeText(this, R.string.been_deleted, Toast.LENGTH_LONG).show();

                } else {
                    Log.d(TAG, "Error: " + ex.getUrl() + ", " + ex.getStatusCode() + ",  " + ex.getErrorDescription() + ", " + ex.getError() + "\n" + Log.getStackTraceString(ex));
                    ErrorTracker.trackRequestErrorWithStack(ErrorTracker.ErrorClient.SDK_CLIENT,
                            ex.getUrl(), ex.getStatusCode(),
                            ex.getErrorDescription(), ex.getError(), ex);
                    if (ex.isAuthError()) {
                        // auth errors - to log the user out
                        CrashReporter.logException("PodioApplication auth error. logging user out. ", ex);
                        AppUtils.logout(PodioApplication.this.getAppContext(), false);
                    } else {
                        String errorMessage = getErrorMessage(exception, getString(R.string.something_went_wrong));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // Non-API failures, and a null exception, are tracked under "Unknown url" with status
            // 0 before the generic message is shown.
            if (exception != null) {
                Log.d(TAG, "Error: Unknown url" + exception.getMessage() + "\n" + Log.getStackTraceString(exception));
                ErrorTracker.trackRequestErrorWithStack(ErrorTracker.ErrorClient.SDK_CLIENT, "Unknown url", 0, exception.getMessage(), null, exception);
            } else {
                Log.d(TAG, "Error: Unknown url, The exception was null");
                ErrorTracker.trackRequestError(ErrorTracker.ErrorClient.SDK_CLIENT, "Unknown url", 0, "The exception was null", null);
            }
            String errorMessage = getErrorMessage(exception, getString(R.string.something_went_wrong));
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        return handled;
    }

    public static void onAppResumed() {
        resumedCount++;
        updateBackgroundFlag();
    }

    private void initCrashReporting() {
        CrashReporter.init(this);
    }

    private void startExperiments() {
        ExperimentMetricsService.restoreExperiments(getApplicationContext(), null);
        ExperimentMetricsService.enqueueRefresh(getApplicationContext());
    }

    private void setupHooks() {
    }

    /**
     * Drops a single trailing slash from the API host, so "host/" becomes "host" and "host//"
     * becomes "host/". The tokens are read before setup and restored right after it; with no
     * account they are null, null and 0.
     */
    private void setupSdk() {
        String baseUrl = AppConfig.getApiHost();
        if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        String customBaseUrl = AppConfig.getCustomBaseUrl();
        String customWebServerUrl = AppConfig.getCustomWebUrl();

        String accessToken = getAuthToken();
        String refreshToken = getRefreshToken();
        long expiresIn = getTokenExpirySeconds();

        PodioSdk.setup(this, "https", baseUrl, customBaseUrl, customWebServerUrl);
        PodioApi.restoreSession(accessToken, refreshToken, expiresIn);

        // Each listener is removed before it is added, so a repeat run through restoreSession does
        // not rely on the SDK to ignore a second registration of this object.
        PodioApi.removeGlobalSessionListener(this);
        PodioApi.removeGlobalErrorListener(this);
        PodioApi.addGlobalSessionListener(this);
        PodioApi.addGlobalErrorListener(this);

        AppConfig.addListener(this);
    }

    /**
     * Reads true when nothing has been saved yet, so a fresh install counts as in the background
     * until an activity resumes.
     */
    public static boolean isAppInBackground(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_APP_IN_BACKGROUND, true);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the not-installed signal.
     */
    public static boolean isChatAppInstalled(Context ctx) {
        boolean chatInstalled = false;
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo("com.jalsalio.chat", PackageManager.GET_ACTIVITIES);
            chatInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            chatInstalled = false;
        }
        return chatInstalled;
    }

    /**
     * Called from ScreenStateReceiver when the screen turns off.
     */
    public void stopFayeService() {
        Intent faye = new Intent(this, FayeService.class);
        this.stopService(faye);
    }

    /**
     * Writing false before sending means the alarm-initiation broadcast goes out only once.
     * onCreate calls this only with a valid account, so a launch without one leaves the preference
     * untouched.
     */
    private void handleFirstRun() {
        firstRun = prefs.getBoolean("first_run", true);
        if (firstRun) {

            prefs.edit().putBoolean("first_run", false).commit();

            Intent intent = new Intent();
            intent.setAction("com.jalsalio.intent.action.INITIATE_ALARM");
            // setPackage limits delivery to receivers in the com.jalsalio package.
            intent.setPackage("com.jalsalio");
            PodioApplication.this.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onSessionChanged(String authToken, String refreshToken, String transferToken,
                                    long tokenExpiresIn) {
        // Returns false, saving nothing, when no "com.jalsalio" account exists.
        return saveTokens(authToken, refreshToken, transferToken, tokenExpiresIn);
    }

    @Override
    public boolean onErrorOccurred(Throwable error) {
        return handleError(error);
    }

    /**
     * Rebuilds the SDK endpoints from the new config with the same trailing-slash trim as
     * setupSdk. It does not reread tokens or touch the listeners.
     */
    @Override
    public void onConfigChanged() {
        String baseUrl = AppConfig.getApiHost();
        if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        PodioSdk.setup(this, "https", baseUrl,
                AppConfig.getCustomBaseUrl(), AppConfig.getCustomWebUrl());
    }

    /**
     * The preference defaults to enabled when unset.
     */
    public boolean isNotificationSoundEnabled() {
        return prefs.getBoolean(getString(R.string.pref_key_notif_sound), true);
    }

    public boolean isSoundEnabled() {
        return isNotificationSoundEnabled();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (RuntimeException multiDexException) {
            // MultiDex.install can fail when running under Robolectric
            try {
                // Class.forName succeeds only when Robolectric is on the classpath, and only then
                // is the MultiDex failure swallowed.
                Class.forName("org.robolectric.Robolectric");
            } catch (ClassNotFoundException e) {
                // We are in a real device, re-throw
                throw multiDexException;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resets the static counter through the instance reference; the field itself is static.
        this.resumedCount = 0;

        ConstantsProvider constantsProvider = new ConstantsProvider(this);
        // The custom URLs go into AppConfig here, before setupSdk reads them later in this method.
        AppConfig.setCustomBaseUrl(constantsProvider.getCustomBaseUrl());
        AppConfig.setCustomWebUrl(constantsProvider.getCustomWebUrl());

        BlankPermissionHandlerActivity.setApplication(this);

        lifecycleCallbacks = new AppLifecycleCallbacks(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is an inner class so that it can call stopFayeService on this application.
        registerReceiver(new ScreenStateReceiver(), screenStateFilter);

        // The instance is published only here, so getAppContext and the other helpers that go
        // through instance must not be reached by any call above this line.
        PodioApplication.instance = this;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String crashKey = getString(R.string.pref_key_bugsense);
        // Crash reporting is on unless the user has stored false for this key.
        final boolean crashEnabled = this.prefs.getBoolean(crashKey, true);

        if (crashEnabled) {
            initCrashReporting();
        }
        idProvider = new UserAgent(getApplicationContext());
        appService = new ApiIntents();
        sessionManager = AccountSession.getInstance();

        // handleFirstRun needs prefs, which is set above, and runs only with a valid account.
        if (sessionManager.hasValidAccount()) {
            handleFirstRun();
        }

        // setupSdk must follow the AppConfig URL setup. startExperiments then restores saved
        // experiments before enqueuing a refresh.
        setupSdk();
        startExperiments();

        setupHooks();
        // Runs on every launch; AlarmManager replaces an alarm already set for the same
        // PendingIntent instead of adding another.
        AlarmReceiver.scheduleAlarms(this);
        // Must come after both prefs and instance are set, since it uses prefs and calls
        // getAppContext.
        checkAppVersion();

        // Forces the "task_refactor" flag off.
        FeatureFlag.setOverride("task_refactor", false);

        TasksAppWidgetProvider.registerAllReceivers(getAppContext());
    }

    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the screen turns off, the app is marked as in the background and FayeService is
            // stopped. When it turns on, the flag is cleared only if an activity is resumed;
            // otherwise the flag keeps its value.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                updateBackgroundState(context, true);
                stopFayeService();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (PodioApplication.getResumedCount() > 0) {
                    updateBackgroundState(context, false);
                }
            }
        }
    }
}
