/*
 * Extends the CometD BayeuxClient so that channel subscriptions carry a timestamp and signature in
 * their ext field, and so that subscriptions asked for before the connection is up are held back.
 * subscribe2 stores the channel's ChannelAuthentication, then either subscribes at once or queues
 * the channel. handshake installs a /meta/connect listener that drains the queue on success.
 * newChannel reads the stored authentication when the library creates a channel object, and
 * PendingChannel.sendSubscribe writes it into the subscribe message.
 */
package com.jalsalio.service.faye;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.AppConfig;
import org.cometd.bayeux.Channel;
import org.cometd.bayeux.ChannelId;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.cometd.common.AbstractClientSession;

/**
 * The following class is an ugly hack for enqueing messages before connection
 * has been established. It will resubscribe to everything in it's queue when it
 * connects.
 * 
 */
public class PendingBayeuxClient extends BayeuxClient {

	private static final String LOG_TAG = "FayeService";
	/**
	 * Channels waiting for a successful connect; every method that touches it is synchronized on
	 * this client.
	 */
	private final List<String> pendingSubscriptions;
	/**
	 * Authentication per channel id, read by newChannel; an entry stays until unsubscribe removes
	 * it.
	 */
	private final Map<String, ChannelAuthentication> channelAuths = new ConcurrentHashMap<String, ChannelAuthentication>();
	private ClientSessionChannel.MessageListener listener;

	public PendingBayeuxClient(String url, ClientTransport transport,
			ClientSessionChannel.MessageListener listener) {
		super(url, transport);
		this.listener = listener;
		this.pendingSubscriptions = Collections
				.synchronizedList(new ArrayList<String>());
	}

	/**
	 * Runs on every successful connect reply. After the first drain the list is empty, so later
	 * calls only send channels queued while disconnected.
	 */
	private synchronized void subscribePending() {
		for (String channel : this.pendingSubscriptions) {
			super.getChannel(channel).subscribe(this.listener);
		}
		this.pendingSubscriptions.clear();
	}

	@Override
	protected void debug(final String text, final Object... args) {

		if (AppConfig.USE_TEST_SERVER) {
			Log.d(LOG_TAG, "Bayeux debug: " + text);
			for (Object object : args) {
				if (object != null) {
					Log.d(LOG_TAG, "Bayeux debug arg: " + object.toString());
				} else {
					Log.d(LOG_TAG, "Bayeux debug arg: null");
				}
			}
		}
	}

	public synchronized void subscribe2(String channel,
			ChannelAuthentication authentication) {
		// This must come before getChannel, because newChannel reads this map when the channel
		// object is first created; putting it later would leave that channel without
		// authentication.
		this.channelAuths.put(channel, authentication);

		if (isConnected()) {
			super.getChannel(channel).subscribe(this.listener);
		} else {
			this.pendingSubscriptions.add(channel);
		}
	}

	public synchronized void unsubscribe(String channel) {
		// getChannels is used instead of getChannel so that an unknown channel is not created just
		// to be unsubscribed. Removing the channel from the queue also stops a pending subscribe
		// from going out on connect.
		ClientSessionChannel clientChannel = getChannels().get(channel);
		if (clientChannel != null) {
			clientChannel.unsubscribe(this.listener);
		}
		this.channelAuths.remove(channel);
		this.pendingSubscriptions.remove(channel);
	}

	@Deprecated
	@Override
	public ClientSessionChannel getChannel(String channelId) {
		return super.getChannel(channelId);
	}

	@Override
	public void handshake() {

		// Add a listener to all meta/connect messages.
		// Every subscription is pending until a successful meta/connect.
		getChannel(Channel.META_CONNECT).addListener(
				new ClientSessionChannel.MessageListener() {
					@Override
					public void onMessage(ClientSessionChannel channel,
							Message message) {
						if (message.isSuccessful()) {

							if (AppConfig.USE_TEST_SERVER) {
								Log.d(LOG_TAG, "Connected: " + message.toString());
							}

							// Subscribe to the pending subscriptions in queue.
							subscribePending();
						}
					}
				});

		super.handshake();
	}

	@Override
	protected AbstractClientSession.AbstractSessionChannel newChannel(ChannelId channelId) {
		// This is null when no authentication was stored, as for the /meta/connect channel that
		// handshake creates; such channels send subscribes without an ext field.
		ChannelAuthentication ca = this.channelAuths.get(channelId.toString());
		return new PendingChannel(channelId, ca);
	}

	@Override
	public void onFailure(Throwable failure, Message[] messages) {
		
		if (AppConfig.USE_TEST_SERVER) {
			Log.e(LOG_TAG, "On failure localized message: " + failure.getLocalizedMessage());
			Log.e(LOG_TAG, "On failure throwable: " + failure.toString());
			for (Message message : messages) {
				Log.e(LOG_TAG, "On failure message" + message.toString());
			}
		}
	}

	protected class PendingChannel extends BayeuxClientChannel {

		private final ChannelAuthentication authentication;

		protected PendingChannel(ChannelId channelId,
				ChannelAuthentication authentication) {
			super(channelId);
			this.authentication = authentication;
		}

		@Override
		protected void sendSubscribe() {
			Message.Mutable mutable = PendingBayeuxClient.this.newMessage();
			mutable.setChannel(Channel.META_SUBSCRIBE);
			mutable.put(Message.SUBSCRIPTION_FIELD, getId());
			if (this.authentication != null) {
				Map<String, Object> ext = new HashMap<String, Object>();
				// The timestamp is sent as a decimal string, so 12345 becomes "12345".
				ext.put("private_pub_timestamp",
						Long.toString(this.authentication.getTimestamp()));
				ext.put("private_pub_signature",
						this.authentication.getSignature());
				mutable.put(Message.EXT_FIELD, ext);
			}
			
			if (AppConfig.USE_TEST_SERVER) {
				Log.d(LOG_TAG, "Sending subscribe message: " + mutable);
			}
			
			PendingBayeuxClient.this.enqueueSend(mutable);
		}
	}
}
