/*
 * Collects IDs for one version number, where a higher version replaces the whole set.
 */
package com.jalsalio.mvvm.utils;

import java.util.HashSet;
import java.util.Set;

/**
 *  Keeps the IDs tracked for the highest positive version seen so far.
 */
public class IdTracker {
    private final Set<Long> ids = new HashSet<>();
    int version = 0;

    public Set<Long> getIds() {
        return ids;
    }

    public boolean contains(long id) {
        return ids.contains(id);
    }

    /**
     * For example, track(2, 5) and track(2, 7) give {5, 7}, track(3, 9) then leaves {9}, and a
     * later track(1, 4) changes nothing.
     */
    public void track(int version, long id) {
        if (version <= 0) {
            return;
        }

        if (version == this.version) {
            ids.add(id);
        } else if (version > this.version) {
            this.version = version;
            ids.clear();
            ids.add(id);
        }
    }
}
