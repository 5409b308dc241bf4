package com.jalsalio.sdk.domain;

/**
 * The highest page index saved for a cached list.
 */
public class CacheOffset {

	/**
	 * Stores write this as JSON, so the key is list_cache_offset.
	 */
	private int list_cache_offset;

	public CacheOffset(int listCacheOffset) {
		this.list_cache_offset = listCacheOffset;
	}

	public int getListCacheOffset() {
		return list_cache_offset;
	}

}
