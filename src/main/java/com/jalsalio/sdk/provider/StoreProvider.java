package com.jalsalio.sdk.provider;

import android.content.Context;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.CacheStore;
import com.jalsalio.sdk.Store;

/**
 * Opens the local stores kept on the device.
 */
public class StoreProvider {

	/**
	 * Does not extend Provider and sends nothing to the server; the store is opened through
	 * CacheStore.
	 */
	public ApiRequest<Store> open(Context context, String name, int maxSizeInKb) {
		return CacheStore.open(context, name, maxSizeInKb);
	}

}
