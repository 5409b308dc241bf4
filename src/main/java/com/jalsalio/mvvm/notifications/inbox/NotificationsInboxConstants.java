/*
 * Empty final class with no members, so it holds no constants.
 */
package com.jalsalio.mvvm.notifications.inbox;

public final class NotificationsInboxConstants {}
