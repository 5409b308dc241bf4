/*
 * Declares three abstract notification builders, each taking a listener instead of returning a
 * value; two take a list of messages plus a CountDTO, and one takes a single message.
 */
package com.jalsalio.gcm.notifications;

import com.jalsalio.gson.dto.CountDTO;

import java.util.List;

public abstract class AbstractNotificationFactory {
	protected abstract void createConversationNotification(
			OnNotificationCreationListener listener,
			List<GcmMessage> messages, CountDTO uregCount,
			boolean shouldPlaySound);

	protected abstract void createDefaultNotification(
			OnNotificationCreationListener listener,
			List<GcmMessage> messages, CountDTO uregCount,
			boolean shouldPlaySound);

	protected abstract void createSimpleNotification(
			OnNotificationCreationListener listener, GcmMessage objectToDate,
			boolean shouldPlaySound);
}
