/*
 * Hosts a ReferenceSearchAssignerView as its whole content and forwards picking setup, listener
 * registration, picked-item access and state saving to it. The view is built in onCreateView, so
 * every other method here needs that call to have run first; before it the view field is null and
 * each forwarding call throws.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalio.gson.dao.TargetParamsDAO;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.widget.ReferenceSearchAssignerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Just a fragment that embeds the ReferenceSearchAssignerView
 * 
 */
public class ReferenceSearchAssignerFragment extends PodioFragment {

	/**
	 * Set only in onCreateView; a new view replaces it each time the fragment's view is recreated.
	 */
	private ReferenceSearchAssignerView mReferenceSearchAssignerView;

	public ArrayList<IReferenceSearch> getPickedReferenceSearches() {
		return mReferenceSearchAssignerView.getPickedReferenceSearches();
	}

	/**
	 * Encapsulates the ReferenceSearchAssignerView.initView method
	 * 
	 * @param targetParamsTask
	 *            passed on to the initView method
	 * @param allowOnlyOnePickedReferenceSearch
	 *            passed on to the initView method
	 * @param showContactIcon
	 *            passed on to the setContactIconVisible method
	 * @param disablePicking
	 *            passed on to the initView method
	 */
	public void initView(TargetParamsDAO targetParamsTask, boolean allowOnlyOnePickedReferenceSearch,
			boolean showContactIcon, boolean disablePicking) {
		// Only three of the four flags go to initView; showContactIcon is applied separately right
		// after.
		mReferenceSearchAssignerView
				.initView(targetParamsTask, allowOnlyOnePickedReferenceSearch, disablePicking);
		mReferenceSearchAssignerView.setContactIconVisible(showContactIcon);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mReferenceSearchAssignerView = new ReferenceSearchAssignerView(getActivity());
		// The saved Bundle is handed to the view so it can restore its own state when recreated.
		mReferenceSearchAssignerView.onCreateView(savedInstanceState);
		return mReferenceSearchAssignerView;
	}

	public void onSaveInstanceState(Bundle outState) {
		// The view's state is written into outState before the superclass saves its own.
		mReferenceSearchAssignerView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public void setOnReferenceSearchPickedListener(
			ReferenceSearchAssignerView.OnReferenceSearchesPicked listener) {
		mReferenceSearchAssignerView.setOnReferenceSearchesPickedListener(listener);
	}

	public void setPickedReferenceSearch(IReferenceSearch pickedReferenceSearch) {
		mReferenceSearchAssignerView.setPickedReferenceSearch(pickedReferenceSearch);
	}

	public void setPickedReferenceSearches(List<IReferenceSearch> pickedReferenceSearches) {
		mReferenceSearchAssignerView.setPickedReferenceSearches(pickedReferenceSearches);
	}
}
