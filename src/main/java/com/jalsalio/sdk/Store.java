package com.jalsalio.sdk;

/**
 * A local key-value store. Keys are any objects; two keys of one class with equal JSON are the
 * same key. Values are kept as JSON.
 */
public interface Store {

	/**
	 * The answer is null when nothing is stored under the key.
	 */
	<T> ApiRequest<T> get(Object key, Class<T> type);

	/**
	 * Replaces whatever an equal key held; the value is kept as JSON.
	 */
	ApiRequest<Void> set(Object key, Object value);

	ApiRequest<Void> remove(Object key);

	/**
	 * Removes everything the store holds.
	 */
	ApiRequest<Void> erase();

}
