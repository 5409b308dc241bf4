/*
 * Sends analytics events and the user-id property to Firebase Analytics. Each public call fetches
 * the analytics instance again through createAnalytics, which also sets the version-code property
 * every time. The outcome is then written to Logcat.
 */
package analytics2;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsalio.application.PodioApplication;

public class AnalyticsLogger {

    private static final String TAG = "q";

    private static final String USER_ID_PROPERTY = "podio_user_id";
    private static final String VERSION_CODE_PROPERTY = "app_version_code";

    /**
     * Gets the FirebaseAnalytics instance for the application context. The version-code property
     * is set on every lookup, so it is attached before each event or user-id update.
     */
    private static FirebaseAnalytics createAnalytics() {
        FirebaseAnalytics analytics = FirebaseAnalytics
                .getInstance(PodioApplication.getAppContext());
        analytics.setUserProperty(VERSION_CODE_PROPERTY, String.valueOf(260205));
        return analytics;
    }

    /**
     * The bundle may be null, which is what every parameterless wrapper passes.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics analytics = createAnalytics();
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
            Log.d(TAG, eventName + "logged!");
        } else {
            Log.e(TAG, "Error logging event :" + eventName);
        }
    }

    public static void setUserId(String userId) {
        FirebaseAnalytics analytics = createAnalytics();
        if (analytics != null) {
            analytics.setUserProperty(USER_ID_PROPERTY, userId);
            Log.d(TAG, "User Id Property Set" + userId);
        } else {
            Log.e(TAG, "Error setting the user id property");
        }
    }

}
