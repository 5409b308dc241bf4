/*
 * Adds action-bar handling on top of the drawer activity: a title kept across drawer open and
 * close, an up button, a region-dependent background and an animated loading background. onCreate
 * builds the loading drawable sized to the theme's action bar height. startLoadingAnimation swaps
 * it in as the bar background and arms a 20-second timeout. stopLoadingAnimation, which also runs
 * on pause and from showProgress when nothing is busy, restores the normal background. A single
 * Handler is shared by every instance, so clearing it affects the timeouts of all of them.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.config.AppConfig;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.widget.IndeterminateProgressDrawable;

public abstract class ToolbarActivity extends MainDrawerActivity {
    /**
     * Static, so one handler and its queue serve all instances; created with no looper argument,
     * it binds to the looper of the thread that loads the class.
     */
    private static final Handler uiHandler = new Handler();
    /**
     * Built once in the static block below and started each time hideProgress runs.
     */
    private static final Intent homeIntent;
    /**
     * Null when the theme provides no action bar; the start, stop and setToolbarEnabled methods
     * check for this.
     */
    private ActionBar actionBar;
    /**
     * Last text shown by showMessage, put back when the drawer closes.
     */
    private String title;
    private IndeterminateProgressDrawable loadingAnimation;
    /**
     * When false, start and stop leave the bar background alone.
     */
    private boolean animateEnabled;
    private Drawable solidBackground;

    public enum ExitMode {
        EXIT_BACK,
        EXIT_UP,
        EXIT_UNDEFINED;
    }

    /**
     * Each frame invalidation sets the drawable again as the bar background, so the bar redraws
     * the new frame.
     */
    private final IndeterminateProgressDrawable.InvalidateListener animationCallback = new IndeterminateProgressDrawable.InvalidateListener() {
        @Override
        public void invalidateDrawable(Drawable invalidatedDrawable) {
            actionBar.setBackgroundDrawable(invalidatedDrawable);
        }
    };

    static {
        homeIntent = ActivityIntents.streamIntent();
    }

    public ToolbarActivity() {
        this.title = "";
    }

    /**
     * An up press runs hideProgress unless a subclass claims it through isCustomUpHandled; either
     * way the event counts as handled. Any other item returns false.
     */
    private boolean onHomeSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!this.isCustomUpHandled()) {
                this.hideProgress();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Staging builds show a flat secondary-colour bar; every other region uses the solid drawable
     * loaded in onCreate.
     */
    private void updateBackground() {
        if (AppConfig.getRegion() == AppConfig.ServerRegion.STAGING) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    this.getResources().getColor(R.color.color_secondary)));
        } else {
            actionBar.setBackgroundDrawable(solidBackground);
        }
    }

    @Override
    public void showMessage(String message) {
        // A null message is ignored and the current title stays.
        if (message != null) {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(message);
            title = message;
        }
    }

    @Override
    protected void onDrawerClosedExtra() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    protected void onDrawerOpenedExtra() {
        // While the drawer is open, the bar shows the app name instead of the screen title.
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.app_name));
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // Ends the loading animation once hasBusyRequests reports no pending work.
        if (!hasBusyRequests()) {
            stopLoadingAnimation();
        }
    }

    @Override
    public void hideProgress() {
        startActivity(homeIntent);
    }

    /**
     * Subclasses return true to keep onHomeSelected from running hideProgress.
     */
    protected boolean isCustomUpHandled() {
        return false;
    }

    public void setTitleById(int titleId) {
        // Ids of zero or less are skipped, so 0 can be passed to mean no title.
        if (titleId > 0) {
            showMessage(this.getString(titleId));
        }
    }

    public void setAnimateEnabled(boolean enabled) {
        animateEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            animateEnabled = true;

            Resources resources = this.getResources();
            // Reads the theme's actionBarSize. getDimension returns pixels and the cast truncates,
            // so 56dp at density 2.75 gives 154.0 and then 154.
            int sizeAttr [] = new int[]{ android.R.attr.actionBarSize };
            TypedArray values = getBaseContext().getTheme().obtainStyledAttributes(sizeAttr);
            int barHeight = (int)(values.getDimension(0, 0));

            loadingAnimation = new IndeterminateProgressDrawable(barHeight);
            loadingAnimation.setInvalidateListener(animationCallback);

            solidBackground = resources.getDrawable(R.drawable.actionbar_solid_podio);

            updateBackground();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; only an item it leaves unhandled is checked for
        // the up button.
        boolean res = super.onOptionsItemSelected(item);
        if (!res) {
            return this.onHomeSelected(item);
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation and clears the pending timeout, so nothing keeps running while the
        // activity is paused.
        this.stopLoadingAnimation();
    }

    public void setToolbarEnabled(boolean enabled) {
        if (actionBar != null) {
            if (enabled) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Uses actionBar without a null check, so call this only when onCreate found an action bar.
     */
    public void setHomeUpEnabled(boolean enable) {
        actionBar.setDisplayHomeAsUpEnabled(enable);
        actionBar.setDisplayShowHomeEnabled(enable);
    }

    public void startLoadingAnimation() {
        // Posted to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionBar != null) {
                    if (animateEnabled) {
                        if (loadingAnimation != null) {
                            // Starting only when the animation is idle keeps repeated calls from
                            // stacking extra timeouts.
                            if (!loadingAnimation.isRunning()) {
                                actionBar.setBackgroundDrawable(loadingAnimation);
                                loadingAnimation.start();
                                // Safety cap of 20 * 1000 = 20000 ms, after which the animation
                                // stops even if stop is never called.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoadingAnimation();
                                    }
                                }, 20 * 1000);
                            }
                        }
                    }
                }
            }
        });
    }

    public void stopLoadingAnimation() {
        // Runs on the UI thread, like the start call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionBar != null) {
                    if (animateEnabled) {
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                            updateBackground();
                        }
                    }
                }

                if (uiHandler != null) {
                    // Passing null removes every pending callback and message on the shared
                    // handler, including the 20-second timeout, for all instances. This runs even
                    // when animation is disabled.
                    uiHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }
}
