/*
 * Mutable holder pairing a filter's app, view and name with its filtered count and total count,
 * all as public fields.
 */
package com.jalsalio.pojos;

public class PresentFilter {
    public int appId;
    public int viewId;
    public String name;
    public int filtered;
    public int total;

    public PresentFilter(int appId, int viewId, String name, int filtered, int total) {
        this.appId = appId;
        this.viewId = viewId;
        this.name = name;
        this.filtered = filtered;
        this.total = total;
    }
}
