package com.jalsalio.sdk;

import android.content.Context;

import com.jalsalio.sdk.provider.CommentProvider;
import com.jalsalio.sdk.provider.ItemProvider;
import com.jalsalio.sdk.provider.NotificationProvider;
import com.jalsalio.sdk.provider.PushProvider;
import com.jalsalio.sdk.provider.SpaceProvider;
import com.jalsalio.sdk.provider.SuperDevicesProvider;
import com.jalsalio.sdk.provider.UserProvider;

/**
 * Sets up the default client and holds the providers that send through it, as {@link PodioApi}
 * does.
 */
public class PodioSdk {

	/**
	 * This is the same instance as RestClient.getDefault(). Until setup gives it a server, every
	 * request fails with SdkException.
	 */
	public static final Client client = RestClient.getDefault();
	/**
	 * These are the PodioApi instances themselves, not copies.
	 */
	public static final UserProvider user = PodioApi.user;
	public static final NotificationProvider notification = PodioApi.notification;
	public static final ItemProvider<ItemProvider.Builder> item = PodioApi.item;
	public static final SpaceProvider spaces = new SpaceProvider();
	public static final SuperDevicesProvider device = new SuperDevicesProvider();
	public static final CommentProvider comment = new CommentProvider();
	public static final PushProvider push = new PushProvider();

	/**
	 * Points the default client and the super client at an API server, with the pinned TLS setup.
	 *
	 * @param scheme "https", or "http" for a local server
	 * @param authority host and port of the API server
	 * @param clientId the OAuth client id; may be null
	 * @param clientSecret the OAuth client secret; may be null
	 */
	public static void setup(Context context, String scheme, String authority, String clientId, String clientSecret) {
		// All configuration is delegated. This class keeps no server settings of its own.
		SuperPodio.setup(context, scheme, authority, clientId, clientSecret);
	}

}
