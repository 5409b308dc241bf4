/*
 * Runs clear actions from notification intents on the IntentService worker thread, pruning the
 * pending message batches held by PushNotificationManager. Most actions name one notification
 * type, whose batch is removed from the pending map and, for the mark-as-read action, marked read
 * or viewed through the Podio API. The list then read back for that type is passed to the manager
 * through onResult. The clear-all action instead sends an empty list for every type that still has
 * pending messages.
 */
package com.jalsalio.gcm.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalsalio.sdk.PodioApi;
import com.jalsalio.utils.MultiValueMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this IntentService is to perform cleanup operations that are necessary regardless
 * of whether the user opens the corresponding activity.
 */
public class PushNotificationCleaner extends IntentService {

    public static final String TAG = "PUSH_CLEANER";

    /**
     * IntentService subclasses need a public no-argument constructor so the system can create
     * them; the name given labels the worker thread.
     */
    public PushNotificationCleaner() {
        super("PushNotificationCleaner");
    }

    /**
     * Only types that still have pending messages get an onResult call, with an empty list.
     */
    public static void clearStatusBar() {
        for (NotificationType type : NotificationType.values()) {
            List<NotificationMessage> badgeList =
                    PushNotificationManager.getInstance().getPendingBatches().get(type);

            if (!badgeList.isEmpty()) {
                PushNotificationManager.getInstance().onResult(new ArrayList<NotificationMessage>(), type);
            }
        }
    }

    private void markConversationsRead(List<NotificationMessage> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        for (NotificationMessage message : batch) {
            // Conversations are marked by the message's context id.
            PodioApi.conversation.markConversationAsRead(message.getContextId());
        }
    }

    private void markNotificationsViewed(List<NotificationMessage> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        for (NotificationMessage message : batch) {
            // Notifications are marked by the message id.
            PodioApi.notification.markNotificationAsViewed(message.getMessageId());
        }
    }


    private void processCleared(MultiValueMap<NotificationType, NotificationMessage> pendingBatches,
                                NotificationType notificationType, boolean markAsRead) {

        // removeAll returns the removed batch, which is needed here to know what to mark.
        if (markAsRead) {
            final List<NotificationMessage> messageBatch = pendingBatches.removeAll(notificationType);
            switch (notificationType) {
                case CONVERSATION:
                    // mark the conversations of the batch as read
                    markConversationsRead(messageBatch);
                    break;
                case NOTIFICATION:
                    // mark all as viewed
                    markNotificationsViewed(messageBatch);
                    break;
                // Any type other than CONVERSATION and NOTIFICATION still has its batch removed,
                // but nothing is marked.
                default:
                    Log.e(TAG, "we didn't know how to handle this type of FCM message: " +
                            notificationType.toString());
                    break;
            }


        } else {
            // since we don't need to mark conversations as read, we can merely clear the Multimapping
            pendingBatches.removeAll(notificationType);
        }

        // whatever is left of the batch for the clicked notification type
        final List<NotificationMessage> lingeringBatch = pendingBatches.get(notificationType);

        // store the batch of the clicked notification type back into the static manager instance.
        PushNotificationManager.getInstance().onResult(lingeringBatch, notificationType);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        // The two per-type clear actions only drop the pending batch without marking anything
        // read.
        if (TextUtils.equals(action, "com.jalsalio.intent.action.CLEAR_DEFAULT_NOTIFICATION")) {
            processCleared(PushNotificationManager.getInstance().getPendingBatches(),
                    NotificationType.NOTIFICATION, false);

        } else if (TextUtils.equals(action, "com.jalsalio.intent.action.CLEAR_CONVERSATION_NOTIFICATION")) {
            processCleared(PushNotificationManager.getInstance().getPendingBatches(),
                    NotificationType.CONVERSATION, false);

        } else if (TextUtils.equals(action, "com.jalsalio.intent.action.CLEAR_AND_MARK_ALL_IN_GROUP_AS_READ")) {
            // Falls back to NOTIFICATION when the intent carries no type extra.
            final int rawType = intent.getIntExtra("com.jalsalio.intent.extra.NOTIFICATION_TYPE",
                    NotificationType.NOTIFICATION.getValue());

            processCleared(PushNotificationManager.getInstance().getPendingBatches(),
                    NotificationType.fromValue(rawType), true);

        } else if (TextUtils.equals(action, "com.jalsalio.intent.action.CLEAR_ALL_GROUPS")) {
            Log.d(TAG, "clearing status bar");
            clearStatusBar();

        } else {
            Log.e(TAG, "I received a request to clean up the status bar but I don't know how!");
        }

    }

    /**
     * Receives the list of messages still pending for a type after a clear.
     */
    public interface ResultCallback {
        void onResult(List<NotificationMessage> result, NotificationType type);
    }
}
