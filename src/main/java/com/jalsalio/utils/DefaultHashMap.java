/*
 * A HashMap whose get returns a fixed default for keys that are absent.
 */
package com.jalsalio.utils;

import java.util.HashMap;

public class DefaultHashMap<K, V> extends HashMap<K, V> {
	
	private static final long serialVersionUID = 925217429989342133L;
	
	protected V mDefaultValue;
	
    public DefaultHashMap(V defaultValue) {
        mDefaultValue = defaultValue;
    }

    @Override
    public V get(Object k) {
        V value = super.get(k);
        // The containsKey check makes a key explicitly mapped to null return null rather than the
        // default.
        if ((value == null) && !this.containsKey(k)) {
        	value = mDefaultValue;
        }
        return value;
    }
}
