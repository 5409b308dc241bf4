package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;

import com.jalsalio.activity.PodioActionBarActivity;
import com.jalsalio.activity.interfacas.ActivityForResultStarter;
import com.jalsalio.activity.interfacas.PodioActivityListener;
import com.jalsalio.mvvm.PodioRetainFragment;

/**
 * The way to inflate and setup & manage UI is with this fragment. Please use these features  
 *
 */
public abstract class PodioFragment extends Fragment implements ActivityForResultStarter
{
    // Refresh
    protected boolean mInitialRefreshLaunched = false;
    /**
     * Resumes within 20 minutes of the last refresh do not refresh again.
     */
    protected long mResumeSkipRefreshTime = 20 * 60 * 1000; // 20 minutes
    /**
     * This starts at construction time. Resumes do nothing until refresh has run once, because
     * mInitialRefreshLaunched gates isTimeToRefresh.
     */
    protected long mLastRefreshTimeStamp = System.currentTimeMillis();
	
    private PodioActivityListener mPodioListener;

	public void dispatchTouchEvent(MotionEvent e)
	{
		// ---------------------------------------------
		// Override this to get all touch events
		// ---------------------------------------------
	}
	
	protected View findViewById(int id)
	{
        return getActivity().findViewById(id);
	}

    public PodioRetainFragment getRetainFragment()
    {
        return mPodioListener.getRetainFragment();
    }

	protected boolean isActivityNull()
	{
        return getActivity() == null;
	}

    /*
      * If refresh enabled --> refresh occured and X minutes are passed
      */
    private boolean isTimeToRefresh()
    {
        // Returns false until refresh has run once, then true after more than
        // mResumeSkipRefreshTime ms.
        return mInitialRefreshLaunched && System.currentTimeMillis() - mLastRefreshTimeStamp > mResumeSkipRefreshTime;
    }

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
        try
        {
            mPodioListener = (PodioActivityListener) activity;

        }
        catch (ClassCastException e)
        {
            // The host activity has to implement PodioActivityListener, because other calls use
            // mPodioListener without a null check.
            throw new ClassCastException(activity.toString() + " must implement PodioActivityListener");
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Make sure menu is always refreshed
		mPodioListener.refreshOptionsMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);	
	}
	
	/*
	 * When the fragment is shown again, treat it as resumed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (hidden == false)
		{
			// Showing a hidden fragment runs onResume again, so the stale-refresh check also
			// applies there.
			onResume();
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        if (isTimeToRefresh())
        {
            refresh();
        }
    }
	
	// ---------------------------------------------
	// Don't forget to call super.refresh
	// ---------------------------------------------
	public void refresh()
    {
        // Overrides must call super, or the timer and mInitialRefreshLaunched are never updated.
        // Subclasses check that flag to decide whether to show a spinner or start the first
        // refresh.
        mLastRefreshTimeStamp = System.currentTimeMillis();
        mInitialRefreshLaunched = true;
	}

    public void refreshEverything()
    {
        mPodioListener.refreshEverything();
    }

	// ---------------------------------------------
	// Override this if you don't want to refresh everything
	// on the UI. Example: Profile notification tab in actionbar
	// clicked, we should requery the Cursor only, not refresh everything
	// ---------------------------------------------
	public void requeryFragment() {}

	public void startActionBarRefreshAnimation()
	{
        if (!isActivityNull())
        {
            ((PodioActionBarActivity) getActivity()).startRefreshAnimation();
        }
	}
	
	/**
	 * Does nothing while the fragment is detached. The cast assumes the host activity is a
	 * PodioActionBarActivity.
	 */
	public void startAPIService(Intent intent)
	{
        if (!isActivityNull())
        {
            ((PodioActionBarActivity) getActivity()).startAPIService(intent);
        }
	}
}
