/*
 * Deletes rows from a fixed list of content-provider tables. enqueueCleanUp submits an explicit
 * intent under job id 0x1001, and onHandleWork then removes, table by table, every row whose
 * timestamp is set and older than three days, logging each count. deleteAllTables instead empties
 * the same tables completely and synchronously on the caller's thread, through the application
 * context.
 */
package com.jalsalio.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.DebugLog;

import app.provider.PodioContract;

import java.util.Arrays;
import java.util.List;

/**
 * Job service which removes old data from specific tables
 */
public class DataCleanUpService extends JobIntentService {

    private static final int JOB_ID = 0x1001;

    private static final String TAG = "Podio_DataCleanSvc";

    private static final String ACTION_CLEAN_UP = "com.jalsalio.intent.action.ACTION_DATA_CLEAN_UP";

    /**
     * Rows with a null timestamp never match, so they survive the age-based cleanup; the single
     * placeholder is bound to the cutoff in milliseconds.
     */
    private static final String WHERE_OLDER_THAN = "timestamp not null and timestamp<?";

    /**
     * Three days is 3 × 86,400,000 = 259,200,000 ms.
     */
    private static final long RETENTION_MS = 3 * DateUtils.DAY_IN_MILLIS;

    private static final List<Uri> TABLE_URIS = Arrays.asList(
            PodioContract.CONVERSATION_URI,
            PodioContract.CONVERSATION_EVENT_URI,
            PodioContract.COMMENT_URI,
            PodioContract.TASK_URI,
            PodioContract.CONTACT_URI,
            PodioContract.APPS_DASHBOARD_URI,
            PodioContract.ORGS_URI,
            PodioContract.PUSH_NOTIFICATIONS_STATE_URI,
            PodioContract.GRANTS_URI
    );

    private void deleteRowsOlderThan(List<Uri> uris, long retention) {
        ContentResolver client = getContentResolver();
        // The cutoff is computed once, so all tables are pruned against the same instant; at a
        // current time of 1,000,000,000 ms the cutoff is 740,800,000.
        long deleteOlder = System.currentTimeMillis() - retention;

        for (Uri uri : uris) {
            int deleted = client.delete(uri, WHERE_OLDER_THAN, new String[]{String.valueOf(deleteOlder)});
            Log.d(DataCleanUpService.class.getName(), "Removed " + deleted + " rows from " + uri.getEncodedPath());
        }
    }

    public static void enqueueCleanUp(Context context) {
        Log.d(TAG, "PID= " + android.os.Process.myPid() + " enqueueWork jobid = " + JOB_ID);
        JobIntentService.enqueueWork(context, DataCleanUpService.class, JOB_ID, createCleanUpIntent(context));
    }

    /**
     * A null selection deletes every row, timestamped or not, and this runs outside the job queue.
     */
    public static void deleteAllTables() {
        for (Uri uri : TABLE_URIS) {
            PodioApplication.getAppContext().getContentResolver().delete(uri, null, null);
        }
    }

    private static final Intent createCleanUpIntent(Context context) {
        Intent int_ = new Intent(context, DataCleanUpService.class);
        int_.setAction(ACTION_CLEAN_UP);
        return int_;
    }

    /**
     * Carries only the action and no component, unlike the explicit intent used for enqueuing.
     */
    public static Intent newCleanUpAction() {
        return new Intent(ACTION_CLEAN_UP);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)  {
        if (intent == null)
            return;
        try {
            Log.d(getClass().getSimpleName(), "Running data cleanup.");
            // An exception from one table ends the loop, so later tables wait for the next run;
            // the error is only logged when debug logging is on.
            deleteRowsOlderThan(TABLE_URIS, RETENTION_MS);
        } catch (Throwable e) {
            if (DebugLog.isEnabled())
                DebugLog.d("DataCleanUpService : failed to clean up the database " + e.getMessage());
        }
    }
}
