/*
 * Immutable pair of a timestamp and a signature, which PendingBayeuxClient puts into a channel's
 * subscribe message as private_pub_timestamp and private_pub_signature.
 */
package com.jalsalio.service.faye;

public class ChannelAuthentication {
	
	private final long timestamp;
	private final String signature;
	
	public ChannelAuthentication(long timestamp, String signature) {
		super();
		this.timestamp = timestamp;
		this.signature = signature;
	}
	
	public String getSignature() {
		return this.signature;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
	
	@Override
	public String toString() {
		return "ChannelAuthentication [timestamp=" + this.timestamp
				+ ", signature=" + this.signature + "]";
	}	
}
