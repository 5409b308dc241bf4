// Stand-in for the HockeyApp SDK's crash manager (HockeyApp is not served): no crash service is registered with.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    /**
     * Empty here; HockeyApp uploads stored crash reports.
     */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
