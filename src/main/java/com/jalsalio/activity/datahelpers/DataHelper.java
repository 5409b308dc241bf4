package com.jalsalio.activity.datahelpers;

import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;

/**
 * Base for helpers that act on server data from an activity
 * 
 */
public class DataHelper {

	/**
	 * Callback for when data has been updated
	 * 
	 */
	public interface Callback {
		/**
		 * Called when data has been updated
		 * 
		 * @param refreshing
		 *            Flag passed on by the helper that did the update
		 */
		public void onResult(boolean refreshing);
	}

	/**
	 * Shared state for subclasses. The service is fetched from the application once, when the
	 * helper is built.
	 */
	protected MainDrawerActivity activity;
	protected Callback callback;

	protected ApiIntents service;

	/**
	 * Initializes the helper
	 * 
	 * @param activity
	 *            The activity
	 * @param callback
	 *            Callback for when the data is updated
	 */
	public DataHelper(MainDrawerActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		this.service = PodioApplication.getService();
	}
}
