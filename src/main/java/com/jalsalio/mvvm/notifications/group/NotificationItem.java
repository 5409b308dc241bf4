/*
 * Turns one notification and its group context into what a list row needs: author avatar, relative
 * time, text, comment body, bold description and two intents. The destination intent opens the
 * notification's target, and the reference intent opens the referenced object in the stream; both
 * are built once in the constructor. Errors raised while building the destination pick a fallback:
 * the app for filtered items, no intent for spaces, and the item view when an app id is needed.
 */
package com.jalsalio.mvvm.notifications.group;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.builders.FilteredItemsExtrasException;
import com.jalsalio.activity.builders.ItemAppIdException;
import com.jalsalio.activity.builders.SpaceExtrasException;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.notifications.NotificationTextBuilder;
import com.jalsalio.mvvm.utils.AvatarHelper;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.AppInfo.Configuration;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.domain.Notifications.AppContext;
import com.jalsalio.sdk.domain.Notifications.CommentNotification;
import com.jalsalio.sdk.domain.Notifications.GrantNotification;
import com.jalsalio.sdk.domain.Notifications.ItemContext;
import com.jalsalio.sdk.domain.Notifications.Notification;
import com.jalsalio.sdk.domain.Notifications.Notification.Type;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.widget.AvatarViews;

public class NotificationItem {
	private AvatarHelper author;
	private Intent destinationIntent;
	private Intent referenceIntent;
	private Spanned description;
	private String createdAt;
	private String text;
	private String comment;

	public NotificationItem(Notifications.Context context, Notification notification) {

		author = new AvatarHelper(notification.getCreatedBy());
		createdAt = DateHelper.getRelativeTime(notification.getCreatedString());
		text = notification.getText();
		comment = extractComment(notification);
		// The description has to be set before the destination intent, because the app id fallback
		// compares it with the comment label.
		description = new NotificationTextBuilder().getNotificationText(context,
		        notification.getType());
		// This call also sets referenceIntent as a side effect.
		destinationIntent = createDestinationIntent(context, notification);

	}

	private Intent createDestinationIntent(Notifications.Context context,
	        Notification notification) {

		ObjectType referenceType = context.getReference().getType();
		long referenceId = context.getReference().getId();
		referenceIntent = ActivityIntents.streamObjectIntent(referenceType, referenceId);
		try {
			// Only grant_create uses the grant intent, which casts the context to ItemContext to
			// get the app id; every other type uses the generic reference intent.
			return notification.getType() == Type.grant_create ? createGrantIntent(notification,
			        context, referenceId) : ActivityIntents.referenceIntent(referenceType,
			        referenceId);
		} catch (FilteredItemsExtrasException filterException) {
			// This fallback casts the context to AppContext.
			return createAppIntent(context);
		} catch (SpaceExtrasException spaceException) {
			return null;
		} catch (ItemAppIdException appIdException) {
			long appId = ((ItemContext) context).getItem().getApplication().getAppId();
			// The case is chosen by comparing label text, ignoring case. A comment notification's
			// description is the comment string, so it opens the item scrolled with the flag set
			// to true; any other type opens the plain item view.
			if (getDescription().toString().equalsIgnoreCase(
			        PodioApplication.getAppContext().getResources()
			                .getString(R.string.comment))) {
				return ActivityIntents.itemViewScrollIntent(appId, referenceId, true);
			} else {
				return ActivityIntents.viewItemIntent(appId, referenceId);
			}
		}

	}

	private Intent createGrantIntent(Notification notification, Notifications.Context context,
	        long referenceId) throws FilteredItemsExtrasException, SpaceExtrasException {
		return ActivityIntents.notificationGrantIntent((GrantNotification) notification,
		        ((ItemContext) context).getItem().getApplication().getAppId(), referenceId);
	}

	private Intent createAppIntent(Notifications.Context context) {
		AppInfo info = ((AppContext) context).getApp();
		Configuration configuration = info.getConfiguration();
		return ActivityIntents.appIntentLong(info.getAppId(), configuration.getIconId(),
		        configuration.getName(), false);
	}

	private String extractComment(Notification notification) {
		if (notification.getType() == Type.comment) {
			// A comment type is cast to CommentNotification to read the comment body; other types
			// give null, which hides the comment view in the row.
			return ((CommentNotification) notification).getComment().getValue();
		}
		return null;
	}

	public String getComment2() {
		return comment;
	}

	public Intent getReferenceIntent() {
		return referenceIntent;
	}

	public String getText() {
		return text;
	}

	public Spanned getDescription() {
		return description;
	}

	public Intent getDestinationIntent() {
		return destinationIntent;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void bindAvatar(AvatarViews avatar) {
		author.bindAvatar(avatar);
	}

	public void bindAuthorClick(final Context context, final ImageView avatarImg) {
		// The listener is cleared explicitly because rows are recycled; without this, a reused
		// avatar would keep the previous author's click.
		if (!author.isAvatarSupported()) {
			avatarImg.setOnClickListener(null);
		} else {
			avatarImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The author's intent is built when the avatar is tapped, not when the row is
					// bound.
					context.startActivity(author.createIntent());
				}
			});
		}
	}
}
