/*
 * A Spinner that, whenever a selected view exists, sets its measured width to that view's width
 * plus its own left and right padding, and keeps the height that Spinner computed.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

public class DynamicWidthSpinner extends Spinner {

    public DynamicWidthSpinner(Context context) {
        super(context);
        // Selects position 0 at construction, so there is a current selection that getSelectedView
        // can return for measuring.
        setSelection(0);
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelection(0);
    }
    
    public DynamicWidthSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelection(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Runs the normal Spinner measurement first, which sets the height kept below and the
        // sizes read in this method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View selectedView = getSelectedView();

        if (selectedView != null) {
            // For example, a selected view 120 px wide with 8 px padding on each side gives a
            // measured width of 136 px.
            setMeasuredDimension(selectedView.getMeasuredWidth()+getPaddingLeft()+getPaddingRight() ,
                    getMeasuredHeight());     
        }

        else {
            // With no selected view, the width Spinner measured is kept unchanged.
            setMeasuredDimension(getMeasuredWidth(),
                    getMeasuredHeight());
        }
    }
}
