// Stand-in for the HockeyApp SDK's update manager (HockeyApp is not served): no update service is asked.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

    /**
     * Empty here; HockeyApp checks for and offers new builds.
     */
    public static void register(Activity activity, String appIdentifier) {
    }
}
