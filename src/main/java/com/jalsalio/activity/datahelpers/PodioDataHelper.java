package com.jalsalio.activity.datahelpers;

import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;

/**
 * Normally the data will be fetched from the content provider directly in the
 * activities itself using a ContentManager, but sometimes some boolean flags
 * needs to be updated which requires a little bit of code for doing that. This
 * class handles this code in a central place.
 */
public class PodioDataHelper {

	/**
	 * Fields are shared with subclasses; mAPI is set here from the application, so subclasses need
	 * not set it again.
	 */
	protected PodioActivity mActivity;
	protected OnDataChangedListener mDataChangedListener;
	protected API mAPI;

	/**
	 * The DataHelper listener which is notified about data changes
	 */
	public interface OnDataChangedListener {

		/**
		 * Used to callback the about a possible change of the data.
		 * 
		 * @param dataHasChanged
		 *            if the data has actually changed
		 */
		public void onDataChanged(boolean dataHasChanged);
	}

	/**
	 * Both arguments are stored without a null check; a null listener is allowed since subclasses
	 * test it before calling.
	 */
	public PodioDataHelper(PodioActivity activity,
			OnDataChangedListener dataChangedListener) {
		mActivity = activity;
		mDataChangedListener = dataChangedListener;
		mAPI = PodioApplication.getAPI();
	}
}
