/*
 * Extends the intent-based tracker with experiment gating: an event is sent only when the
 * experiment named "mobile_tracking_" plus the event's Group is set to "enabled". Events that
 * arrive before any experiments are loaded wait in a static queue. When the experiments-refreshed
 * broadcast arrives, the tracker sends the current system properties as defaults, then replays the
 * queue with those properties merged in. It also keeps a persisted launch counter, loaded in the
 * constructor and bumped on each app-launch event.
 */
package com.jalsalio.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;
import com.jalsalio.utils.EventTrackerUtils;

import java.util.ArrayList;

public final class PodioEventTracker extends BasicEventTracker {

    private static final String PREFERENCES_FILE = "com.jalsalio.track";

    private static final String EXPERIMENT_VARIATION_PREFIX = "mobile_tracking_";
    private static final String PREFERENCE_LAUNCH_COUNT = PREFERENCES_FILE + ".launch_count";
    private static final String EXPECTED_VARIATION = "enabled";

    /**
     * Static and shared by every instance; the constructor loads it asynchronously, so it reads 0
     * until that load finishes.
     */
    private static long launchCount;
    /**
     * Shared across instances and guarded by LOCK in both queueEvent and the refresh receiver.
     */
    private static final ArrayList<Bundle> QUEUE = new ArrayList<Bundle>();
    private static final Object LOCK = new Object();

    public PodioEventTracker (final Context context) {
        super(context);
        // REFRESHLISTENER is already set by the time it is registered below, because field
        // initializers run after super() and before the rest of this body.
        IntentFilter intentFilter =
                new IntentFilter("com.jalsalio.experiment.intent.EXPERIMENTS_REFRESHED");
        // Each instance registers its own receiver; unregistering is left to the caller's context
        // lifetime. The refresh broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(REFRESHLISTENER, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(REFRESHLISTENER, intentFilter);
        }

        // Loads off the main thread; if the preference is missing, the count stays at 0.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aLotOfNothing) {
                SharedPreferences prefs =
                        context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

                if (prefs.contains(PREFERENCE_LAUNCH_COUNT)) {
                    launchCount = prefs.getLong(PREFERENCE_LAUNCH_COUNT, 0);
                } else {
                    launchCount = 0;
                }

                return null;
            }
        }.execute();
    }

    private final BroadcastReceiver REFRESHLISTENER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalsalio.experiment.intent.EXPERIMENTS_REFRESHED".equals(action)) {
                // Built fresh on each refresh and merged into every queued event, overwriting any
                // keys the event shares with it.
                Bundle properties = EventTrackerUtils.buildSystemPropertiesBundle(context);
                setDefaultProperties(properties);
                // Takes the queued events under LOCK, so an event queued during the loop is kept
                // for the next refresh.
                ArrayList<Bundle> pending;
                synchronized (LOCK) {
                    pending = new ArrayList<Bundle>(QUEUE);
                    QUEUE.clear();
                }
                for (Bundle event : pending) {
                    event.putAll(properties);
                    // Goes through the gated trackEvent again: if experiments still aren't loaded
                    // the event is queued anew, and if its variation isn't "enabled" it is
                    // dropped.
                    trackEvent(event);
                }
            }
        }
    };

    /**
     * Null events are ignored.
     */
    private void queueEvent(Bundle event) {
        synchronized (LOCK) {
            if (event != null) {
                QUEUE.add(event);
            }
        }
    }

    @Override
    public boolean trackEvent(Bundle event) {
        // Events without a Group can't be matched to an experiment and are rejected.
        if (event == null || !event.containsKey(PROPERTY_GROUP)) {
            return false;
        }

        String group = event.getString(PROPERTY_GROUP);
        String variationName = EXPERIMENT_VARIATION_PREFIX + group;
        // For example, Group "search" looks up "mobile_tracking_search".
        String variation = ExperimentMetricsService.getExperimentValue(variationName);

        // Queued events still fall through and return false below, since a null variation never
        // equals "enabled"; the refresh receiver replays them later.
        if (variation == null && !ExperimentMetricsService.hasExperiments()) {
            queueEvent(event);
        }

        if (EXPECTED_VARIATION.equals(variation)) {
            String eventName = event.getString(EVENT);

            if (EVENT_1UX_APP_STARTED.equals(eventName)) {
                final long count = updateLaunchCount();
                event.putLong(PROPERTY_LAUNCH_COUNT, count);
            }

            // Group only selects the experiment, so it is stripped before the bundle reaches the
            // service.
            event.remove(PROPERTY_GROUP);

            return super.trackEvent(event);
        }

        return false;
    }

    private long updateLaunchCount() {
        // Stops at Long.MAX_VALUE so the counter never wraps to a negative value.
        if (launchCount >= Long.MAX_VALUE) {
            return launchCount;
        }

        launchCount += 1;

        // Persists the value in the background and returns the incremented count without waiting
        // for the write.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aLotOfNothing) {
                SharedPreferences prefs =
                        PodioApplication.getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(PREFERENCE_LAUNCH_COUNT, launchCount);
                editor.commit();
                return null;
            }
        }.execute();

        return launchCount;
    }

}
