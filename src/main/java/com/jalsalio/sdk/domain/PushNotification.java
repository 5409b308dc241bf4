package com.jalsalio.sdk.domain;

/**
 * The object a push notification was about, as carried by the notification: its type name and id.
 */
public class PushNotification {

	/**
	 * The type stays the raw API name; ObjectType.getType maps it when needed.
	 */
	private final String type;
	private final long id;

	public PushNotification(String type, long id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public long getId() {
		return id;
	}

}
