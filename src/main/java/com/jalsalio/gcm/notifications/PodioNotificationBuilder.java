/*
 * Turns a batch of pending messages into one Android statusbar notification and posts it through
 * PushNotificationManager. Each entry point first calls initBuilder to replace the shared builder
 * and inbox style. The set and add helpers then fill that builder in a fixed order, and
 * postNotification posts it under the type's value as id. Because the first message is taken out
 * of the batch, others holds only the rest and countMessages adds one back. Tap and dismiss
 * PendingIntents either open content or ask the cleaner to clear the batch.
 */
package com.jalsalio.gcm.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.config.PendingIntentFactory;

import com.jalsalio.R;
import com.jalsalio.activity.Conversation;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.Countable;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.PushNotification;

import java.util.Map;

public class PodioNotificationBuilder extends NotificationHandler {

    /**
     * Recreated by initBuilder on every build, so no setting carries over from one notification to
     * the next.
     */
    private NotificationCompat.Builder builder;
    private NotificationCompat.InboxStyle inboxStyle;
    /**
     * Read from the application settings in initBuilder; it picks the channel and decides whether
     * setSound attaches a sound.
     */
    private boolean soundEnabled = false;

    private Context context;

    public PodioNotificationBuilder(Context context) {
        this.context = context;
    }

    private void setConversationContentIntent(NotificationMessage message, NotificationBatch others) {
        int messageCount = countMessages(others);

        // The default delete intent also uses request code 0, but the two stay separate
        // PendingIntents because their actions differ.
        PendingIntent deleteIntent = PendingIntentFactory.servicePendingIntent(
                context, 0, ClearNotificationIntents.conversationIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setDeleteIntent(deleteIntent);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder
                .create(context);

        Intent mainIntent = null;

        /*
         * on single message or messages from the same item/space we send the
         * user to the item directly
         */

        if (messageCount == 1 || allSameId(message, others)) {
            mainIntent = ActivityIntents.dashboardItemIntent(message.getContextId(), false);

            // Adds the Conversation activity's declared parents beneath the item screen, so Back
            // from the item walks up that stack.
            taskStackBuilder.addParentStack(Conversation.class);
        }

        /* on multiple unrelated messages we forward to the dashboard */

        else if (messageCount >= 2) {
            mainIntent = ActivityIntents.dashboardIntent();
        }

        // withPayload writes into mainIntent itself, so the payload extras land on the very intent
        // added to the stack; extractPayload reads them back later.
        Intent contentIntent = withPayload(mainIntent, message.getRawType(),
                message.getMessageId());

        taskStackBuilder.addNextIntent(contentIntent);

        // FLAG_CANCEL_CURRENT drops the PendingIntent from the previous build so the new extras
        // take effect, and FLAG_IMMUTABLE stops other apps from filling in or changing its intent.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);
    }

    private void setNotificationContentIntent(NotificationMessage firstMessage, NotificationBatch others) {
        int messageCount = countMessages(others);
        /*
         * dismissing the statusbar notification asks PushNotificationCleaner
         * to clear the pending notifications
         */
        PendingIntent deleteIntent = PendingIntentFactory.servicePendingIntent(context, 0, ClearNotificationIntents.defaultIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setDeleteIntent(deleteIntent);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        Intent mainIntent = null;
        /*
         * on single message or messages from the same item/space we send the
         * user to the item directly
         */
        if (messageCount == 1 || allSameId(firstMessage, others)) {
            mainIntent = ActivityIntents.groupIntent(firstMessage.getContextId(),
                    ObjectType.getType(firstMessage.getReferenceType()), false);
        }
        /* on multiple unrelated messages we forward to the inbox */
        else if (messageCount >= 2) {
            mainIntent = ActivityIntents.notificationInboxIntent();
        }

        Intent contentIntent = withPayload(mainIntent, firstMessage.getRawType(),
                firstMessage.getMessageId());
        taskStackBuilder.addNextIntent(contentIntent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelID) {
        PushNotificationManager notificationManager = PushNotificationManager.getInstance();
        // An existing channel is returned untouched, so a channel's sound and importance are fixed
        // by whichever build created it first.
        NotificationChannel channel = notificationManager.getNotificationManager().getNotificationChannel(
                channelID);

        if (channel != null) {
            return;
        }

        // create the channel
        channel = new NotificationChannel(channelID, "Podio Notification", NotificationManager.IMPORTANCE_HIGH);
        if (!soundEnabled) {
            channel.setSound(null, null);
        }
        notificationManager.getNotificationManager().createNotificationChannel(
                channel);
    }

    private CharSequence buildStyledLine(String titlePrefix, String message) {
        // Returns the prefix tinted with the hint color, then a space, then the message in the
        // default text color; inbox lines pass the sender name as the prefix.
        Spannable notificationTitle = new SpannableString(titlePrefix);

        Spannable colorizedMessage = coloredText(message);

        notificationTitle.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.hint)), 0, titlePrefix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(notificationTitle, " ", colorizedMessage);
    }

    private Spannable coloredText(String message) {
        Spannable colorizedMessage = new SpannableString(message);

        colorizedMessage.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.text_default)), 0, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colorizedMessage;
    }

    private boolean allMessagesFrom(NotificationMessage firstMessage, NotificationBatch others) {
        return others.allFrom(firstMessage.getUsername());
    }

    public static PushNotification extractPayload(Intent intent) {
        // Static, so it needs no builder instance. It returns null unless both withPayload extras
        // are present, with -1 marking a missing id, so a real id of -1 also yields null.
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        String payloadType = extras.getString(
                "push_payload_type", null);
        long payloadId = extras.getLong("push_payload_id", -1);
        return payloadType == null || payloadId == -1 ? null : new PushNotification(payloadType,
                payloadId);
    }

    /*
     * convenience and code duplicate related methods
     */

    private int countMessages(NotificationBatch others) {
        // The batch no longer holds the first message, so one is added back: a batch of three
        // leaves others with two, and this returns 3.
        return others.size() + 1;
    }

    private boolean allSameId(NotificationMessage firstMessage, NotificationBatch others) {
        // An empty others yields true, so a single message also counts as all having the same id.
        return others.allHaveId(firstMessage.getContextId());
    }

    private void postNotification(NotificationType notificationEvent) {
        // Using the type value as id gives each type one statusbar entry, which each rebuild
        // replaces; conversations post under id 1.
        PushNotificationManager.getInstance().notify(builder.build(), notificationEvent.getValue());
    }

    private void addAction(int actionTitle, NotificationType notificationType) {
        // Using the type value as request code keeps a separate PendingIntent per type, and
        // FLAG_CANCEL_CURRENT replaces the one from an earlier build.
        PendingIntent pendingIntent = PendingIntentFactory.servicePendingIntent(context, notificationType.getValue(),
                ClearNotificationIntents.markGroupReadIntent(notificationType), PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.new_progress_podio_logo,
                context.getString(actionTitle), pendingIntent);
    }

    private void setContentText(NotificationMessage firstMessage, NotificationBatch others) {
        // Several messages show the sender list from buildContentText, while a single message
        // shows its own alert text.
        if (countMessages(others) > 1) {
            builder.setContentText(others.buildContentText(context, firstMessage));
        } else {
            builder.setContentText(coloredText(firstMessage.getAlert()));
        }
    }

    private void setAvatar(NotificationMessage firstMessage, NotificationBatch others) {
        boolean hasAvatar = firstMessage.getAvatar() != null;

        // A single message, or a batch whose other messages all have the first sender, counts as
        // one sender; a mixed batch keeps the large icon that setBaseFields set earlier.
        boolean singleSender = countMessages(others) == 1 || allMessagesFrom(firstMessage, others);

        if (hasAvatar && singleSender) {
            Resources res = context.getResources();
            int height = (int) res
                    .getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res
                    .getDimension(android.R.dimen.notification_large_icon_width);
            // Scaled to the system large-icon size without filtering. This must run after
            // setBaseFields so that this icon replaces the resource icon.
            Bitmap avatarToSet = Bitmap.createScaledBitmap(firstMessage.getAvatar(), width, height,
                    false);


            builder.setLargeIcon(avatarToSet);
        }
    }

    private void setBaseFields(NotificationMessage firstMessage, NotificationBatch others, int smallIcon, int largeIcon, Countable countable) {
        setContentText(firstMessage, others);
        builder.setTicker(firstMessage.getAlert());

        // This resource icon is only the default; setAvatar, called later by onEventAdded, may
        // replace it.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        builder.setSmallIcon(smallIcon);

        // countable must not be null here, since getCount is called on it unconditionally.
        int badgeCount = countable.getCount();

        builder.setNumber(badgeCount);
    }

    private void addLines(NotificationMessage firstMessage, NotificationBatch others, String title) {
        int messageCount = countMessages(others);

        // with several messages, show them inbox style with an action to mark the whole group as read
        if (messageCount > 1) {
            // For a batch of three, this sets "3 " followed by the title.
            inboxStyle.setBigContentTitle(messageCount + " " + title);
            // The mark-all action and InboxStyle pair with the single-message branch of setTitle,
            // which adds a mark-as-read action and BigTextStyle instead; the two branches never
            // both run.
            addAction(R.string.mark_all_as_read, firstMessage.getType());
            builder.setStyle(inboxStyle);
        }

        // Each inbox line is one sender with one alert, taken from buildLineMap, so a repeated
        // sender shows only once.
        if (messageCount >= 2) {
            Map<String, String> lines = others.buildLineMap(firstMessage);

            for (Map.Entry<String, String> pair : lines.entrySet()) {
                addLine(pair.getKey(), pair.getValue());
            }
        }
    }

    private void addLine(String prefixTitle, String message) {
        inboxStyle.addLine(buildStyledLine(prefixTitle, message));
    }

    private void setSound(int soundFile, boolean hasChangingNotificationContent) {
        if (soundEnabled && hasChangingNotificationContent) {
            // The URI names the raw resource by its numeric id within the package. When sound is
            // off or the content has not changed, nothing is set and the notification stays
            // silent.
            Uri path = Uri.parse("android.resource://com.jalsalio/" + soundFile);
            builder.setSound(path);
        }
    }

    //keep the passed intent up to date with push notification payload information
    private Intent withPayload(final Intent mainIntent, final String messageType, final long messageId) {
        // No copy is made: the caller's intent is changed and returned, so mainIntent must not be
        // null.
        Intent pushPayloadIntent = mainIntent;
        pushPayloadIntent.putExtra("push_payload_type", messageType);
        pushPayloadIntent.putExtra("push_payload_id", messageId);
        return pushPayloadIntent;
    }

    private void setTitle(NotificationMessage firstMessage, NotificationBatch others, String title) {
        int messageCount = countMessages(others);
        //when only one notification exist update its header to the first message
        if (messageCount == 1) {
            // A single message shows its sender as the title, its full alert in BigTextStyle, and
            // a mark-as-read action for its type.
            builder.setContentTitle(firstMessage.getUsername());
            addAction(R.string.mark_as_read, firstMessage.getType());
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(coloredText(firstMessage.getAlert())));
        }

        if (messageCount > 1) {
            builder.setContentTitle(messageCount + " " + title);
        }
    }

    private void initBuilder() {
        // A fresh InboxStyle on every build keeps lines from earlier builds out of this one.
        inboxStyle = new NotificationCompat.InboxStyle();
        soundEnabled = ((PodioApplication) PodioApplication
                .getApplicationInstance()).isNotificationSoundEnabled();
        // From Android O the channel's sound plays instead of the builder's, so with the sound
        // turned off the notification goes to a silent channel.
        String podioChannelID = soundEnabled ? "Podio-Notification" : "Podio-Notification-Silent";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(podioChannelID);
        }
        // setOnlyAlertOnce stops a re-post under the same id from alerting again while the
        // notification is still shown.
        builder = new NotificationCompat.Builder(context, podioChannelID)
                .setOnlyAlertOnce(true)
                .setChannelId(podioChannelID);

        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
    }

    /**
     * Builds and posts the statusbar notification for a batch of conversation messages.
     *
     * @param others                         the batch; its first message is taken out and shown first
     * @param badgeCount                     the count shown as notification number
     * @param hasChangingNotificationContent true if the notification sound may be played
     */
    @Override
    protected void onEventAdded(NotificationBatch others, Countable badgeCount, boolean hasChangingNotificationContent) {
        // Takes the first message out of the batch, so every helper below sees only the remaining
        // messages in others and is given firstMessage separately.
        NotificationMessage firstMessage = others.removeAt(0);
        String title = context.getResources().getString(R.string.new_messages);

        // This must run before any helper, because they all write to the builder it creates.
        initBuilder();
        setBaseFields(firstMessage, others, R.drawable.small_notification_icon, R.drawable.chat_notification, badgeCount);
        setTitle(firstMessage, others, title);
        // Runs after setBaseFields, so a single sender's avatar can replace the chat large icon.
        setAvatar(firstMessage, others);
        addLines(firstMessage, others, title);
        setSound(R.raw.conversation_push, hasChangingNotificationContent);
        setConversationContentIntent(firstMessage, others);
        postNotification(firstMessage.getType());
    }

    @Override
    protected void onEventUpdated(final NotificationBatch others, final Countable badgeCount,
                                  boolean hasChangingNotificationContent) {
        String title = context.getResources().getString(R.string.new_notifications);

        NotificationMessage firstMessage = others.removeAt(0);

        initBuilder();
        // Unlike onEventAdded, no avatar is set here, so the transparent large icon stays.
        setBaseFields(firstMessage, others, R.drawable.small_notification_icon, R.drawable.transparent_icon, badgeCount);
        setTitle(firstMessage, others, title);
        addLines(firstMessage, others, title);
        setSound(R.raw.notification, hasChangingNotificationContent);
        setNotificationContentIntent(firstMessage, others);
        postNotification(firstMessage.getType());
    }

    //for test push-messages
    @Override
    protected void onMessageHandled(NotificationMessage singleMessage,
                                    boolean hasChangingSoundNotificationContent) {
        // Test pushes skip batching: one message is shown directly, with no actions and no content
        // or delete intent.
        initBuilder();
        builder.setContentText(coloredText(singleMessage.getAlert()));
        builder.setTicker(singleMessage.getAlert());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent_icon));
        builder.setSmallIcon(R.drawable.new_progress_podio_logo);
        builder.setContentTitle(
                context.getString(R.string.push_notification_test));

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(coloredText(singleMessage.getAlert())));

        setSound(R.raw.notification, hasChangingSoundNotificationContent);

        postNotification(singleMessage.getType());
    }

}
