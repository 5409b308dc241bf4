/*
 * Holds one push message, either rebuilt from a stored row through the field constructor or parsed
 * from the FCM data map. The map constructor reads the JSON under "podio", sets the type from its
 * "type" string and then reads ids according to that type. The fetcher later fills in text,
 * sender, avatar, context id and reference type through the setters.
 */
package com.jalsalio.gcm.notifications;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {

    private long contextId;
    private Bitmap avatar;
    private String username;

    private String alert;
    private NotificationType type;
    private String rawType;
    private long messageId;
    private String referenceType;
    private boolean hasSound;

    public NotificationMessage(long messageId,
                               NotificationType type,
                               String alert,
                               String username,
                               long contextId,
                               Bitmap avatar) {

        this.messageId = messageId;
        this.type = type;
        this.alert = alert;
        this.username = username;
        this.contextId = contextId;
        this.avatar = avatar;
    }

    /**
     * Keeps the raw string and maps it to a type; an unrecognised value is logged and becomes
     * DEFAULT.
     */
    private void parseType(String rawType) {
        this.rawType = rawType;
        if (TextUtils.equals(rawType, "conversation_event")) {
            type = NotificationType.CONVERSATION;

        } else if (TextUtils.equals(rawType, "test")) {
            type = NotificationType.ADMIN_TOOLS_GCM_TEST;

        } else if (TextUtils.equals(rawType, "notification")) {
            type = NotificationType.NOTIFICATION;

        } else {
            Log.e("FCM", "We attempted to parse a FcmMessage of an unknown type! " + rawType);
            type = NotificationType.DEFAULT;
        }
    }

    public NotificationMessage(Map<String, String> data) throws JSONException {
        // -1 marks an id the payload did not provide.
        messageId = -1;
        contextId = -1;
        avatar = null;

        JSONObject json = new JSONObject(data.get("podio"));

        parseType(json.getString("type"));

        // For a conversation, event_id is optional but id is required; a missing id throws
        // JSONException out of the constructor. For example {"type":"conversation_event","id":5}
        // gives messageId -1 and contextId 5.
        if (type == NotificationType.CONVERSATION) {
            if (json.has("event_id"))
                messageId = json.getLong("event_id");

            contextId = json.getLong("id");
        } else if (type == NotificationType.ADMIN_TOOLS_GCM_TEST) {
            alert = data.get("alert");
            hasSound = data.get("sound") != null;
        } else {

            // Notification and unknown types read id only when present and not JSON null, and
            // context_id when present.
            if (json.has("id") && !json.isNull("id")) {
                messageId = json.getLong("id");
            }

            if (json.has("context_id")) {
                contextId = json.getLong("context_id");
            }
        }
    }

    public synchronized String getAlert() {
        return alert;
    }


    public synchronized long getContextId() {
        return contextId;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public synchronized Bitmap getAvatar() {
        return avatar;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized long getMessageId() {
        return messageId;
    }

    public synchronized String getIdString() {
        return messageId + "";
    }

    /**
     * Returns -1 when the id does not fit an int: messageId 3000000000 gives the string
     * "3000000000", parseInt throws NumberFormatException and the default -1 is kept.
     */
    public static int parseMessageId(NotificationMessage message) {
        int id = -1;
        try {
            id = Integer.parseInt(message.getIdString());
        } catch (NumberFormatException e) {
            // noop
        }

        return id;
    }

    public String getRawType() {
        return rawType;
    }

    public boolean hasSound() {
        return hasSound;
    }

    public synchronized NotificationType getType() {
        return type;
    }

    public synchronized void setAlert(String text) {
        this.alert = text;
    }


    public synchronized void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }


    public synchronized void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public synchronized void setUsername(String username) {
        this.username = username;
    }
}
