/*
 * Common accessors for list entries; getType returns TYPE_FILTER or TYPE_SECTION to tell the kinds
 * apart.
 */
package com.jalsalio.pojos;

public interface FilterSection {

    int TYPE_FILTER = 0;
    int TYPE_SECTION = 1;

    String getName();
    int getAmount();
    int getType();
    int getViewId();
}
