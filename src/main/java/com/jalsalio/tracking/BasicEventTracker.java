/*
 * Turns tracking calls into Intents aimed at a service in the app's own package, using three
 * actions: track an event, set default properties, and flush. Event and property bundles travel in
 * the KEY_BUNDLE extra. Each call returns true only when startService found and started a service,
 * not when the data has been processed.
 */
package com.jalsalio.tracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BasicEventTracker implements EventTracker {

    private static final String ACTION_EVENT_TRACK = "com.jalsalio.tracking.intent.TRACK_EVENT";
    private static final String ACTION_PROPERTY_SET = "com.jalsalio.tracking.intent.SET_PROPERTY";
    private static final String ACTION_FLUSH = "com.jalsalio.tracking.intent.FLUSH";

    private static final String KEY_BUNDLE = "com.jalsalio.tracking.BUNDLE";

    protected final Context context;

    public BasicEventTracker(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context mustn't be null");
        }

        // Keeps the application context, so the tracker never holds on to an activity passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean flush() {
        Intent intent = new Intent();

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(ACTION_FLUSH);
        // setPackage limits resolution to this app's own components, so no other app receives the
        // intent.
        intent.setPackage(context.getPackageName());

        return startService(intent);
    }

    @Override
    public boolean setDefaultProperties(Bundle properties) {
        Intent intent = new Intent();

        intent.setAction(ACTION_PROPERTY_SET);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEY_BUNDLE, properties);
        intent.setPackage(context.getPackageName());

        return startService(intent);
    }

    private boolean startService(Intent intent) {
        // startService returns the started component, or null when none matched; both cases are
        // turned into a boolean.
        ComponentName component = intent != null ? context.startService(intent) : null;

        return component != null;
    }

    @Override
    public boolean trackEvent(Bundle event) {
        Intent intent = new Intent();

        intent.setAction(ACTION_EVENT_TRACK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEY_BUNDLE, event);
        intent.setPackage(context.getPackageName());

        return startService(intent);
    }

}
