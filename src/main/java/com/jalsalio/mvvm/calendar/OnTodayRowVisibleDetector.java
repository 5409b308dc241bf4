/*
 * Shows a clickable today banner at the top or bottom of a list while today's row is out of view,
 * and hides it once that row comes back. When the first visible position grows the top banner is
 * used, and when it shrinks the bottom one is. setIndexOfToday supplies the monitored position and
 * the click handler; until it is called the position stays 0 and the banners have no click
 * handler.
 */
package com.jalsalio.mvvm.calendar;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalsalio.R;

public class OnTodayRowVisibleDetector implements AbsListView.OnScrollListener {

    private View topStickyView;
    private View bottomStickyView;
    /**
     * Whichever banner was last shown; resetVisible hides only this one.
     */
    private View stickyToday;
    private int indexToMonitor;
    private int previousFirstVisibleItem;

    /**
     * Both banners start hidden, and the bottom banner's arrow is switched to the down image.
     */
    public OnTodayRowVisibleDetector(View topStickyView, View bottomStickyView) {
        super();
        this.topStickyView = topStickyView;
        this.bottomStickyView = bottomStickyView;
        ((ImageView) this.bottomStickyView.findViewById(R.id.arrow))
                .setImageResource(R.drawable.ic_down_today);
        this.topStickyView.setVisibility(View.GONE);
        this.bottomStickyView.setVisibility(View.GONE);
        stickyToday = topStickyView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (indexToMonitor >= 0) {
            if (visibleItemCount != 0) {
                // The last visible row does not count: with first item 5 and 4 visible, positions
                // 5 to 7 count as looking at today, but 8 does not.
                boolean isLookingAtToday = (indexToMonitor >= firstVisibleItem
                        && indexToMonitor < (firstVisibleItem + visibleItemCount - 1));
                if (isLookingAtToday) {
                    // Disable sticky today
                    resetVisible();
                }
                // A banner is shown only while the current one is hidden, so reversing direction
                // keeps the side already shown until today's row is seen again.
                if (previousFirstVisibleItem < firstVisibleItem && !isLookingAtToday) {
                    if (stickyToday.getVisibility() == View.GONE) {
                        stickyToday = topStickyView;
                        stickyToday.setVisibility(View.VISIBLE);
                    }
                } else if (previousFirstVisibleItem > firstVisibleItem && !isLookingAtToday) {
                    if (stickyToday.getVisibility() == View.GONE) {
                        stickyToday = bottomStickyView;
                        stickyToday.setVisibility(View.VISIBLE);
                    }
                }
                if (firstVisibleItem != previousFirstVisibleItem) {
                    previousFirstVisibleItem = firstVisibleItem;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void resetVisible() {
        stickyToday.setVisibility(View.GONE);
    }

    /**
     * Negative positions are ignored, leaving the previous index and click handlers in place.
     */
    public void setIndexOfToday(int indexToMonitor,
            View.OnClickListener onStickyViewClickListener) {
        if (indexToMonitor >= 0) {
            this.indexToMonitor = indexToMonitor;
            topStickyView.setOnClickListener(onStickyViewClickListener);
            bottomStickyView.setOnClickListener(onStickyViewClickListener);
        }
    }
}
