// Stand-in for the HockeyApp SDK's crash listener (HockeyApp is not served).
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
