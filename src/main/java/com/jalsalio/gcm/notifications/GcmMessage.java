/*
 * Holds one push notification's fields, shared by the table cache and the notification builders.
 * It is built either from stored columns or from an incoming push Bundle. The Bundle constructor
 * parses the "podio" JSON payload and picks the id and context id according to the notification
 * type. Getters and setters are synchronized on the instance.
 */
package com.jalsalio.gcm.notifications;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessage {

	private Bitmap avatarImage = null;
	private long id;
	private SupportedPodioPushNotifications supportedNotificationType;
	private String contentText;
	private String invokingUserName;
	private String contextId;
	/**
	 * Set only by the Bundle constructor; messages rebuilt from the table keep false and a null
	 * rawType.
	 */
	private boolean shouldPlaySound;
	private String rawType;
	
	public GcmMessage(long id, SupportedPodioPushNotifications type, String contentText, String invokingUserName, String contextId, Bitmap avatar) {
		this.id = id;
		this.supportedNotificationType = type;
		this.contentText = contentText;
		this.invokingUserName = invokingUserName;
		this.contextId = contextId;
		this.avatarImage = avatar;
	}	

	public boolean getShouldPlaySound() {
		return shouldPlaySound;
	}

	public synchronized String getContentText() {
		return contentText;
	}

	public synchronized String getContextId() {
		return contextId;
	}

	public synchronized Bitmap getInvokingUserAvatarBitmap() {
		return avatarImage;
	}

	public synchronized String getInvokingUserName() {
		return invokingUserName;
	}

	public synchronized long getPodioNotificationId() {
		return id;
	}

	/**
	 * Used as the selection argument for deleting by _id; id 42 becomes "42".
	 */
	public synchronized String getPodioNotificationIdString() {
		return "" + id;
	}

	public String getRawType() {
		return rawType;
	}

	public synchronized SupportedPodioPushNotifications getType() {
		return supportedNotificationType;
	}

	/**
	 * Throws JSONException if "podio" is not valid JSON or a key that the chosen branch needs is
	 * missing.
	 */
	public GcmMessage(Bundle bundle) throws JSONException {
		JSONObject podioJson = new JSONObject(bundle.getString("podio"));
		this.setType(podioJson.getString("type"));

		// For {"type":"conversation_event","event_id":7,"id":"12"} the id is 7 and contextId is
		// "12"; the test branch reads no id, so it stays 0.
		if (this.supportedNotificationType == SupportedPodioPushNotifications.CONVERSATION) {

			this.id = podioJson.getLong("event_id");

			contextId = podioJson.getString("id");

		} else if (this.supportedNotificationType == SupportedPodioPushNotifications.ADMIN_TOOLS_GCM_TEST) {

			this.contentText = bundle.getString("alert");
			// The sound flag depends only on whether a "sound" entry exists, not on its value.
			this.shouldPlaySound = bundle.getString("sound") != null;

		} else {
			this.id = podioJson.getLong("id");

			contextId = null;
		}
	}

	public synchronized void setContentText(String contentText) {
		this.contentText = contentText;
	}

	/**
	 * Stored as a decimal string, so 5 becomes "5", matching the string column.
	 */
	public synchronized void setContextId(int contextId) {
		this.contextId = contextId + "";
	}

	public synchronized void setInvokingUserAvatarBitmap(Bitmap avatarImage) {
		this.avatarImage = avatarImage;
	}

	public synchronized void setInvokingUserName(String invokingUserName) {
		this.invokingUserName = invokingUserName;
	}

	/**
	 * Keeps the raw string; anything other than the two known types, including null, maps to
	 * DEFAULT.
	 */
	private void setType(String jsonString) {
		this.rawType = jsonString;
		if (TextUtils.equals(jsonString, "conversation_event")) {
			supportedNotificationType = SupportedPodioPushNotifications.CONVERSATION;
		} else if (TextUtils.equals(jsonString, "test")) {
			supportedNotificationType = SupportedPodioPushNotifications.ADMIN_TOOLS_GCM_TEST;
		} else {
			supportedNotificationType = SupportedPodioPushNotifications.DEFAULT;
		}
	}
}
