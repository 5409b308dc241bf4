/*
 * Builds Android notifications from lists of GcmMessage and passes each finished Notification to
 * an OnNotificationCreationListener. Each public entry point first calls setup() to make a fresh
 * builder and inbox style, then helper methods fill in that shared builder, and notifyListener
 * builds it. The grouped paths remove the list's first message as the latest one and treat the
 * rest as older messages, so a group holds 1 + the remaining list size. One message gets a
 * big-text layout, several get an inbox layout. Click intents carry push-payload extras that
 * getPushPayload later reads back from the opening intent.
 */
package com.jalsalio.gcm.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jalsalio.R;
import com.jalsalio.activity.Conversation;
import com.jalsalio.activity.NotificationGroup;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.CountDTO;
import com.jalsalio.utils.AppFeature;

import java.util.List;

public class PodioNotificationFactory extends AbstractNotificationFactory {

	/**
	 * Refreshed by every setup() from the application setting; a sound is attached only when this
	 * and the caller's flag are both true.
	 */
	private boolean isSoundEnabled = false;
	
	private Context context;
	/**
	 * Replaced by setup() at the start of each create method; every helper writes into these two
	 * fields, so they must not be called before setup().
	 */
	private NotificationCompat.InboxStyle inboxStyle;
	private NotificationCompat.Builder builder;

	/**
	 * Reads back the extras written by setPushPayload. Returns null when the feature is off, the
	 * intent has no extras, the type is absent, or the id is absent (getLong then yields -1).
	 * Example: extras holding only a type make pushPayloadId -1, so the result is null.
	 */
	public static PushPayload getPushPayload(Intent intent) {
		PushPayload pushPayload = null;
		if (AppFeature.TRACK_OPENED_PUSH_NOTIFICATIONS.isEnabled()) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String pushPayloadType = extras.getString("push_payload_type", null);
				long pushPayloadId = extras.getLong("push_payload_id", -1);
				boolean validPushPayload =
						pushPayloadType != null && pushPayloadId != -1;
				if (validPushPayload) {
					pushPayload = new PushPayload(pushPayloadType, pushPayloadId);
				}
			}
		}
		return pushPayload;
	}
	
	public PodioNotificationFactory(Context context) {
		this.context = context;
	}

	@Override
	protected void createConversationNotification(OnNotificationCreationListener listener, List<GcmMessage> existingGcmMessages, CountDTO countDto, boolean shouldPlaySound) {
		// remove(0) changes the caller's list and throws on an empty list; afterwards the list
		// holds only the older messages.
		GcmMessage latestMessage = existingGcmMessages.remove(0);
		String contentTitle = context.getResources().getString(R.string.new_messages);
		
		setup();
		setDefaultBuilderFields(latestMessage, existingGcmMessages, R.drawable.statusbar_message, R.drawable.notification_drawer_message, countDto);
		// Each of these styles applies only at one group size (1 or more than 1), so the two calls
		// never overwrite each other's style.
		setSinglelineBigStyle(latestMessage, existingGcmMessages, contentTitle);
		// Must run after setDefaultBuilderFields so the sender avatar replaces the generic drawer
		// icon set there.
		setConversationAvatar(latestMessage, existingGcmMessages);
		setMultiLineBigStyle(latestMessage, existingGcmMessages, contentTitle);
		setNotificationSound(R.raw.conversation_push, shouldPlaySound);
		createConversationNotificationClickBehaviour(latestMessage, existingGcmMessages);
		
		// The type's ID becomes the notification id, so a later notification of the same type
		// replaces this one.
		notifyListener(listener, latestMessage.getType());
	}
	
	private void createConversationNotificationClickBehaviour(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages) {
		int totalGroupcount = getTotalNotificationsInGroup(existingGcmMessages);
		
		Intent clickIntent = null;
		
		// Fired when the user dismisses the notification. Request code 0 with FLAG_CANCEL_CURRENT
		// replaces any earlier PendingIntent with the same action.
		PendingIntent clearAllIntent = PendingIntent.getService(context, 0, PushNotificationCleanerIntentBuilder.buildClearConversationsGroupIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setDeleteIntent(clearAllIntent);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// A single message, or messages that all share one context, open that conversation
		// directly, with its parent stack so Back goes up. Otherwise the inbox opens. Example:
		// context ids A, A, B open the inbox.
		if (totalGroupcount == 1 || isNotificationsFromSameContext(latestMessage, existingGcmMessages)) {
			clickIntent = ActivityIntentBuilder.buildConversationIntent(latestMessage.getContextId(), false);
			stackBuilder.addParentStack(Conversation.class);
		} else if (totalGroupcount >= 2) {
			clickIntent = ActivityIntentBuilder.buildConversationInboxIntent();
		}

		// Adds the extras that getPushPayload checks when the opened screen starts.
		clickIntent = setPushPayload(clickIntent, latestMessage.getRawType(), latestMessage.getPodioNotificationId());
		stackBuilder.addNextIntent(clickIntent);
		builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	@Override
	protected void createDefaultNotification(OnNotificationCreationListener listener, List<GcmMessage> existingGcmMessages, CountDTO countDto, boolean shouldPlaySound) {
		String contentTitle = context.getResources().getString(R.string.new_notifications);
		// Same removal as the conversation path: the list must be non-empty and loses its first
		// element.
		GcmMessage latestMessage = existingGcmMessages.remove(0);

		setup();
		setDefaultBuilderFields(latestMessage, existingGcmMessages, R.drawable.statusbar_notification, R.drawable.notification_drawer_notification, countDto);
		setSinglelineBigStyle(latestMessage, existingGcmMessages, contentTitle);
		setMultiLineBigStyle(latestMessage, existingGcmMessages, contentTitle);
		setNotificationSound(R.raw.notification, shouldPlaySound);
		createDefaultNotificationClickBehaviour(latestMessage, existingGcmMessages);
		
		notifyListener(listener, latestMessage.getType());
	}

	@Override
	protected void createSimpleNotification(OnNotificationCreationListener listener, GcmMessage message, boolean shouldPlaySound) {
		// Shows a one-off message with a fixed title. It uses no grouping, no click intent and no
		// delete intent.
		setup();
		builder.setContentText(formatSingleLine(message.getContentText()));
		builder.setTicker(message.getContentText());
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_drawer_notification));
		builder.setSmallIcon(R.drawable.statusbar_notification);
		builder.setContentTitle(context.getString(R.string.push_notification_test));
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(formatSingleLine(message.getContentText())));
		setNotificationSound(R.raw.notification, shouldPlaySound);
	
		notifyListener(listener, message.getType());
	}
			
	private void createDefaultNotificationClickBehaviour(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages) {
		int totalGroupcount = getTotalNotificationsInGroup(existingGcmMessages);
		
		Intent clickIntent = null;

		PendingIntent clearAllIntent = PendingIntent.getService(context, 0, PushNotificationCleanerIntentBuilder.buildClearDefaultGroupIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setDeleteIntent(clearAllIntent);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		if (totalGroupcount == 1 || isNotificationsFromSameContext(latestMessage, existingGcmMessages)) {
			clickIntent = ActivityIntentBuilder.buildNotificationGroupIntent(latestMessage.getPodioNotificationIdString());
			stackBuilder.addParentStack(NotificationGroup.class);
		} else if (totalGroupcount >= 2) {
			clickIntent = ActivityIntentBuilder.buildNotificationInboxIntent();
		}

		clickIntent = setPushPayload(clickIntent, latestMessage.getRawType(), latestMessage.getPodioNotificationId());
		stackBuilder.addNextIntent(clickIntent);
		builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT));
	}
	
	/**
	 * Shows the user name in the hint colour, then a space, then the text in the text_888 colour.
	 * Example: "Ann" and "Hi" give "Ann Hi".
	 */
	private CharSequence formatGroupLine(String invokingUserName, String singleLine) {
		Spannable line1 = new SpannableString(invokingUserName);
		Spannable line2 = formatSingleLine(singleLine);

		// The span covers the whole name; an empty name gives a zero-length span.
		line1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.hint)), 0, invokingUserName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return TextUtils.concat(line1, " ", line2);
	}

	private Spannable formatSingleLine(String singleLine) {
		Spannable singleLineSpannable = new SpannableString(singleLine);
		singleLineSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_888)), 0, singleLine.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return singleLineSpannable;
	}

	/**
	 * True when every older message has the same invoking user name, and also true for an empty
	 * list. TextUtils.equals treats two nulls as equal.
	 */
	private boolean fromSameInvokingUser(GcmMessage gcmMessage, List<GcmMessage> existingGcmMessages) {
		for (GcmMessage aMessage : existingGcmMessages) {
			if (!TextUtils.equals(gcmMessage.getInvokingUserName(), aMessage.getInvokingUserName())) {
				return false;
			}
		}
		return true;
	}
	
	private int getTotalNotificationsInGroup(List<GcmMessage> messages) {
		// The 1 counts the latest message, which the caller already removed from the list.
		return 1 + messages.size();
	}
	
	/**
	 * Like fromSameInvokingUser, but compares context ids; an empty list gives true.
	 */
	private boolean isNotificationsFromSameContext(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages) {
		String contextId =latestMessage.getContextId();
		
		for (GcmMessage aMessage : existingGcmMessages) {
			if(!TextUtils.equals(contextId, aMessage.getContextId())){
				return false;
			}
		}
		return true;
	}
	
	private void notifyListener(OnNotificationCreationListener listener, SupportedPodioPushNotifications type) {
		// IDs are 1 for CONVERSATION, -1 for DEFAULT and 0 for the test type.
		listener.onNotificationCreated(builder.build(), type.getID());
	}
	
	private void setClearAllAction(int titleID, SupportedPodioPushNotifications type) {
		// Uses a different action from the delete intents, so this PendingIntent stays distinct
		// from them even with the same request code.
		PendingIntent deleteIntent = PendingIntent.getService(context, 0, PushNotificationCleanerIntentBuilder.buildClearGroupAndMarkAsReadIntent(type), PendingIntent.FLAG_CANCEL_CURRENT);
		builder.addAction(R.drawable.abc_ic_cab_done_holo_dark, context.getString(titleID), deleteIntent);
	}
	
	/**
	 * Based on the newly created gcmMessage and its projected peers, 
	 * sets the content text to either the gcmMessages content text or 
	 * a combination of all invoking users.
	 */
	private void setContentText(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages) {
		// Lists the senders after the R.string.from text, latest first, skipping names already in
		// the line. Example: Ann (latest), Bob, Ann gives the from text followed by "Ann, Bob".
		if (getTotalNotificationsInGroup(existingGcmMessages) > 1) {
			String defaultSingleLine = context.getString(R.string.from) + " " + latestMessage.getInvokingUserName();

			for (GcmMessage aMessage : existingGcmMessages) {
				if(!defaultSingleLine.contains(aMessage.getInvokingUserName())){
					defaultSingleLine += ", " + aMessage.getInvokingUserName();
				}
			}
			builder.setContentText(defaultSingleLine);
		} else {
			builder.setContentText(formatSingleLine(latestMessage.getContentText()));
		}
	}

	private void setConversationAvatar(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages) {
		boolean bitmapIsPresent = latestMessage.getInvokingUserAvatarBitmap() != null;
		boolean APIlevelIsHighEnough = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		// Shows an avatar only when every message in the group comes from one sender.
		boolean conversationIsFromOneSender = getTotalNotificationsInGroup(existingGcmMessages) == 1 || fromSameInvokingUser(latestMessage, existingGcmMessages);
		
		if (APIlevelIsHighEnough && bitmapIsPresent && conversationIsFromOneSender) {
			Resources resources = context.getResources();

			// Scales to the system large-icon size without filtering.
			int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);

			Bitmap bitmap = latestMessage.getInvokingUserAvatarBitmap();
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			builder.setLargeIcon(bitmap);
		}
	}

	private void setDefaultBuilderFields(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages, int smallIconDrawable, int largeIconDrawable, CountDTO countDTO) {
			setContentText(latestMessage, existingGcmMessages);
			builder.setTicker(latestMessage.getContentText());
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconDrawable));
			builder.setSmallIcon(smallIconDrawable);
			// countDTO must be non-null here, or getCount() throws.
			builder.setNumber(countDTO.getCount());
	}
	
	private void setMultiLineBigStyle(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages, String contentTitle) {
		int totalGcmMessages = getTotalNotificationsInGroup(existingGcmMessages);
		if (totalGcmMessages > 1) {
			// Example: three messages give the title "3 " followed by the content title.
			inboxStyle.setBigContentTitle(totalGcmMessages + " " + contentTitle);
			setClearAllAction(R.string.mark_all_as_read, latestMessage.getType());
			builder.setStyle(inboxStyle);
		}
		
		// Inbox lines come latest first, then in the list's order.
		if (totalGcmMessages >= 2) {
			setNameAndContentText(latestMessage);
			for (GcmMessage gcmObject : existingGcmMessages) {
				setNameAndContentText(gcmObject);
			}
		}
	}
		
	private void setNameAndContentText(GcmMessage message) {
		inboxStyle.addLine(formatGroupLine(message.getInvokingUserName(), message.getContentText()));
	}
	
	private void setNotificationSound(int soundFileId, boolean shouldPlaySound) {
		if(isSoundEnabled && shouldPlaySound){
			String SOUND_PACKAGE = "android.resource://";
			// Builds a resource URI from the numeric raw id under the com.jalsalio package.
			Uri notificationSoundUri = Uri.parse(SOUND_PACKAGE + "com.jalsalio/" + soundFileId);
			builder.setSound(notificationSoundUri);
		}
	}

	/**
	 * Changes the given intent in place and returns it; a null intent would throw here.
	 */
	private Intent setPushPayload(Intent intent, String pushPayloadType, long pushPayloadId) {
		intent.putExtra("push_payload_type", pushPayloadType);
		intent.putExtra("push_payload_id", pushPayloadId);
		return intent;
	}
	
	private void setSinglelineBigStyle(GcmMessage latestMessage, List<GcmMessage> existingGcmMessages, String contentTitle) {
		int totalGcmMessages = getTotalNotificationsInGroup(existingGcmMessages);			
		// A single message shows its sender as the title and a "mark as read" action.
		if (totalGcmMessages == 1) {
			builder.setContentTitle(latestMessage.getInvokingUserName());
			setClearAllAction(R.string.mark_as_read, latestMessage.getType());
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(formatSingleLine(latestMessage.getContentText())));
		}
		
		if (totalGcmMessages > 1) {
			// A group shows its count as the title, for example "2 " followed by the content
			// title.
			builder.setContentTitle(totalGcmMessages + " " + contentTitle);
		}
	}
	
	private void setup() {
		// A new builder and inbox style each time keep lines and actions from piling up across
		// notifications.
		inboxStyle = new NotificationCompat.InboxStyle();
		builder = new NotificationCompat.Builder(context);
		
		isSoundEnabled = ((PodioApplication) PodioApplication.getApplication()).isNotificationSoundEnabled();
	}
}
