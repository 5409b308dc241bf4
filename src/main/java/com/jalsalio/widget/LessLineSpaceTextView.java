package com.jalsalio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView limited to two lines, ellipsized at the end,
 * and nudged up by a small negative top padding.
 */
public class LessLineSpaceTextView extends TextView {

    public LessLineSpaceTextView(Context context) {
        // Style -1 is passed as defStyle.
        super(context, null, -1);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public LessLineSpaceTextView(Context context, AttributeSet attrs) {
        // The three-argument constructor already sets the lines, ellipsis and -3 px top padding,
        // so the calls that follow repeat it.
        this(context, attrs, -1);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public LessLineSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The negative top padding moves text up 3 px; only constructors that go through this one
        // apply it.
        setPadding(0, -3, 0, 0);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
