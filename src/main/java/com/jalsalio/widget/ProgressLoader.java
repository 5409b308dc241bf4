/*
 * Plays a frame animation as the background of an ImageView from the moment the view is
 * constructed. Each constructor sets the animation as the background and then starts it.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalsalio.R;

public class ProgressLoader extends ImageView {

	public ProgressLoader(Context context) {
		super(context);
		beginLoading();
	}

	public ProgressLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		beginLoading();
	}

	public ProgressLoader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		beginLoading();
	}

	private void beginLoading() {
		setBackgroundResource(R.anim.progress_loader);
		// The start is posted so it runs on a later UI-thread pass rather than inside the
		// constructor.
		post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) getBackground()).start();
			}
		});
	}

}
