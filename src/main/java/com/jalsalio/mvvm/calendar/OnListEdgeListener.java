/*
 * Callbacks for when a scrolled list reaches its last or first row.
 */
package com.jalsalio.mvvm.calendar;

public interface OnListEdgeListener {

    public void onEndRowHit();

    public void onStartRowHit();
}
