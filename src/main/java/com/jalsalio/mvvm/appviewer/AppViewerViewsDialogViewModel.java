/*
 * Turns the model's events into dialog rows and tracks which view is selected. The constructor
 * registers this object with the model. A CURRENT_VIEW_ID event updates the selected id and name,
 * and CACHE_INITIALIZED triggers a network fetch. A successful VIEWS event builds an all-items
 * row, private and public section headers and one row per view, then sorts the rows and publishes
 * them to the fragment. Taps come back through updateSelectedState, which moves the check mark and
 * passes the choice to the model to be stored.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.mvvm.appviewer.AppViewerViewsDialogModel.AppViewerViewsDialogMResults;
import com.jalsalio.sdk.domain.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppViewerViewsDialogViewModel extends ViewModelSubject<AppViewerViewsDialogViewModel.AppViewerViewsDialogVMResults>
		implements ModelObserver<AppViewerViewsDialogMResults> {

	/**
	 * Wraps the sorted row list that is passed to the fragment; VIEWS is its only type.
	 */
	public static class AppViewerViewsDialogVMResults {
		public static enum Type {
			VIEWS
		}

		private Type mType;
		private List<IAppViewerViewDialogRow> mViewsRows;

		public AppViewerViewsDialogVMResults(List<IAppViewerViewDialogRow> viewsRows) {
			this.mViewsRows = viewsRows;
			this.mType = Type.VIEWS;
		}

		public Type getType() {
			return mType;
		}

		public List<IAppViewerViewDialogRow> getViewsList() {
			return mViewsRows;
		}
	}

	private long mAppId;
	private String mAppName;

	private long mViewId;
	private String mViewName;

	private AppViewerViewsDialogModel mModel;

	private Resources mResources;

	private List<IAppViewerViewDialogRow> mViewRows;

	private IAppViewerViewDialogRow mSelectedView;

	public AppViewerViewsDialogViewModel(long appId, String appName, AppViewerViewsDialogModel model, Context context) {
		this.mAppId = appId;
		this.mAppName = appName;

		// View id 0 stands for the all-items row, so the default name is the all-items text
		// formatted with the app name.
		this.mViewId = 0;
		this.mViewName = context.getString(R.string.all_items_of_app, mAppName);

		this.mModel = model;
		this.mModel.registerObserver(this);

		this.mResources = context.getResources();
	}

	public void fetchViews() {
		mModel.refreshModelData();
	}

	public long getAppId() {
		return mAppId;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getGroupByText() {
		return mResources.getString(R.string.group_app_name_by_dot, mAppName);
	}

	public IAppViewerViewDialogRow getSelectedView() {
		return mSelectedView;
	}

	public long getViewId() {
		return mViewId;
	}

	public String getViewName() {
		return mViewName;
	}

	public List<IAppViewerViewDialogRow> getViewRows() {
		return mViewRows;
	}

	public boolean isCacheInitialized() {
		return mModel.isCacheInitialized();
	}

	@Override
	public void onModelChanged(AppViewerViewsDialogMResults result) {
		// The id is read from the model rather than from the event; the two match because the
		// model sets its fields before notifying. Whenever the id is 0, the all-items text
		// replaces any stored name.
		if (result.getType() == AppViewerViewsDialogMResults.Type.CURRENT_VIEW_ID && !result.isError()) {
			this.mViewId = mModel.getViewId();
			if (mViewId == 0) {
				this.mViewName = mResources.getString(R.string.all_items_of_app, mAppName);
			} else {
				this.mViewName = result.getViewName();
			}
		} else if (result.getType() == AppViewerViewsDialogMResults.Type.CACHE_INITIALIZED) {
			// The cached list has already been published by this point, so this only asks for a
			// fresh copy from the network.
			fetchViews();
		} else if (!result.isError()
				&& result.getType() == AppViewerViewsDialogMResults.Type.VIEWS) {
			// A new list is built for every VIEWS event, so rows from earlier events are no longer
			// shown.
			mViewRows = new ArrayList<IAppViewerViewDialogRow>();

			IAppViewerViewDialogRow allRow = new AppViewerViewDialogSectionAndAllRowViewModel(
					mResources.getString(R.string.all_items_of_app, mAppName), true,
					0);
			mViewRows.add(allRow);

			// The all-items row is checked when the current id is 0, matching the default set in
			// the constructor.
			if (this.mViewId == 0) {
				allRow.setChecked(true);
				mSelectedView = allRow;
			}

			// Each header is added at most once, when the first view of that kind appears; with no
			// private views, no private header is added.
			boolean privateSectionAdded = false;
			boolean publicSectionAdded = false;
			for (View view : result.getViewResults()) {
				if (view.isPrivate()) {
					if (!privateSectionAdded) {
						mViewRows.add(new AppViewerViewDialogSectionAndAllRowViewModel(
								mResources.getString(R.string.private_views), true,
								1));

						privateSectionAdded = true;
					}
				} else {
					if (!publicSectionAdded) {
						mViewRows.add(new AppViewerViewDialogSectionAndAllRowViewModel(
								mResources.getString(R.string.public_views), false,
								1));

						publicSectionAdded = true;
					}
				}

				IAppViewerViewDialogRow viewRow = new AppViewerViewDialogContentRowViewModel(mModel, view);

				// Only the row whose id equals the current id is checked and becomes the selected
				// row.
				if (view.getId() == this.mViewId) {
					viewRow.setChecked(true);
					mSelectedView = viewRow;
				}

				mViewRows.add(viewRow);
			}

			// The final order comes from the rows' own comparison and not from insertion order, so
			// the headers added inside the loop end up wherever that comparison puts them.
			Collections.sort(mViewRows);

			notifyObservers(new AppViewerViewsDialogVMResults(mViewRows));
		}
	}

	/**
	 * Tapping the row that is already selected leaves the check marks as they are, but the choice
	 * is still written to the model again.
	 */
	public void updateSelectedState(IAppViewerViewDialogRow selectedView) {
		// First time to check a row, mSelectedView will be null
		if (mSelectedView == null) {
			selectedView.setChecked(true);
			mSelectedView = selectedView;
		} else if (mSelectedView.getViewId() != selectedView.getViewId()) {
			selectedView.setChecked(true);
			mSelectedView.setChecked(false);
			mSelectedView = selectedView;
		}

		mViewId = mSelectedView.getViewId();
		mViewName = mSelectedView.getName();

		// The model stores the choice and sends CURRENT_VIEW_ID, which comes back into
		// onModelChanged and sets the same id and name again.
		mModel.setViewId(mViewId, mViewName);
	}
}
