/*
 * Base dialog fragment that requires its host activity to implement ScreenView and passes
 * options-menu creation, session lookup and session refreshing to it. It also keeps an idle timer:
 * markActive starts it. onResume restarts the timer once more than timeoutMillis has passed, and
 * onHiddenChanged calls onResume whenever the fragment is shown again.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.DialogFragment;

import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.mvvm.AuthFragment;
import view.ScreenView;

public class PodioDialogFragment extends DialogFragment {
    protected long lastActivityTime;
    /**
     * 1,200,000 ms, which is 20 minutes.
     */
    protected long timeoutMillis = 20 * 60 * 1000;

    protected boolean sessionActive = false;
    private ScreenView activityListener;

    public PodioDialogFragment() {
        super();
        this.lastActivityTime = System.currentTimeMillis();
    }

    private boolean isSessionExpired() {
        // False until markActive has run once. Example: markActive at 0 ms and a resume at
        // 1,200,001 ms count as expired, and markActive then resets the clock.
        return sessionActive && (System.currentTimeMillis() - this.lastActivityTime) > timeoutMillis;
    }

    public void notifyActivity() {
        if (!isActivityGone()) {
            // Cast fails unless the host is a ToolbarActivity.
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            activity.startLoadingAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the host, so a wrong host fails at
            // attach time rather than at first use.
            activityListener = (ScreenView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PodioActivityListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activityListener.createOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSessionExpired()) {
            markActive();
        }
    }

    public void onPodioInit() {
    }

    public AuthFragment getPodioSession() {
        return activityListener.getAuthFragment();
    }


    protected boolean isActivityGone() {
        return getActivity() == null;
    }

    public void markActive() {
        this.lastActivityTime = System.currentTimeMillis();
        sessionActive = true;
    }

    public void refreshSession() {
        activityListener.onBackPressed2();
    }
}
