/*
 * Receives a built notification together with the id to post it under.
 */
package com.jalsalio.gcm.notifications;

import android.app.Notification;

public interface NotificationSink {

    void notify(Notification notification, int id);
}
