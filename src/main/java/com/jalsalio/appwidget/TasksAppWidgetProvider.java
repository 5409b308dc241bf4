/*
 * Builds a home-screen widget that lists up to four of the logged-in user's incomplete tasks,
 * earliest due first, read from the task content provider. Each update, from the system or from
 * the APPWIDGET_MYTASKS_CHANGED broadcast, builds a new RemoteViews for every widget id. It wires
 * click PendingIntents for the dashboard, the task list, the add button and each task row, then
 * fills the rows from a local cursor. When the cache is empty, it starts the
 * APPWIDGET_TASKS_DOWNLOAD action, which TasksAppWidgetService handles, capped by a static retry
 * counter. A row's checkbox starts the same service with APPWIDGET_TASK_COMPLETE and that task's
 * URI.
 */
package com.jalsalio.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsalio.R;
import com.jalsalio.activity.Dashboard;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.rest.Podio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TasksAppWidgetProvider extends AppWidgetProvider {

    /**
     * Number of task rows drawn; any further rows are only counted in the footer text.
     */
    private static final int MAX_ITEMS = 4;
    /**
     * Number of empty cache loads that may each start a server download.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Columns the query returns; the bind and click methods look them up by name and skip their
     * work when a lookup gives -1.
     */
    private static final String[] PROJ = new String[] { "_id", "due_on",
            "text", "ref_title" };

    /**
     * Static, so every provider instance in the process shares it; each empty load adds one.
     */
    private static int retryCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.jalsalio.intent.action.APPWIDGET_MYTASKS_CHANGED".equals(action)) {

            final AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
            // Asks for the ids of every placed instance of this provider, so one broadcast
            // refreshes all of its widgets.
            final ComponentName type = new ComponentName(context, getClass());
            final int[] appWidgetIds = appWidgetMgr.getAppWidgetIds(type);
            onUpdate(context, appWidgetMgr, appWidgetIds);

        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            // A new RemoteViews per widget id, so actions such as addView from an earlier pass are
            // not carried over.
            final RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_tasks);

            setDashboardClickAction(context, views);
            setTasksClickAction(context, views);
            setAddClickAction(context, views);

            updateTaskItemViews(context, views);

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    private void setDashboardClickAction(Context context, RemoteViews views) {
        if (context == null || views == null) {
            return;
        }

        final Intent intent = getDashboardIntent(context);
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.dashboard, pi);
    }

    private void setTasksClickAction(Context context, RemoteViews views) {
        if (context == null || views == null) {
            return;
        }

        final Intent intent = getTasksIntent();
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.tasks, pi);
        // The footer gets the same intent, so the "other tasks" text also opens the full list.
        views.setOnClickPendingIntent(R.id.footer, pi);
    }

    private void setAddClickAction(Context context, RemoteViews views) {
        if (context == null || views == null) {
            return;
        }

        final Intent intent = getAddIntent();
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.add, pi);
    }

    /**
     * Needs the cursor already on a row; reads its _id so that text and reference open that task
     * and the checkbox starts the completion service.
     */
    private void setTaskItemClickAction(Context context, RemoteViews views, Cursor cursor) {
        if (context == null || views == null || cursor == null) {
            return;
        }

        final int idIndex = cursor.getColumnIndex("_id");
        if (idIndex != -1) {
            final int id = cursor.getInt(idIndex);

            final Intent intentTask = getTaskIntent(id);
            // Every row uses request code 0, but each intent carries a different data URI, so
            // PendingIntent keeps them as separate targets.
            final PendingIntent piTask = PendingIntent.getActivity(context, 0, intentTask, 0);
            views.setOnClickPendingIntent(R.id.text, piTask);
            views.setOnClickPendingIntent(R.id.reference, piTask);

            final Intent intentComplete = getCompleteIntent(id);
            // getService, not getActivity, because the complete action is handled by a service
            // without showing any screen.
            final PendingIntent piComplete = PendingIntent.getService(context, 0, intentComplete, 0);
            views.setOnClickPendingIntent(R.id.checkbox, piComplete);
        }
    }

    private void updateTaskItemViews(Context context, RemoteViews views) {
        if (context == null || views == null) {
            return;
        }

        // Try to load the data from the local cache
        final Cursor cursor = loadLocalData(context);
        // With zero rows and retryCount at 0, 1 or 2, a download is requested and the counter goes
        // up; from 3 on, an empty cache only leaves the views unchanged.
        if (cursor.getCount() > 0) {
            // Use the data if successful
            createTaskItemViews(context, views, cursor);

        } else if (retryCount++ < MAX_RETRIES) {
            // Otherwise try to get data from the server
            loadRemoteData(context);
        }
        // Closed on both branches, after createTaskItemViews has finished reading the rows.
        cursor.close();
    }

    private void createTaskItemViews(Context context, RemoteViews views, Cursor cursor) {
        if (context == null || views == null || cursor == null) {
            return;
        }

        Integer other = 0;
        int count = 0;

        // With no rows, the content is left as it was and other stays 0, so the footer is set to
        // empty text.
        if (cursor.moveToFirst()) {
            // Clears the rows from the previous layout before the new ones are added.
            views.removeAllViews(R.id.content);
            
            // One separator object is added several times; each addView records it again.
            final RemoteViews separator = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_task_separator);

            do {
                final RemoteViews item = new RemoteViews(context.getPackageName(),
                        R.layout.appwidget_task_item);

                bindTaskItemData(context, item, cursor);
                setTaskItemClickAction(context, item, cursor);
                views.addView(R.id.content, item);

                count++;
                // Adds a separator after items one to three and none after the fourth, the last
                // that can be shown.
                if (count <= MAX_ITEMS - 1) {
                    views.addView(R.id.content, separator);
                }

            } while (cursor.moveToNext() && count < MAX_ITEMS);

            // Example: 7 matching rows give count 4, so other is 3 and the footer reports three
            // more tasks.
            other = cursor.getCount() - count;
        }

        final Resources resources = context.getResources();
        // other_tasks is a format string filled with the count; an empty string leaves the footer
        // blank.
        final String otherString = (other > 0) ? resources.getString(R.string.other_tasks, other)
                : "";

        views.setTextViewText(R.id.footer, otherString);
    }

    private Cursor loadLocalData(Context context) {
        Cursor cursor = null;

        if (context != null) {

            final UserAccount ua = UserAccount.getInstance();
            final String userId = ua.getLoggedInUserId();

            final Uri baseUri = Podio.CONTENT_URI_TASK;
            final String selection = "completed=? AND responsible_user_id=?";
            // Only incomplete tasks (completed stored as 0) assigned to the current user.
            final String[] selectionArgs = new String[] { "0", userId };
            // Ascending due date, so the rows drawn are the earliest due.
            final String sortOrder = "due_on ASC";

            final ContentResolver cr = context.getContentResolver();            
            cursor = cr.query(baseUri, PROJ, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    private void loadRemoteData(Context context) {
        if (context != null) {

            // An action-only intent; the service matching it downloads the user's tasks and on
            // success calls PodioApplication.refreshTasksAppWidget.
            final Intent intent = new Intent(
                    "com.jalsalio.intent.action.APPWIDGET_TASKS_DOWNLOAD");
            context.startService(intent);
        }
    }

    private void bindTaskItemData(Context context, RemoteViews views, Cursor cursor) {
        if (context == null || views == null || cursor == null) {
            return;
        }

        final int dueOnIndex = cursor.getColumnIndex("due_on");
        final int textIndex = cursor.getColumnIndex("text");
        final int reftitleIndex = cursor.getColumnIndex("ref_title");

        // Requires both the text and ref_title columns; otherwise the item keeps its layout
        // defaults.
        if (textIndex != -1 && reftitleIndex != -1) {

            final String text = cursor.getString(textIndex);
            views.setTextViewText(R.id.text, text);

            if (dueOnIndex != -1) {
                final String dueOn = cursor.getString(dueOnIndex);
                final int colorResId = getStateColor(dueOn);
                if (colorResId > 0) {
                    views.setImageViewResource(R.id.state, colorResId);
                }
            }

            final String reftitle = cursor.getString(reftitleIndex);
            if (reftitle != null && reftitle.length() > 0) {
                views.setTextViewText(R.id.reference, reftitle);
            } else {
                // GONE also drops the view's space, so a row with no reference is laid out
                // shorter.
                views.setViewVisibility(R.id.reference, View.GONE);
            }
        }
    }

    private Intent getDashboardIntent(Context context) {
        return new Intent(context, Dashboard.class);
    }

    private Intent getTasksIntent() {
        final int flags = buildFlags();

        // Opens the task list through a VIEW on the task content URI; content_type 0 goes with it
        // as an extra.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Podio.CONTENT_URI_TASK);
        intent.putExtra("content_type", 0);
        intent.setFlags(flags);

        return intent;
    }

    private Intent getAddIntent() {
        final int flags = buildFlags();

        final Intent intent = new Intent("com.jalsalio.intent.action.TASK_ADD",
                Podio.CONTENT_URI_TASK);
        intent.setFlags(flags);

        return intent;
    }

    private Intent getTaskIntent(int id) {
        final String idString = String.valueOf(id);
        // Appends the id as the last path segment, for example id 42 gives the task URI followed
        // by /42; the service's parseTaskId reads that segment back.
        final Uri uri = Podio.CONTENT_URI_TASK.buildUpon().appendEncodedPath(idString).build();
        final int flags = buildFlags();

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(flags);

        return intent;
    }

    private Intent getCompleteIntent(int id) {
        final String idString = String.valueOf(id);
        final Uri uri = Podio.CONTENT_URI_TASK.buildUpon().appendEncodedPath(idString).build();

        final Intent intent = new Intent("com.jalsalio.intent.action.APPWIDGET_TASK_COMPLETE",
                uri);

        return intent;
    }

    /**
     * Picks a color resource by comparing the due date with the current instant. A null or
     * unparseable date leaves dueOn equal to today, so neither before nor after matches and
     * almost_late is chosen.
     */
    private int getStateColor(String date) {
        final Date today = new Date();
        Date dueOn = today;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            if (date != null) {
                dueOn = sdf.parse(date);
            }
        } catch (ParseException e) {
        }

        // A parsed date falls at midnight of its day and is compared with the current time. A day
        // in the past is therefore before today (late), and any later day is after it (not_late).
        final int color = dueOn.before(today) ? R.color.late : dueOn.after(today) ? R.color.not_late
                : R.color.almost_late;

        return color;
    }

    /**
     * Starts each activity in a new task and clears the activities above it, so the widget does
     * not stack copies.
     */
    private int buildFlags() {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP;

        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }

        return flags;
    }
}
