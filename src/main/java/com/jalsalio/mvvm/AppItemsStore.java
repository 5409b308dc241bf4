package com.jalsalio.mvvm;

/**
 * Cache key of one page of a list: the page offset and the key of the list it belongs to.
 */
public class AppItemsStore {
    private final int offset;
    private final Object listKey;

    public AppItemsStore(int offset, Object listKey) {
        this.offset = offset;
        this.listKey = listKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppItemsStore)) {
            return false;
        }
        AppItemsStore other = (AppItemsStore) o;
        // Keys compare by their String.valueOf text. So a null key equals the string "null", and
        // keys of different types with the same text match.
        return offset == other.offset && String.valueOf(listKey).equals(String.valueOf(other.listKey));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so the two stay consistent.
        return 31 * offset + String.valueOf(listKey).hashCode();
    }

    @Override
    public String toString() {
        return "{offset=" + offset + ", list=" + listKey + "}";
    }
}
