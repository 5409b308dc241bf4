/*
 * Builds the bold label shown next to a notification. Mentions, comments and the space-related
 * types get a fixed string resource. Batch types get a title chosen by the batch plugin type. All
 * other types get a name for the kind of object the context refers to. The chosen string is
 * wrapped in a bold tag and parsed as HTML.
 */
package com.jalsalio.mvvm.notifications;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.domain.Notifications.BatchContext;
import com.jalsalio.sdk.domain.Notifications.ItemContext;
import com.jalsalio.sdk.domain.Notifications.Notification.Type;

public class NotificationTextBuilder {

	public Spanned getNotificationText(Notifications.Context context, Type notificationType) {
		Resources res = PodioApplication.getAppContext().getResources();
		String description = null;
		// The notification type is checked first; the context's reference type is only consulted
		// when none of the listed types match.
		if (notificationType == Type.alert) {
			description = res.getString(R.string.mention);
		} else if (notificationType == Type.comment) {
			description = res.getString(R.string.comment);
		} else if (notificationType == Type.self_kicked_from_space
		        || notificationType == Type.space_invite || notificationType == Type.space_create
		        || notificationType == Type.role_change
		        || notificationType == Type.space_member_request) {
			description = res.getString(R.string.space);
		} else if (notificationType == Type.batch_process
		        || notificationType == Type.batch_complete) {
			// Batch types cast the context to BatchContext, so a context of any other class throws
			// ClassCastException.
			description = getBatchTitle((BatchContext) context);
		} else {
			description = getReferenceName(context, res);
		}

		return Html.fromHtml("<b>" + description + "</b>");
	}

	// INTERNALS
	private String getBatchTitle(BatchContext context) {
		// Resources are fetched from the application context on each call, so the builder keeps no
		// state and can be created for each notification.
		Resources res = PodioApplication.getAppContext().getResources();
		switch (context.getBatch().getPluginType()) {
		case app_export:
			return res.getString(R.string.app_export);
		case app_import:
			return res.getString(R.string.app_import);

		default:
			// A plugin type other than export or import yields null.
			return null;
		}
	}

	private String getReferenceName(Notifications.Context context, Resources res) {
		switch (context.getReference().getType()) {
		case action:
			return res.getString(R.string.action);
		case app:
			return res.getString(R.string.app);
		case file:
			return res.getString(R.string.file);
		case space:
			return res.getString(R.string.space);
		case task:
			return res.getString(R.string.task);
		case item:
			// For item references the label is the item name configured on the item's app rather
			// than a fixed string, and the context must be an ItemContext.
			return ((ItemContext) context).getItem().getApplication().getConfiguration()
			        .getItemName();
		case status:
			return res.getString(R.string.status);
		default:
			// A reference type without a case yields null.
			return null;
		}
	}
}
