/*
 * Forwards each activity resume and pause to static methods of the application class and ignores
 * every other lifecycle event.
 */
package com.jalsalio.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts resumed activities for the application, which derives its background flag from the
 * count.
 */
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The argument is not kept.
     */
    AppLifecycleCallbacks(PodioApplication application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // When one activity replaces another, the old one pauses before the new one resumes, so
        // each switch gives a pause followed by a resume.
        PodioApplication.onAppResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PodioApplication.onAppPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
