/*
 * An empty final class that declares no members.
 */
package com.jalsalio.mvvm.notifications.inbox;

public final class NotificationInboxUtils {
}
