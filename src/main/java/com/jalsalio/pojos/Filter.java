/*
 * Immutable saved filter that can be listed as a FilterSection entry. It always reports
 * TYPE_FILTER, gives filteredAmount as its amount and returns its view id. appId and createdId are
 * reachable only as public fields.
 */
package com.jalsalio.pojos;

public class Filter implements FilterSection {

    public final int appId;
    public final int viewId;
    public final String name;
    public final int filteredAmount;
    public final int createdId;

    public Filter(int appId, int viewId, String name, int filteredAmount, int createdId) {
        this.appId = appId;
        this.viewId = viewId;
        this.name = name;
        this.filteredAmount = filteredAmount;
        this.createdId = createdId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getAmount() {
        return filteredAmount;
    }

    @Override
    public int getType() {
        return FilterSection.TYPE_FILTER;
    }

    @Override
    public int getViewId() {
        return viewId;
    }
}
