/*
 * Names a cache entry by a kind and an id (the app id in ViewsCache) and prints both, for example
 * {name=VIEWS, id=42}.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

public class CacheKey {

    public enum CacheKeyType {
        LAST_USED_VIEW_ID, LAST_USED_VIEW_NAME, VIEWS
    };

    private CacheKeyType type;
    private long id;

    public CacheKey(CacheKeyType type, long id) {
        this.type = type;
        this.id = id;
    }
    
    @Override
    public String toString() {
        return "{name=" + type.name() + ", id=" + id + "}";
    }
}
