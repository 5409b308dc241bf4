/*
 * Makes smoothScrollToPosition move at a fixed slow pace by starting a LinearSmoothScroller whose
 * time per pixel comes from SLOW_SCROLL_SPEED.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SlowScrollLinearLayoutManager extends LinearLayoutManager {

    private static final float SLOW_SCROLL_SPEED = 100f;

    public SlowScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
        int position) {

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(
            recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// Milliseconds per pixel, which is 100 ms per inch on any screen: 0.625 ms per
				// pixel at 160 dpi, so 1600 pixels take about one second.
				return SLOW_SCROLL_SPEED / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The layout manager supplies the direction toward the target, which the scroller
                // needs while the target view is not yet laid out.
                return SlowScrollLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
