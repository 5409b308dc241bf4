/*
 * Plain holder grouping a channel name with its authentication and result receiver; every field is
 * public and mutable.
 */
package com.jalsalio.service.faye;

public class Subscription {
	
	public String channel;
	public ChannelAuthentication authentication;
	public FayeResultReceiver resultReceiver;
	
	public Subscription(String channel, ChannelAuthentication authentication,
			FayeResultReceiver resultReceiver) {
		super();
		this.channel = channel;
		this.authentication = authentication;
		this.resultReceiver = resultReceiver;
	}
}
