package com.jalsalio.appwidget;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.jalsalio.activity.datahelpers.PodioDataHelper;
import com.jalsalio.activity.datahelpers.UpdateTaskThread;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;
import com.jalsalio.service.PodioHttpService;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import org.codehaus.jackson.JsonNode;

/**
 * Completes and downloads tasks for the tasks app widget and keeps the local
 * task cache in sync with the server.
 */
public class TasksAppWidgetService extends Service {

    /**
     * Both flags must be true before the service stops itself; each request sets its own flag to
     * false at its start.
     */
    private boolean isLocalUpdateFinished;
    private boolean isServerRequestFinished;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_STICKY;
        // A null intent, which a sticky restart can deliver, falls through to the default
        // handling.
        final String action = (intent != null) ? intent.getAction() : "";

        if ("com.jalsalio.intent.action.APPWIDGET_TASK_COMPLETE".equals(action)) {
            completeTask(intent);
        } else if ("com.jalsalio.intent.action.APPWIDGET_TASKS_DOWNLOAD".equals(action)) {
            downloadTasks();
        } else {
            result = super.onStartCommand(intent, flags, startId);
        }

        return result;
    }

    private void completeTask(Intent intent) {
        final int taskId = parseTaskId(intent);
        final TasksAppWidgetService service = this;

        // Prepare the callback when the request has been sent
        final LiveDataReceiver resultReceiver = new LiveDataReceiver(new Handler(), this) {
            @Override
            public void onServerResponse(int resultCode, String resultData) {
                // Codes of 400 and above are treated as failures; the task was already marked
                // completed locally, so the cache is rewritten to undo that before stopping.
                if (resultCode >= 400) {
                    
                    // Since the data has already been marked as completed,
                    // but the server request failed, update the data in the
                    // cache again
                    final UpdateTaskThread thread = new UpdateTaskThread(service, taskId, true,
                            resetListener);
                    thread.execute(false);

                } else {
                    isServerRequestFinished = true;
                    stopRunning();
                }
            }

            @Override
            public void onChildPostExecute(JsonNode result) {
            }

            @Override
            public boolean onFailure(boolean errorPropagate, JsonNode result) {
                return false;
            }
        };

        final API api = PodioApplication.getAPI();
        final Intent startService = api.completeTask(taskId, resultReceiver);
        // Reset after the request intent is built but before it is started, so a response cannot
        // arrive before the flag is cleared. isLocalUpdateFinished is never reset here, so after a
        // first run it may already be true.
        isServerRequestFinished = false;

        // On a background thread: Set the task as completed in the cache now,
        // instead of waiting for the request to finish. That way the user will
        // see visual change straight away
        final UpdateTaskThread thread = new UpdateTaskThread(this, taskId, true,
                updateListener);
        // Runs alongside the server request; the order in which the two finish does not matter
        // because stopRunning checks both flags.
        thread.execute(true);

        PodioHttpService.enqueueRequest(this, startService);
    }

    private final PodioDataHelper.OnDataChangedListener resetListener = new PodioDataHelper.OnDataChangedListener() {
        @Override
        public void onDataChanged(boolean failed) {
            isServerRequestFinished = true;
            stopRunning();
        }
    };
    
    private final PodioDataHelper.OnDataChangedListener updateListener = new PodioDataHelper.OnDataChangedListener() {
        @Override
        public void onDataChanged(boolean failed) {
            isLocalUpdateFinished = true;
            stopRunning();
        }
    };

    private void downloadTasks() {
        // Tab 6 selects the task list that TaskHandler stores for the widget.
        final TaskHandler taskHandler = new TaskHandler(0, 0);
        taskHandler.setFilterType(6);

        // Prepare the callback when the request has been sent
        final ReceiverWithHandler resultReceiver = new ReceiverWithHandler(new Handler(), taskHandler, this) {
            @Override
            public void onResult(int resultCode, String resultData) {
            }

            @Override
            public void onSuccess(JsonNode result) {
                // A download has no separate local update step, so both flags are set together
                // once the parsed data is stored.
                isLocalUpdateFinished = true;
                isServerRequestFinished = true;
                stopRunning();

                // Refresh the app widget now that the data has been updated  
                PodioApplication.refreshTasksAppWidget();
            }

            @Override
            public boolean handleError(boolean errorPropagate, JsonNode result) {
                return false;
            }
        };

        final API api = PodioApplication.getAPI();
        final Intent startService = api.getMyTasks(0, resultReceiver);
        isServerRequestFinished = false;

        PodioHttpService.enqueueRequest(this, startService);
    }

    /**
     * Stop the service only when both the server request and the local update
     * have finished
     */
    private void stopRunning() {
        // Called from every completion path; whichever path finishes last stops the service.
        if (isLocalUpdateFinished && isServerRequestFinished) {
            stopSelf();
        }
    }

    private int parseTaskId(Intent intent) {
        final Uri uri = (intent != null) ? intent.getData() : null;
        // With no data URI the id falls back to 0, and a segment that is not a number also yields
        // 0.
        final String lastSegment = (uri != null) ? uri.getLastPathSegment() : "0";

        int taskId = 0;
        try {
            taskId = Integer.parseInt(lastSegment, 10);
        } catch (NumberFormatException e) {
        }

        return taskId;
    }
}
