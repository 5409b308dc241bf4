/*
 * Callbacks for an added batch, an updated batch, each with the unread count, and a single handled
 * message, all with a forceAlert flag.
 */
package com.jalsalio.gcm.notifications;

import com.jalsalio.gson.dto.Countable;

public abstract class NotificationHandler {
    protected abstract void onEventAdded(NotificationBatch batch, Countable status, boolean forceAlert);

    protected abstract void onEventUpdated(NotificationBatch batch, Countable status, boolean forceAlert);

    protected abstract void onMessageHandled(NotificationMessage message, boolean forceAlert);
}
