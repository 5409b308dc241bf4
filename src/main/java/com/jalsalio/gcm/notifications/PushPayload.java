/*
 * An unchanging pair of a payload type and id, which getPushPayload builds from an opened
 * notification's intent extras.
 */
package com.jalsalio.gcm.notifications;

public class PushPayload {

	private String pushPayloadType;
	private long pushPayloadId;
	
	public PushPayload(String pushPayloadType, long pushPayloadId) {
		this.pushPayloadType = pushPayloadType;
		this.pushPayloadId = pushPayloadId;
	}
	
	public long getPayloadId() {
		return pushPayloadId;
	}
	
	public String getPayloadType() {
		return pushPayloadType;
	}
}
