package com.jalsalio.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map holding a list of values per key.
 */
public class MultiValueMap<K, V> {

	/**
	 * There is no synchronization, so use the map from one thread. Stored lists are handed out
	 * only by removeAll.
	 */
	private final Map<K, List<V>> map = new HashMap<K, List<V>>();

	/**
	 * Returns -1 for a null key or value; otherwise the size of the key's list after adding.
	 */
	public int add(K key, V value) {
		if (key == null || value == null) {
			return -1;
		}
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
		return list.size();
	}

	/**
	 * Replaces the key's list with a copy of the given values.
	 */
	public int put(K key, List<V> values) {
		if (key == null || values == null) {
			return -1;
		}
		map.put(key, new ArrayList<V>(values));
		// This is the size of the new list. An empty list still keeps the key, so isEmpty stays
		// false.
		return values.size();
	}

	/**
	 * Appends the values to the key's list; returns -1 for a null key or list.
	 */
	public int putAll(K key, List<V> values) {
		if (key == null || values == null) {
			return -1;
		}
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.addAll(values);
		return list.size();
	}

	/**
	 * A copy of the key's values; empty for an unknown or null key.
	 */
	public List<V> get(K key) {
		List<V> values = key == null ? null : map.get(key);
		return values == null ? new ArrayList<V>() : new ArrayList<V>(values);
	}

	/**
	 * Returns the stored list itself, or null for an unknown or null key.
	 */
	public List<V> removeAll(K key) {
		if (key == null) {
			return null;
		}
		return map.remove(key);
	}

	public V removeValue(K key, V value) {
		if (key == null || value == null) {
			return null;
		}
		List<V> values = map.get(key);
		if (values == null || !values.remove(value)) {
			return null;
		}
		// The key goes with its last value, so removeValue never leaves an empty list behind.
		if (values.isEmpty()) {
			map.remove(key);
		}
		return value;
	}

	public void clear() {
		map.clear();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * A copy whose lists are independent of this map's.
	 */
	public MultiValueMap<K, V> snapshot() {
		MultiValueMap<K, V> copy = new MultiValueMap<K, V>();
		for (Map.Entry<K, List<V>> entry : map.entrySet()) {
			copy.map.put(entry.getKey(), new ArrayList<V>(entry.getValue()));
		}
		return copy;
	}
}
