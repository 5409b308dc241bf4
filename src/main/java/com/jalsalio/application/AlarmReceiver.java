/*
 * Schedules two daily repeating alarms that broadcast back to AlarmReceiver. When an alarm is
 * delivered, onReceive hands the work to a service chosen by the intent's action: one action
 * enqueues data cleanup and the other enqueues an experiment metrics refresh. scheduleAlarms sets
 * up both alarms, and onReceive is what they later trigger.
 */
package com.jalsalio.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalsalio.experiment.ExperimentMetricsService;
import com.jalsalio.service.DataCleanUpService;

import app.config.PendingIntentFactory;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "Podio_AlarmRcv";
    private static final boolean DEBUG = false;

    private final static String ACTION_DATA_CLEANUP = "com.jalsalio.application.action.ALARM.DATA_CLEANUP";
    private final static String ACTION_EXPERIMENTS = "com.jalsalio.application.action.ALARM.EXPERIMENTS";
    private static final long INTERVAL_HOUR = 60 * 60 * 1000;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day; the product fits in an int before it
     * is widened to long. A debug line is logged on every call.
     */
    private final static long getIntervalDay() {
        long result;
        result = 1000 * 60 * 60 * 24;
        Log.d(TAG, "Use INTERVAL_DAY");
        return result;
    }

    /**
     * Both alarms use request code 0, so they stay separate PendingIntents only because their
     * actions differ. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras
     * instead of creating a second one.
     */
    private static PendingIntent createPendingIntent(Context context,
                                                     String id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(id);
        return PendingIntentFactory.broadcastPendingIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleDataCleanupAlarm(Context context) {
        try {
            Log.d(TAG, "scheduleAlarmForDataCleanupService()");
            PendingIntent pending = createPendingIntent(context, ACTION_DATA_CLEANUP);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC counts wall-clock time and does not wake the device. The first run comes 10
            // seconds from now, then once a day. If a SecurityException is thrown, it is swallowed
            // and the alarm stays unscheduled.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10 * 1000, getIntervalDay(), pending);
        } catch (SecurityException ignored) {
        }
    }

    private static void scheduleExperimentsAlarm(Context context) {
        try {
            Log.d(TAG, "scheduleAlarmForExperiments()");
            PendingIntent pending = createPendingIntent(context, ACTION_EXPERIMENTS);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Inexact and measured from boot, with the first run due now; the system may batch
            // deliveries, so the daily spacing is approximate.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), getIntervalDay(), pending);
        } catch (SecurityException ignored) {
        }
    }

    public static void scheduleAlarms(Context context) {
        scheduleDataCleanupAlarm(context);
        scheduleExperimentsAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "------------------------PID = " + android.os.Process.myPid() + "--------------------------");
        Log.d(TAG, "onReceive()." + intent);
        if (intent == null) {
            Log.d(TAG, "onReceive(). NULL intent. ");
            return;
        }

        // Switching on a null action would throw, so this check must stay ahead of the switch.
        // Unknown actions fall through to the default, which does nothing.
        if (TextUtils.isEmpty(intent.getAction())) {
            Log.d(TAG, "onReceive(). No Action on intent. ");
            return;
        }
        Log.d(TAG, "onReceive(). intent.getAction = " + intent.getAction());

        switch (intent.getAction()) {
            case ACTION_DATA_CLEANUP:
                DataCleanUpService.enqueueCleanUp(context);
                break;

            case ACTION_EXPERIMENTS:
                ExperimentMetricsService.enqueueRefresh(context);
                break;

            default:
                break;
        }
    }
}
