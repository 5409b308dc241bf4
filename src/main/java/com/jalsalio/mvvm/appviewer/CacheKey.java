/*
 * Names a cache entry by kind and id; toString renders it as, for example, {name=APPLICATION,
 * id=42}.
 */
package com.jalsalio.mvvm.appviewer;

public class CacheKey {
	private CacheKeyType type;
	private long id;
	
	public static enum CacheKeyType {LAST_USED_GROUP_BY_FIELD_ID, LAST_USED_GROUP_BY_IS_CATEGORY, APPLICATION}

	public CacheKey(CacheKeyType type, long id) {
		this.type = type;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "{name=" + type.name() + ", id=" + id +"}";
	}
}
