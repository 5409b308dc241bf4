/*
 * Shared coordinator, made once by getInstance, that owns the pending-message store, the system
 * NotificationManager and the notification builder. handleIncoming parses push data and then
 * either removes matching pending messages and re-fetches everything, or starts a fetch for the
 * new message. onMessageReady, the fetch callback, stores a message and rebuilds that type's
 * notification through refreshStatus, and the cleaner's results arrive at onResult. Every method
 * that touches the store is synchronized on the instance, and hasNotified, shared by these paths,
 * decides whether the next rebuild may play a sound.
 */
package com.jalsalio.gcm.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.Countable;
import com.jalsalio.utils.MultiValueMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Keeps incoming push notifications in batches per {@link NotificationType} and shows each batch
 * as one statusbar notification.
 *
 * Incoming data is passed in through {@link #handleIncoming}. Messages that mark a batch as handled
 * remove the matching pending messages; other messages are fetched and added to their batch.
 */
public class PushNotificationManager implements NotificationSink, NotificationDataFetcher.FetchCallback, PushNotificationCleaner.ResultCallback {

    private static final String TAG = "PodioPNManager";

    /**
     * Created on the first call to getInstance and then kept.
     */
    private static PushNotificationManager instance;

    private NotificationManager notificationManager;
    private NotificationHandler notificationBuilder;
    private NotificationDatabase batches;
    /**
     * Passed to the builder as hasChangingNotificationContent, so false makes the next rebuild
     * silent. refreshStatus sets it to true after each rebuild so later rebuilds may sound;
     * because it starts false, the first rebuild is silent.
     */
    private boolean hasNotified;

    private PushNotificationManager() {
    }

    private boolean removeFromBatch(NotificationMessage message) {
        // Only the two batched types can be cleared; test and unknown messages return false.
        if (message.getType() != NotificationType.CONVERSATION && message.getType() != NotificationType.NOTIFICATION) {
            return false;
        }

        if (message.getType() != NotificationType.CONVERSATION) {
            // A NOTIFICATION message with both ids set to -1 clears that type's whole batch, while
            // conversations always go through the per-context removal below.
            if (message.getContextId() == -1 && message.getMessageId() == -1) {
                batches.removeAll(message.getType());
                return true;
            }
        }

        List<NotificationMessage> pendingMessage = batches.get(message.getType());
        boolean anyRemoved = false;
        for (NotificationMessage notificationMessage : batches.get(message.getType())) {
            // Every pending message with the same context id is removed, so one incoming message
            // can drop several entries.
            if (notificationMessage.getContextId() == message.getContextId()) {
                pendingMessage.remove(notificationMessage);
                anyRemoved = true;
            }
        }

        if (!anyRemoved) {
            return false;
        }

        // The shortened list is written back only when something was removed; false tells
        // handleIncoming there was nothing to clear.
        batches.putAll(message.getType(), pendingMessage);
        return true;
    }

    private void addAndRefresh(NotificationMessage message, Countable badgeCount) {
        NotificationType notificationType = message.getType();
        batches.add(notificationType, message);
        refreshStatus(notificationType, badgeCount);
    }

    private void refreshStatus(NotificationType notificationType, Countable badgeCount) {
        final List<NotificationMessage> pendingMessage = batches.get(notificationType);

        // An empty or missing batch cancels the type's notification, using the same id the builder
        // posts under.
        if (pendingMessage == null || pendingMessage.isEmpty()) {
            notificationManager.cancel(notificationType.getValue());
        } else {
            // Reversed in place, so the message at the end of the stored list comes first and
            // becomes the builder's first message.
            Collections.reverse(pendingMessage);

            switch (notificationType) {
                case CONVERSATION:
                    notificationBuilder.onEventAdded(new NotificationBatch(pendingMessage),
                            badgeCount,
                            hasNotified);
                    break;

                case NOTIFICATION:
                    notificationBuilder.onEventUpdated(new NotificationBatch(pendingMessage),
                            badgeCount, hasNotified);
                    break;

                default:
                    Log.e(TAG, "trying to construct statusbar notification for an unexpected type: " + notificationType.toString());
                    break;
            }

            // This is set even in the default branch, where nothing was posted.
            hasNotified = true;
        }
    }

    private void fetchAll() {
        // Both batched types are re-fetched, whichever one changed.
        new NotificationDataFetcher().fetchConversation(null);
        new NotificationDataFetcher().fetchNotification(null);
    }

    private void fetchFor(NotificationMessage message) {
        NotificationDataFetcher dataFetcher = new NotificationDataFetcher();
        switch (message.getType()) {
            case CONVERSATION:
                dataFetcher.fetchConversation(message);
                break;
            case NOTIFICATION:
                dataFetcher.fetchNotification(message);
                break;

            case ADMIN_TOOLS_GCM_TEST: //to test push-notifications
                // A test message sets hasNotified from its own sound flag, which also affects the
                // next batch rebuild, and is shown at once without being stored.
                hasNotified = message.hasSound();
                notificationBuilder.onMessageHandled(message, hasNotified);
                break;
            default:
                Log.e(TAG, "trying to fetch data for an unexpected type: " + message.getType().toString());
                break;
        }
    }

    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
            // initialize runs inside the synchronized getInstance, so no caller gets the instance
            // before its fields are set.
            instance.initialize();
        }
        return instance;
    }

    private void initialize() {
        if (null == notificationManager) {
            // All three fields are built from the application context, so the singleton holds no
            // activity.
            notificationManager = (NotificationManager) PodioApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (null == notificationBuilder) {
            notificationBuilder = new PodioNotificationBuilder(PodioApplication.getAppContext());
        }

        if (null == batches) {
            batches = new NotificationDatabase(PodioApplication.getAppContext());
        }

    }

    // Fired by the PushNotificationCleaner through the PushNotificationCleaner.ResultCallback hook interface
    @Override
    synchronized public void onResult(List<NotificationMessage> pending,
                                      NotificationType notificationType) {
        // A null list is ignored and leaves the state unchanged.
        if (pending != null) {
            // keep the list of notifications the cleaner left pending
            batches.putAll(notificationType, pending);
            hasNotified = false;
            if (pending.isEmpty()) {
                // With an empty batch stored, refreshStatus takes its cancel branch, which never
                // reads the null badgeCount.
                refreshStatus(notificationType, null);
            } else {
                fetchAll(); // messages are still pending, re-fetch to synchronize
            }
        }
    }

    // NotificationSink
    @Override
    synchronized public void notify(Notification notification, int id) {
        // NotificationManager takes the id first, and posting again under an existing id replaces
        // that notification.
        notificationManager.notify(id, notification);
    }

    //called from NotificationDataFetcher.FetchCallback
    @Override
    synchronized public void onMessageReady(NotificationMessage message,
                                            Countable badgeCount) {
        addAndRefresh(message, badgeCount);
    }

    @Override
    synchronized public void onMessageFailed(NotificationType type,
                                             Countable badgeCount) {
        // After a failed fetch, the stored batch is shown as it stands, or its notification is
        // cancelled if the batch is empty.
        refreshStatus(type, badgeCount);
    }

    synchronized public
    MultiValueMap<NotificationType, NotificationMessage> getPendingBatches() {
        return batches.snapshot();
    }

    public NotificationManager getNotificationManager() {
        // Not synchronized; the field is set only inside initialize.
        return notificationManager;
    }

    synchronized public
    void handleIncoming(Map<String, String> data, boolean appWasInBackground) {
        NotificationMessage message;
        try {
            // A parse failure drops the message after logging it, so nothing is fetched or
            // cleared.
            message = new NotificationMessage(data);
        } catch (JSONException exception) {
            Log.e(TAG, "We are not able to parse the data to FcmMessage: " + data.toString());
            return;
        }

        // While the app is in the foreground, an incoming message is used to clear matching
        // pending entries. After a successful removal, hasNotified is reset so the rebuilt
        // notifications come back silently.
        if (!appWasInBackground && removeFromBatch(message)) {
            hasNotified = false;
            fetchAll(); //re-fetch if removing from batches succeed
            return;
        }

        // A foreground message that cleared nothing is dropped, whatever its type.
        if (!appWasInBackground) {
            return;
        }

        if (message.getType() == NotificationType.CONVERSATION) {
            // The app state is checked again at this moment, and a conversation arriving while the
            // app is in the foreground is neither fetched nor shown here.
            if (!PodioApplication.isAppInBackground(PodioApplication.getAppContext())) {
                Log.d(TAG, "the app is in the foreground so let faye handle the chat message instead. data: "
                        + data.toString());
                return;
            }
            Log.d(TAG, "the app is in background messages would be handle through push notification: ");
        }

        // Only messages that arrived while the app was in the background reach this point.
        fetchFor(message);
    }
}
