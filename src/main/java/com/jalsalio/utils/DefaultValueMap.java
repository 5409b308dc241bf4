package com.jalsalio.utils;

import java.util.HashMap;

public class DefaultValueMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 925217429989342133L;

	protected V defaultValue;

	/**
	 * Constructs and initialized the value map with the provided default value.
	 * 
	 * @param defaultValue value that will be returned if requested key doesn't
	 *                     match any set value.
	 */
	public DefaultValueMap(V defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * A key mapped explicitly to null returns null; only absent keys get the default.
	 */
	@Override
	public V get(Object key) {
		V v = super.get(key);

		// check if requested key exists 
		if (v == null && !this.containsKey(key)) {
			return defaultValue;
		}
		return v;
	}

}
