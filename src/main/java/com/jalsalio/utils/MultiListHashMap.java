/*
 * Keeps a map from each key to a list of values, creating a list on the first add and answering -1
 * or null for null keys or values. getValues hands back a copy of the stored list, while put and
 * getShallowClone store the given list objects themselves, so a change to such a list shows
 * through every map holding it.
 */
package com.jalsalio.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * repository for a HashMap of Lists
 */
public class MultiListHashMap<K, V> {

	private HashMap<K, List<V>> map;

	public MultiListHashMap() {
		map = new HashMap<K, List<V>>();
	}

	/**
	 * Returns the list's size after the add, e.g. 1 for the first value under a key, or -1 when
	 * key or value is null; duplicate values are kept.
	 */
	public int add(K key, V value) {
		if (key == null || value == null)
			return -1;

		// if list not yet available, create it
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}

		list.add(value);

		return list.size();
	}

	public void clear() {
		map.clear();
	}

	public MultiListHashMap<K, V> getShallowClone() {
		MultiListHashMap<K, V> returnObject;

		returnObject = new MultiListHashMap<K, V>();
		for (K key : map.keySet())
			returnObject.put(key, map.get(key));
		return returnObject;
	}

	/**
	 * Never returns null: a null or unknown key yields a new empty list.
	 */
	public List<V> getValues(K key) {
		List<V> returnObject;

		if (key == null)
			returnObject = new ArrayList<V>();
		else {
			List<V> values = map.get(key);
			if (values == null)
				returnObject = new ArrayList<V>();
			else
				returnObject = new ArrayList<V>(values);
		}

		return returnObject;
	}

	public int put(K key, List<V> list) {
		if (key == null || list == null)
			return -1;

		// add new values
		map.put(key, list);
		return map.get(key).size();
	}

	public List<V> remove(K key) {
		if (key == null)
			return null;
		return map.remove(key);
	}

	/**
	 * Removes only the first element equal to value; a list emptied this way stays in the map
	 * under its key.
	 */
	public V removeValue(K key, V value) {
		if (key == null || value == null)
			return null;
		// if we find a matching list
		List<V> values = map.get(key);
		if (values == null)
			return null;
		// see if it contains our object
		if (values.remove(value)) {
			map.put(key, values);
			return value;
		} else
			return null;
	}
}
