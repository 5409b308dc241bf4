/*
 * Wraps one type's pending messages and answers the questions the notification builder asks about
 * them: whether every message shares a sender or a context id, and what summary text and inbox
 * lines to show. The list is held by reference, not copied, so removeAt also shortens the caller's
 * list.
 */
package com.jalsalio.gcm.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.jalsalio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationBatch {

    private static final String TAG = "LimitedSizeFcmMsg";

    private static final int MAX_MESSAGE_LENGTH = 4096;
    private static final int MAX_EXTRA_LINES = 10;

    private final List<NotificationMessage> messages;

    public NotificationBatch(List<NotificationMessage> messages) {
        this.messages = messages;
    }

    private String truncate(String message) {
        String truncated = message;
        // Longer text keeps only its first MAX_MESSAGE_LENGTH - 1 characters, so a 5000-character
        // summary becomes 4095 characters.
        if (message.length() > MAX_MESSAGE_LENGTH) {
            truncated = message.substring(0, MAX_MESSAGE_LENGTH - 1);
        }
        return truncated;
    }

    public boolean allFrom(String username) {
        for (NotificationMessage message : messages) {
            // An empty batch returns true, and TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(username, message.getUsername())) {
                return false;
            }
        }

        return true;
    }

    // build message summary listing all unique senders, starting with the first message's sender
    public String buildContentText(Context context, NotificationMessage firstMessage) {
        String message = context.getString(R.string.from) + ' ' + firstMessage.getUsername();
        for (NotificationMessage msg : messages) {
            // The check is a substring search in the text built so far, prefix included, so any
            // name already contained there is not added again; the first message's sender matches
            // itself and is skipped.
            if (!message.contains(msg.getUsername())) {
                message += ", " + msg.getUsername();
            }
        }
        return truncate(message);
    }

    // map each sender to their message, stopping once more than MAX_EXTRA_LINES messages were added
    public Map<String, String> buildLineMap(NotificationMessage firstMessage) {
        Map<String, String> lines = new HashMap<>();
        lines.put(firstMessage.getUsername(), firstMessage.getAlert());

        int counter = 0;
        for (NotificationMessage message : messages) {
            // Keys are sender names, so a later message from the same sender replaces the earlier
            // line, and HashMap keeps no fixed line order. The counter rises after each put, so at
            // most 11 batch messages are written: with 15 messages the loop breaks once counter
            // reaches 11.
            lines.put(message.getUsername(), message.getAlert());
            if (++counter > MAX_EXTRA_LINES) {
                break;
            }
        }

        return lines;
    }

    public boolean allHaveId(long id) {
        for (NotificationMessage msg : messages) {
            if (id != msg.getContextId()) {
                return false;
            }
        }

        return true;
    }

    public NotificationMessage removeAt(int index) {
        return messages.remove(index);
    }

    public int size() {
        return messages.size();
    }
}
