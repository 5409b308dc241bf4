/*
 * Measures a GridView with an AT_MOST height far larger than any screen, so the grid sizes itself
 * to fit all its rows instead of scrolling. After each measure pass it tells an optional listener.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows at full height, for use inside a ScrollView.
 */
public class ScrollViewableGridView extends GridView {

    public interface OnMeasuredListener {
        void onMeasured();
    }

    private OnMeasuredListener onMeasuredListener;

    public ScrollViewableGridView(Context context) {
        super(context);
    }

    public ScrollViewableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Runs on every measure pass, and a single layout can have several.
        if (onMeasuredListener != null) {
            onMeasuredListener.onMeasured();
        }
    }

    public void setOnMeasuredListener(OnMeasuredListener listener) {
        onMeasuredListener = listener;
    }
}
