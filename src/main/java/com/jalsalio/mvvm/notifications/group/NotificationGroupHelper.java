/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.mvvm.notifications.group;

public final class NotificationGroupHelper {
}
