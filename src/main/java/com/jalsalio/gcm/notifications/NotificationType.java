/*
 * Names the batch kinds; each value also serves as the statusbar notification id and as a
 * PendingIntent request code.
 */
package com.jalsalio.gcm.notifications;

public enum NotificationType {

    CONVERSATION(1),
    ADMIN_TOOLS_GCM_TEST(0),
    NOTIFICATION(2),
    DEFAULT(-1);

    private final int value;

    private NotificationType(int value) {
        this.value = value;
    }

    /**
     * Any value with no match, such as 5, falls back to DEFAULT.
     */
    public static NotificationType fromValue(int value) {
        for (NotificationType type : NotificationType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return NotificationType.DEFAULT;
    }

    public int getValue() {
        return value;
    }
}
