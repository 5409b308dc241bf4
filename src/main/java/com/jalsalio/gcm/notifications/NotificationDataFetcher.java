/*
 * Completes a push message with data fetched from the Podio API and hands it to
 * PushNotificationManager. Each fetch first loads the user's status, which supplies the unread
 * count and the profile saved to the session. It then blocks on the conversation event or
 * notification the message refers to, each call waiting up to the timeout. A conversation message
 * has its avatar loaded on the main thread and is reported ready from the image callback; a
 * notification message is reported ready directly. A failed request after the status is built is
 * reported through onMessageFailed with the unread count.
 */
package com.jalsalio.gcm.notifications;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.gson.dto.Countable;
import com.jalsalio.gson.dto.NotificationCount;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.RequestException;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.domain.Reference;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.sdk.domain.UserStatus;
import com.jalsalio.sdk.domain.conversation.ConversationEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * For a conversation message, it will fetch the current user status, the actual conversation event
 * which the message relates to, and the avatar bitmap.
 */
public class NotificationDataFetcher {

    private static final String TAG = "DataFetcher";
    // the time-out for fetching all the necessary data
    private static final int FETCH_TIMEOUT_SECONDS = 10;

    /**
     * Returns null when the request fails, which makes both fetch methods stop early.
     */
    private UserStatus fetchUserStatus() {
        try {
            return PodioApi.user.getUserStatus().waitForResult(FETCH_TIMEOUT_SECONDS * 1000L);
        } catch (RequestException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both image callbacks report the message ready, so a failed image load still delivers it,
     * only without an avatar.
     */
    private void postAvatar(final String url, final NotificationMessage message, final Countable userStatus) {
        //  must be run on UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                PodioApplication.getDataStore().loadImage(url, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        message.setAvatar(bitmap);
                        PushNotificationManager manager = PushNotificationManager.getInstance();
                        manager.onMessageReady(message, userStatus);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        PushNotificationManager manager = PushNotificationManager.getInstance();
                        manager.onMessageReady(message, userStatus);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // noop
                    }
                });
            }
        });
    }

    /**
     * Returns null, so the caller stops, when the event is missing or lacks message text or a
     * creator name; otherwise writes both into the given message and returns that same object.
     */
    private NotificationMessage fillMessage(ConversationEvent conversation, NotificationMessage message) {
        if (conversation == null)
            return null;

        String alert = conversation.getMessageText();
        String username = conversation.getCreatedBy().getName();
        if (alert == null || username == null)
            return null;

        message.setAlert(alert);
        message.setUsername(username);
        return message;
    }

    /**
     * A null message is reported as failed for the given type with the unread count, and the null
     * return tells the caller to stop.
     */
    private NotificationCount buildStatus(int unreadCount, NotificationMessage message, NotificationType type) {
        NotificationCount status = new NotificationCount(unreadCount);

        if (message == null) {
            PushNotificationManager.getInstance().onMessageFailed(type, status);
            return null;
        }

        return status;
    }

    private void storeProfile(UserProfile profile) {
        if (profile == null)
            return;

        final AccountSession session = PodioApplication.getSession();

        session.setUserData("real_name", profile.getName());
        session.setUserData("avatar_url", profile.getImageUrl());
    }

    public void fetchConversation(NotificationMessage message) {
        UserStatus userStatus = fetchUserStatus();
        NotificationCount status = null;
        ConversationEvent conversation = null;

        if (userStatus != null) {
            status = buildStatus(userStatus.getUnreadNotificationsCount(),
                    message, NotificationType.CONVERSATION);
            storeProfile(userStatus.getProfile());
        }

        // Also reached when the user status request failed, in which case the manager is not
        // notified.
        if (status == null)
            return;

        // Conversation events are looked up by an int id; an id outside the int range gives -1.
        int conversationId = NotificationMessage.parseMessageId(message);
        try {
            conversation = PodioApi.conversation.getConversationEvent(conversationId)
                    .waitForResult(FETCH_TIMEOUT_SECONDS * 1000L);
        } catch (RequestException e) {
            e.printStackTrace();
            PushNotificationManager.getInstance().onMessageFailed(NotificationType.CONVERSATION, status);
            return;
        }

        final NotificationMessage fullMessage = fillMessage(conversation, message);
        if (fullMessage == null)
            return;

        // The size suffix is appended to the creator's image URL.
        String avatarUrl = conversation.getCreatedBy().getImageUrl() + "/medium";
        postAvatar(avatarUrl, fullMessage, status);
    }

    public void fetchNotification(NotificationMessage message) {
        UserStatus userStatus = fetchUserStatus();
        Countable status = null;
        NotificationData notification = null;

        if (userStatus != null) {
            status = buildStatus(userStatus.getUnreadNotificationsCount(),
                    message,
                    NotificationType.NOTIFICATION
            );
            storeProfile(userStatus.getProfile());
        }

        if (status == null)
            return;

        try {
            notification = PodioApi.notification.getNotification(message.getMessageId())
                    .waitForResult(FETCH_TIMEOUT_SECONDS * 1000L);
        } catch (RequestException e) {
            e.printStackTrace();
            PushNotificationManager.getInstance().onMessageFailed(NotificationType.NOTIFICATION, status);
            return;
        }

        if (notification == null) {
            return;
        }

        // Only the first entry of the returned notification list is used for the sender name and
        // text.
        Notifications.Notification notificationData = notification.getNotifications().get(0);
        message.setUsername(notificationData.getCreatedBy().getName());
        message.setAlert(notificationData.getText());

        Reference reference = notification.getNotificationContext()
                .getReference();

        // The context reference supplies the context id and the reference type, stored by enum
        // name.
        message.setContextId(reference.getId());
        message.setReferenceType(reference.getType().name());

        PushNotificationManager.getInstance().onMessageReady(message, status);
    }

    /**
     * Results come back as onMessageReady with the completed message, or onMessageFailed with the
     * type and unread count.
     */
    public interface FetchCallback {
        void onMessageReady(NotificationMessage message, Countable status);

        void onMessageFailed(NotificationType type, Countable status);
    }
}
