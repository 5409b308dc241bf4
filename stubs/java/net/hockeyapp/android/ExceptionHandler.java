// Stand-in for the HockeyApp SDK's exception handler (HockeyApp is not served): saved exceptions go to the log.
package net.hockeyapp.android;

import android.util.Log;

public class ExceptionHandler {

    private static final String TAG = "HockeyApp";

    /**
     * Only logs; HockeyApp writes a crash file to upload later.
     */
    public static void saveException(Throwable exception, CrashManagerListener listener) {
        Log.e(TAG, "Saved exception", exception);
    }
}
