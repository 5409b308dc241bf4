package com.jalsalio.sdk.domain;

/**
 * The channel and its signed authentication that the live-update client subscribes to.
 */
public class PushData {

	private String channel, signature;
	private Long timestamp;

	public String getChannel() {
		return channel;
	}

	public String getSignature() {
		return signature;
	}

	public long getTimestamp() {
		// Gives 0 when no timestamp was sent, the same as a sent zero.
		return timestamp != null ? timestamp : 0L;
	}

}
