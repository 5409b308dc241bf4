/*
 * Callbacks fired when a scrolled list reaches its first or last item.
 */
package com.jalsalio.mvvm.calendar;

public interface EdgeListener
{
    void onTopReached();

    void onBottomReached();
}
