/*
 * Base activity that adds action bar handling on top of PodioActivity. It sets up home-as-up, the
 * logo and a background, which is a pink colour for the staging host configuration and the solid
 * drawable otherwise. startRefreshAnimation swaps that background for an animated
 * RefreshAnimationDrawable. The animation ends when stopRefreshAnimation is called, when the
 * activity pauses, when the last busy request completes, or after 20 seconds from a watchdog
 * handler. Titles set through setActionBarTitle are remembered and restored when the drawer
 * closes. Home presses that no subclass claims through onUpPressed start the stream intent.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.PodioRetainFragment;
import com.jalsalio.widget.RefreshAnimationDrawable;

public abstract class PodioActionBarActivity extends PodioActivity {

	public static enum ExitStrategy {
		EXIT_BACK, EXIT_UP, EXIT_UNDEFINED
	}

	/**
	 * Built once when the class loads and shared by every instance; goUp reuses the same Intent
	 * object.
	 */
	private static final Intent PARENT_INTENT = ActivityIntentBuilder.buildStreamIntent(PodioApplication
			.getContext());

	private ActionBar actionBar;
	private boolean isRefreshVisible;
	private Drawable solidDrawable;
	private RefreshAnimationDrawable refreshDrawable;
	/**
	 * Static, so one handler serves all subclasses: removeCallbacksAndMessages(null) in any
	 * instance also cancels watchdog stops posted by another.
	 */
	private static final Handler REFRESH_WATCH_DOG = new Handler();

	private PodioRetainFragment mRetainFragment;

	/**
	 * Empty until setActionBarTitle stores a title, so closing the drawer before that shows an
	 * empty title.
	 */
	private String actionBarTitleWhenDrawerIsClosed = "";

	/**
	 * Each animation frame is set as the action bar background; refreshDrawable only exists when
	 * actionBar is non-null, so actionBar is set whenever this runs.
	 */
	private final RefreshAnimationDrawable.RefreshAnimationCallback callback= new RefreshAnimationDrawable.RefreshAnimationCallback() {

		@SuppressWarnings("deprecation")
		@Override
		public void invalidateDrawable(Drawable drawable) {
            actionBar.setBackgroundDrawable(drawable);
		}

	};

	@Override
	public PodioRetainFragment getRetainFragment() {
		return mRetainFragment;
	}

	protected void goUp() {
		startActivity(PARENT_INTENT);
	}

	/**
	 * @return true if the item selected was handled
	 */
	private boolean handleOnOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!onUpPressed()) {
				goUp();
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void initiateRetainFragment(final FragmentManager fragmentManager) {
		// Looked up by class-name tag so a recreated activity reuses the existing retained
		// fragment instead of adding a second one.
		mRetainFragment = (PodioRetainFragment) fragmentManager
				.findFragmentByTag(PodioRetainFragment.class.getName());

		if (mRetainFragment == null) {

			mRetainFragment = new PodioRetainFragment();
			// The field holds the new fragment at once, even though the add is committed later.
			fragmentManager.beginTransaction()
					.add(mRetainFragment, PodioRetainFragment.class.getName())
					.commit();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		actionBar = getSupportActionBar();

        // Without an action bar, refreshDrawable stays null and both animation methods skip the
        // drawable work.
        if (actionBar != null) {
            
        	actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setLogo(R.drawable.actionbar_logo);
			isRefreshVisible = true;

			Resources resources = getResources();
            // Sizes the animation to the default action bar height in pixels.
            int height = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
            refreshDrawable = new RefreshAnimationDrawable(height);
			refreshDrawable.setAnimationCallback(callback);

			solidDrawable = resources.getDrawable(R.drawable.actionbar_solid_podio);

            setActionBarBackgroundDrawable();

        }

		initiateRetainFragment(getSupportFragmentManager());
		
	}

	@Override
	protected void onDrawerClosed() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// Restores the last title given to setActionBarTitle, which onDrawerOpened replaced with
		// the app name.
		actionBar.setTitle(actionBarTitleWhenDrawerIsClosed);
		
	}

	@Override
	protected void onDrawerOpened() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.app_name));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first; the home handling here runs only when it returns
		// false.
		boolean result = super.onOptionsItemSelected(item);
		if (!result) {
			result = handleOnOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the animation and clears pending watchdog stops whenever the activity leaves the
		// foreground.
		stopRefreshAnimation();
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// While other requests are still busy the animation keeps running until the last one
		// completes.
		if (!hasBusyRequests()) {
			stopRefreshAnimation();
		}
	}

	/**
	 * Hook for subclasses: return true to claim home and skip goUp.
	 */
	protected boolean onUpPressed() {
		return false;
	}

	@SuppressWarnings("deprecation")
	private void setActionBarBackgroundDrawable() {
		if (AppBuildConfig.getHostConfiguration() == AppBuildConfig.HOST_CONFIGURATION.STAGING) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.podio_pink)));
		} else {
			actionBar.setBackgroundDrawable(solidDrawable);
		}		
	}

	public void setActionBarTitle(final int resId) {

		// Resource ids of zero or less are ignored.
		if (resId > 0) {
			String title = getString(resId);
			setActionBarTitle(title);
		}
	}

	public void setActionBarTitle(final String title) {

		if (title != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
			// Remembered so onDrawerClosed can put it back.
			actionBarTitleWhenDrawerIsClosed = title;
		}
	}

	public void setIsRefreshVisibile(boolean isRefreshVisible) {
		// When false, start and stop skip the drawable, though stop still clears the watchdog.
		this.isRefreshVisible = isRefreshVisible;
	}

	public void setUpButtonEnabled(boolean enable) {
    	actionBar.setDisplayHomeAsUpEnabled(enable);
    	actionBar.setDisplayShowHomeEnabled(enable);
	}

	public void startRefreshAnimation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (actionBar != null && isRefreshVisible
						&& refreshDrawable != null) {
					// Only a stopped animation is started, so repeated calls do not stack
					// watchdogs; the watchdog fires after 1000 * 20 = 20000 ms.
					if (!refreshDrawable.isRunning()) {

                        actionBar.setBackgroundDrawable(refreshDrawable);

						refreshDrawable.start();
						REFRESH_WATCH_DOG.postDelayed(new Runnable() {

							@Override
							public void run() {
								stopRefreshAnimation();
							}
						}, 1000 * 20);
					}
				}
			}
		});
	}

	public void stopRefreshAnimation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (actionBar != null && isRefreshVisible
						&& refreshDrawable != null) {
					refreshDrawable.stop();
					setActionBarBackgroundDrawable();
				}
				if (REFRESH_WATCH_DOG != null) {
					// Removes every pending message on the shared handler, so no queued watchdog
					// fires later.
					REFRESH_WATCH_DOG.removeCallbacksAndMessages(null);
				}
			}
		});
	}

}
