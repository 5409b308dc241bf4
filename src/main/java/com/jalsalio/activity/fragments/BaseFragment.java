/*
 * Provides a fragment base that binds to its host activity through three interfaces cast in
 * onAttach, and gates data refreshes on a timestamp. markRefreshed stamps the time and sets
 * loaded; onResume, and onHiddenChanged when the fragment is shown again, call markRefreshed and
 * then onRefreshComplete once more than refreshIntervalMillis has passed since that stamp.
 * Activity results go through a listener parked in the host's store under the listener class name,
 * so launchForResult must run before the matching onActivityResult. Host helpers cast the activity
 * to ToolbarActivity and return early while the fragment is detached.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalsalio.activity.ToolbarActivity;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.ActivityHost.ActivityResultListener;
import com.jalsalio.mvvm.AuthFragment;
import com.jalsalio.mvvm.files.FilesListener;

import view.LoadingListener;
import view.ScreenView;

/**
 * Base fragment that remembers whether its data was loaded and refreshes it
 * when it is resumed after the 20 minute refresh interval.
 */
public abstract class BaseFragment extends Fragment implements ActivityHost {

	protected boolean loaded = false;
	protected ScreenView host;
	private FilesListener fileHost;
	protected long refreshIntervalMillis = 1200000L;
	/**
	 * Set at construction, so the interval counts from creation until the first markRefreshed.
	 */
	protected long lastRefreshMillis = System.currentTimeMillis();
	private LoadingListener hostCallbacks;
	
	
	/**
	 * False until markRefreshed has run once; afterwards true when strictly more than the interval
	 * has passed, e.g. stamped at 0 with the default 1,200,000 ms, it turns true at 1,200,001.
	 */
	private boolean isRefreshDue() {
		return loaded && ((System.currentTimeMillis() - lastRefreshMillis) > refreshIntervalMillis);
	}

	/**
	 * Marks the fragment's data as freshly loaded
	 */
	public void markRefreshed() {
		lastRefreshMillis = System.currentTimeMillis();
		loaded = true;
	}

	@Override
	public void launchForResult(ActivityResultListener activityResultListener, Intent intent, int requestCode) {
		// The listener lives in the store rather than in a field, and onActivityResult reads it
		// back under the same key.
		getStore().put(ActivityResultListener.class
				.getName(), activityResultListener);
			
			startActivityForResult(intent, requestCode);
			
		
	}
	/**
	 * The default no-op
	 */
	public void onRefreshComplete(){
		
	}
	
	public void refreshHost() { 
		host.onBackPressed2();
	}

	public void setHostTitle(String title) {
		if (title != null) host.showMessage(title);
	}

	public void openHostScreen(Intent intent) { 
		if(isActivityGone())return;	
		((ToolbarActivity)getActivity()).handleIntent(intent);
	}

	public void openHostPrimary() { 
		if(isActivityGone())return;	
		((ToolbarActivity)getActivity()).startLoadingAnimation();
	}

	protected void startBackgroundService(Intent intent) {
		Context context = getActivity();
		if (context != null) context.startService(intent);		
	}

	public void openHostSecondary() {
		if(isActivityGone())return;	
		((ToolbarActivity)getActivity()).stopLoadingAnimation();
	}	

	protected void refreshOptionsMenu() { 
		FragmentActivity context = getActivity();
		if (context != null) context.supportInvalidateOptionsMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultListener activityResultListener = (ActivityResultListener) getStore().get(ActivityResultListener.class.getName());
		// Dispatches once and then clears the key, so a later result without a new launchForResult
		// reaches no listener.
		if(activityResultListener != null) {
			activityResultListener.onActivityResult(this, requestCode, resultCode, data);
			getStore().put(ActivityResultListener.class.getName(), null);
		}
	}

	@Override
	public void onAttach(Activity activity) { //## The activity has to implement the host interfaces
		super.onAttach(activity);	
		try {
			host = (ScreenView) activity;
			fileHost = (FilesListener) activity;
			hostCallbacks = (LoadingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement interface: " + Log.getStackTraceString(e));
		}
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		host.createOptionsMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Being shown after a hide counts as a resume, so the refresh check also runs here.
		if(!hidden)onResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		// markRefreshed runs before the callback, so a subclass that overrides it, as
		// SpacesFragment does to fetch data, starts that work first.
		if(isRefreshDue()){
			markRefreshed();
			onRefreshComplete();
		}
	}

	//############# UTIL METHODS #################

	@Deprecated
	protected View findViewCompat(int resId) {
		return (View) getActivity().findViewById(resId); 
	}

	public FilesListener getFileHost() {
		return fileHost;
	}

	public LoadingListener getHostCallbacks() {
		return hostCallbacks;
	}
	
	/**
	 * Every store read and write goes through the host, so onAttach must have run before any call.
	 */
	public AuthFragment getStore() {
		return host.getAuthFragment();
	}

	protected boolean isActivityGone() {
		return getActivity() == null;
	}

}
