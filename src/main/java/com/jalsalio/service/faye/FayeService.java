package com.jalsalio.service.faye;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.config.AppConfig;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that connects to the Faye Server and handles subscribes and
 * unsubscribes to channels.
 */
public class FayeService extends Service
		implements ClientSessionChannel.MessageListener {
	
	private static final String LOG_TAG = "FayeService";
	
	/**
	 * Action used to send subscribe intents locally for the Faye service.
	 */
	public static final String SUBSCRIBE_ACTION = "com.jalsalio.service.faye.intent.action.SUBSCRIBE_BROADCAST";
	
	/**
	 * Action used to send unsubscribe intents locally for the Faye service.
	 */
	public static final String UNSUBSCRIBE_ACTION = "com.jalsalio.service.faye.intent.action.UNSUBSCRIBE_BROADCAST";
	
	
	/**
	 * Extra used for identifying the channel used for subscriptions and
	 * unsubscribes.
	 */
	public static final String EXTRA_CHANNEL = "com.jalsalio.service.faye.CHANNEL";
	
	/**
	 * Extra used for timestamps used for authentication when subscribing.
	 */
	public static final String EXTRA_TIMESTAMP = "com.jalsalio.service.faye.TIMESTAMP";
	
	/**
	 * Extra used for signatures used for authentication when subscribing.
	 */
	public static final String EXTRA_SIGNATURE = "com.jalsalio.service.faye.SIGNATURE";
	
	/**
	 * Extra used to add a FayeResultReceiver to the broadcast intent.
	 */
	public static final String EXTRA_RESULT_RECEIVER = "com.jalsalio.service.faye.RESULTRECEIVER";
			
	/**
	 * Written only from ServiceTask threads; it stays null until a handshake succeeds, and
	 * subscribes arriving before then are parked in channelAuths.
	 */
	private FayeClient client;	
	private SubscribeReceiver subscribeReceiver;
	private UnsubscribeReceiver unsubscribeReceiver;
	private Map<String,FayeResultReceiver> receivers;
	/**
	 * Holds subscriptions requested while no client existed; replayed after each new client is
	 * created and never cleared here.
	 */
	private Map<String,ChannelAuthentication> channelAuths;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Creates a subscribe intent to use in broadcast to this service.
	 * 
	 * @param channel The channel to subscribe to.
	 * @param timestamp The timestamp for authentication.
	 * @param signature The signature for authentication.
	 * @param receiver The receiver that should receive result callbacks.
	 * @return The bundled intent.
	 */
	public static Intent createSubscribeIntent(String channel, long timestamp, String signature, FayeResultReceiver receiver) {
		Intent subscribe = new Intent(SUBSCRIBE_ACTION);
		subscribe.putExtra(FayeService.EXTRA_CHANNEL, channel);
		subscribe.putExtra(FayeService.EXTRA_TIMESTAMP, timestamp);
		subscribe.putExtra(FayeService.EXTRA_SIGNATURE, signature);
		subscribe.putExtra(FayeService.EXTRA_RESULT_RECEIVER, receiver);		
		return subscribe;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {		
		super.onCreate();
		// The map is also used as a monitor by every reader and writer, so the synchronized blocks
		// make get/put/remove and the disconnect sweep atomic with respect to each other.
		this.receivers = new ConcurrentHashMap<String, FayeResultReceiver>();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		// Register the broadcast receiver for subscriptions.
		this.subscribeReceiver = new SubscribeReceiver();	
		IntentFilter intentFilter = new IntentFilter(SUBSCRIBE_ACTION);
		this.localBroadcastManager.registerReceiver(this.subscribeReceiver, intentFilter);
	
		// Register the broadcast receiver for unsubscribes.
		this.unsubscribeReceiver = new UnsubscribeReceiver();
		IntentFilter intentFilter2 = new IntentFilter(UNSUBSCRIBE_ACTION);
		this.localBroadcastManager.registerReceiver(this.unsubscribeReceiver, intentFilter2);
		
		// Local map used to store channel authentication information.
		this.channelAuths = new ConcurrentHashMap<String, ChannelAuthentication>();
	}
		
	@Override
	public void onDestroy() {		
		
		// Unsubscribe everything and disconnect.
		new ServiceTask(ServiceTask.ACTION_DISCONNECT, null, null).start();
		
		// Unregister the broadcast receiver.
		if (this.localBroadcastManager != null) {
			this.localBroadcastManager.unregisterReceiver(this.subscribeReceiver);
			this.localBroadcastManager.unregisterReceiver(this.unsubscribeReceiver);
		}
		
		if (AppConfig.USE_TEST_SERVER) {
			Log.d(LOG_TAG, "FayeService destroyed");
		}
	}
	
	@Override
	public void onMessage(ClientSessionChannel channel, Message message) {		
		if (AppConfig.USE_TEST_SERVER) {
			Log.d(LOG_TAG, "Received message on '" + channel.getId() + "': " + message);
			try {
				JSONObject json = new JSONObject(message.getJSON());
				Log.d(LOG_TAG, "Response: " + json.toString(4));
			} catch (JSONException e) {
				
			}
			
		}

		// Create a bundle with the JSON result.
		Bundle resultBundle = new Bundle();
		// The raw JSON string is forwarded; parsing for the listener happens in FayeResultReceiver
		// on its handler.
		resultBundle.putString(FayeResultReceiver.EXTRA_JSON_RESPONSE, message.getJSON());
		
		// Forward the notification to the result receiver that is
		// currently subscribed to the channel.
		if (this.receivers != null) {
			synchronized (this.receivers) {
				// Lookup uses the channel id as the key, so only the receiver registered for
				// exactly that channel string is notified; a later subscribe to the same channel
				// replaces the earlier receiver.
				FayeResultReceiver receiver = this.receivers.get(channel.getId());
				if (receiver != null) {
					receiver.send(FayeResultReceiver.RESULT_SUCCESS, resultBundle);
				} else {
					if (AppConfig.USE_TEST_SERVER) {
						Log.d(LOG_TAG, "The channel " + channel.getId() + " did not have a FayeResultReceiver");
					}
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start handshaking.
		new ServiceTask(ServiceTask.ACTION_HANDSHAKE, null, null).start();
		// START_STICKY asks the system to restart the service after it is killed, which re-runs
		// the handshake.
		return Service.START_STICKY;
	}
		
	/**
	 * Broadcast receiver for the subscription to Faye channels.
	 */
	private class SubscribeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Parse the intents extras.
			String channel = intent.getStringExtra(EXTRA_CHANNEL);
			// A missing timestamp becomes 0 rather than failing; the subscribe is still sent with
			// it.
			long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
			String signature = intent.getStringExtra(EXTRA_SIGNATURE);			
			ChannelAuthentication channelAuth = new ChannelAuthentication(timestamp, signature);
			FayeResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

			// Add the subscription to the receiver map.
			if (receivers != null) {
				synchronized (receivers) {
					// The receiver is recorded before the subscribe task starts so a message
					// arriving right after subscribing finds it.
					receivers.put(channel, receiver);
				}
			}
			
			// Start the subscribe task.
			new ServiceTask(ServiceTask.ACTION_SUBSCRIBE, channel, channelAuth).start();
			
			if (AppConfig.USE_TEST_SERVER) {
				Log.d(LOG_TAG, "Subscribing to: " + channel);
			}

		}
	}
	
	/**
	 * Broadcast receiver for unsubscribes from Faye channels.
	 */
	private class UnsubscribeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Get the channel to unsubscribe to from the extras.
			String channel = intent.getStringExtra(EXTRA_CHANNEL);
			// Each broadcast starts a new thread, so subscribe and unsubscribe tasks for one
			// channel are not ordered against each other.
			new ServiceTask(ServiceTask.ACTION_UNSUBSCRIBE, channel, null).start();
			
			// Remove the channel from the receiver mapping.
			if (receivers != null) {
				synchronized (receivers) {
					receivers.remove(channel);
				}
			}
			
			if (AppConfig.USE_TEST_SERVER) {
				Log.d(LOG_TAG, "Unsubscribing to: " + channel);
			}

		}
	}
	
	/**
	 * Asynchronous service task for managing handshaking, subscriptions, and
	 * unsubscribes (to run on another thread).
	 */
	private class ServiceTask extends Thread {
		
		public static final int ACTION_HANDSHAKE = 0;
		
		public static final int ACTION_DISCONNECT = 1;
		
		public static final int ACTION_SUBSCRIBE = 2;
		
		public static final int ACTION_UNSUBSCRIBE = 3;
		
		private int action;
		
		private String channel;
		
		private ChannelAuthentication authentication;
		
		public ServiceTask(int action, String channel, ChannelAuthentication authentication) {
			super();
			this.action = action;
			this.channel = channel;
			this.authentication = authentication;
		}
		
		@Override
		public void run() {		
			switch (this.action) {
				case ACTION_HANDSHAKE:			
					
					// Skipped when a connected client exists, so repeated start commands do not
					// create extra connections.
					if (client == null || !client.isConnected()) {						
						
						try {
							
							if (client != null) {
								client.disconnect();
							}
							
							// Create the faye client (handshakes automatically).
							FayeClient newClient = new FayeClient(FayeService.this);
							
							// Resubscribe channels if needed.
							synchronized (channelAuths) {
								client = newClient;
								Iterator<Entry<String, ChannelAuthentication>> iter = channelAuths.entrySet().iterator();									
								Entry<String,ChannelAuthentication> entry;
								while (iter.hasNext()) {
									entry = iter.next();
									client.subscribe(entry.getKey(), entry.getValue());
								}
							}
							
						} catch (Exception e) {
							Log.e(LOG_TAG, "Handshaking error: " + e.toString());
						}
					}
					
					break;
				case ACTION_DISCONNECT:		

					// Clear the subscriptions.
					if (receivers != null) {
						synchronized (receivers) {
							
							// Create an array of channels so we don't get concurrent 
							// modifications when removing them from the receivers map
							// in the unsubscribe call.
							Set<String> channelStrings = receivers.keySet();
							// Copying the keys first means removing entries inside the loop does
							// not disturb the iteration.
							String[] channels = channelStrings.toArray(new String[channelStrings.size()]);
							for (String channel : channels) {
								receivers.remove(channel);
								if (client != null) {
									client.unsubscribe(channel);
								}
							}
						}
					}
					
					// Disconnect the client.
					if (client != null) {
						client.disconnect();
					}	
										
					// Clear the receiver map.
					if (receivers != null) {
						synchronized (receivers) {
							receivers.clear();
						}
					}
										
					break;
				case ACTION_SUBSCRIBE:	
					// Without a client the authentication is kept for replay, but client.subscribe
					// is never called here for it.
					synchronized (channelAuths) {
						if (client != null) {
							client.subscribe(channel, authentication);
						} else {
							channelAuths.put(channel, authentication);
						}
					}
					break;				
				case ACTION_UNSUBSCRIBE:
					if (client != null) {
						client.unsubscribe(channel);
					}
					break;
			}
		}		
	}
}
