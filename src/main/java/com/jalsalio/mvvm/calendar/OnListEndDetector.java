/*
 * Tracks list scrolling and infers direction from changes in the first visible position. It tells
 * an OnListEdgeListener when the end is reached while moving down, or the start while moving up.
 */
package com.jalsalio.mvvm.calendar;

import android.widget.AbsListView;

public class OnListEndDetector implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem;
    /**
     * 1 means down, -1 means up, and 0 means an edge was just reported, which holds off further
     * reports until the first visible item changes.
     */
    private int scrollDirection = 0;
    private OnListEdgeListener edgeListener;

    public OnListEndDetector(OnListEdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Layout passes with zero visible items are ignored.
        if (visibleItemCount != 0) {
            // This will happen when last element is visible in list
            if ((scrollDirection == 1 && firstVisibleItem + 1 + visibleItemCount == totalItemCount)
                    || totalItemCount == visibleItemCount) {
                // scrolling finished
                edgeListener.onEndRowHit();
                // The end check fires one row early: with 20 rows and 9 visible, it fires at first
                // item 10. When the whole list fits on screen, the second condition reports the
                // end on every callback regardless of this reset.
                scrollDirection = 0;
            }
            // Check if first visible item is the first event
            if (scrollDirection == -1 && firstVisibleItem == 0) {
                // scrolling finished
                edgeListener.onStartRowHit();
                scrollDirection = 0;
            }
            // Direction is updated after the edge checks, so each check uses the direction from
            // earlier callbacks.
            if (firstVisibleItem != previousFirstVisibleItem) {
                if (firstVisibleItem < previousFirstVisibleItem) {
                    scrollDirection = -1;

                } else {
                    scrollDirection = 1;
                }
                previousFirstVisibleItem = firstVisibleItem;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
