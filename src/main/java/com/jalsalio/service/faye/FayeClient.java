package com.jalsalio.service.faye;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;

public class FayeClient {

	private static final String LOG_TAG = "FayeService";
	private static final String PATH = "faye";
	private final PendingBayeuxClient bayeuxClient;
	private final HttpClient httpClient;

	/**
	 * Creates a new faye client and start the handshake.
	 * 
	 * @param messageListener
	 *            The message listener receiving callbacks.
	 * @throws Exception
	 *             any handshake errors.
	 */
	public FayeClient(ClientSessionChannel.MessageListener messageListener) throws Exception {

		if (AppConfig.USE_TEST_SERVER) {
			Log.d(LOG_TAG, "Initiating FayeClient");
		}

		HttpClient httpClient = new HttpClient();
		// Connector type 0 is passed as given to the Jetty HTTP client.
		httpClient.setConnectorType(0);
		httpClient.start();
		this.httpClient = httpClient;

		Map<String, Object> options = new HashMap<String, Object>();
		ClientTransport transport = LongPollingTransport.create(options,
				httpClient);
		// The endpoint is the push base URL with "faye" appended directly, so the base URL must
		// end with a slash.
		this.bayeuxClient = new PendingBayeuxClient(AppConfig.getPushBaseUrl()
				+ PATH, transport, messageListener);
		this.bayeuxClient.setDebugEnabled(AppConfig.LOGGING_ENABLED);
		// Returns once the handshake is started; connection completes asynchronously, so
		// isConnected may still be false afterwards.
		this.bayeuxClient.handshake();
	}

	/**
	 * Disconnects from the server.
	 */
	public void disconnect() {
		this.bayeuxClient.disconnect();
		// Blocks the calling thread up to 2000 ms waiting for the DISCONNECTED state, then returns
		// either way.
		this.bayeuxClient.waitFor(2000, BayeuxClient.State.DISCONNECTED);
		try {
			this.httpClient.stop();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Could not stop HTTP client", e);
		}
	}

	/**
	 * @return if the client is currently connected to the server.
	 */
	public boolean isConnected() {
		return this.bayeuxClient.isConnected();
	}

	/**
	 * Subscribes to the specified channel.
	 * 
	 * @param channel
	 *            The channel to subscribe to.
	 * @param channelAuth
	 *            The timestamp and signature for Faye authentication.
	 */
	public void subscribe(String channel, ChannelAuthentication channelAuth) {
		this.bayeuxClient.subscribe2(channel, channelAuth);
	}

	/**
	 * Unsubscribes to the specified channel.
	 * 
	 * @param channel
	 *            The channel to unsubsribe to.
	 */
	public void unsubscribe(String channel) {
		this.bayeuxClient.unsubscribe(channel);
	}
}
