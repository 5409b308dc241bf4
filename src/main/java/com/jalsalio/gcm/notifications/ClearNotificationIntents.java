/*
 * Builds explicit intents addressed to the PushNotificationCleaner component, one for each
 * clearing action. Each is created from the application context, so no activity is needed to make
 * one. The notification builder wraps these intents in PendingIntents for a notification's
 * dismissal and its mark-as-read buttons. For the three plain intents, the action string is the
 * only thing that tells them apart.
 */
package com.jalsalio.gcm.notifications;

import android.content.Intent;

import com.jalsalio.application.PodioApplication;

/*
 * Intents that ask PushNotificationCleaner to clear push notifications.
 */
public class ClearNotificationIntents {
    public static final String ACTION_CLEAR_DEFAULT = "com.jalsalio.intent.action.CLEAR_DEFAULT_NOTIFICATION";
    public static final String ACTION_CLEAR_CONVERSATION = "com.jalsalio.intent.action.CLEAR_CONVERSATION_NOTIFICATION";
    public static final String ACTION_CLEAR_ALL_GROUPS = "com.jalsalio.intent.action.CLEAR_ALL_GROUPS";
    public static final String ACTION_CLEAR_AND_MARK_ALL_READ = "com.jalsalio.intent.action.CLEAR_AND_MARK_ALL_IN_GROUP_AS_READ";
    public static final String EXTRA_NOTIFICATION_TYPE = "com.jalsalio.intent.extra.NOTIFICATION_TYPE";

    public static Intent allGroupsIntent() {
        Intent intent = new Intent(PodioApplication.getAppContext(),
                PushNotificationCleaner.class);

        intent.setAction(ACTION_CLEAR_ALL_GROUPS);
        return intent;
    }

    public static Intent conversationIntent() {
        Intent intent = new Intent(PodioApplication.getAppContext(),
                PushNotificationCleaner.class);

        intent.setAction(ACTION_CLEAR_CONVERSATION);
        return intent;
    }

    public static Intent defaultIntent() {
        Intent intent = new Intent(PodioApplication.getAppContext(),
                PushNotificationCleaner.class);

        intent.setAction(ACTION_CLEAR_DEFAULT);
        return intent;
    }

    public static Intent markGroupReadIntent(NotificationType type) {
        Intent intent = new Intent(PodioApplication.getAppContext(),
                PushNotificationCleaner.class);

        intent.setAction(ACTION_CLEAR_AND_MARK_ALL_READ);
        // Stores the numeric type value rather than the enum, so a receiver can map it back with
        // NotificationType.fromValue; for CONVERSATION the extra is 1.
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, type.getValue());
        return intent;
    }
}
