package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * {@link DrawerLayout} whose interception of touch events can be switched off and on again.
 */
public class PodioDrawerLayout extends DrawerLayout {

	/**
	 * When false, every touch goes to the children and the drawer neither opens nor closes by
	 * dragging.
	 */
	private boolean drawerInterceptTouchEnabled;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public PodioDrawerLayout(Context context) {
		super(context);
		// Every constructor starts with interception on, matching the normal DrawerLayout.
		enableIntercept();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 * @param attrs
	 *            Attribute set
	 */
	public PodioDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableIntercept();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 * @param attrs
	 *            Attribute set
	 * @param defStyle
	 *            Style definition
	 */
	public PodioDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableIntercept();
	}

	private void enableIntercept() {
		drawerInterceptTouchEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (drawerInterceptTouchEnabled) {
			// Delegates only while enabled, so the drawer's own swipe handling is fully bypassed
			// when disabled.
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	public void setDrawerInterceptTouchEnabled(boolean enabledParam) {
		drawerInterceptTouchEnabled = enabledParam;
	}

}
