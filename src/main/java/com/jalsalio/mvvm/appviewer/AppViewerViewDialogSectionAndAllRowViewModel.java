/*
 * Acts as either the all row (type 0) or a section header (type 1) in the views dialog, chosen by
 * viewType. Its compareTo gives this order: all row, private header, private views, shared header,
 * shared views.
 */
package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.ViewModelSubject;

public class AppViewerViewDialogSectionAndAllRowViewModel extends
		ViewModelSubject<Void> implements IAppViewerViewDialogRow {

	private String mName;
	private boolean mPrivate;
	private int mViewType;
	private boolean mChecked;

	public AppViewerViewDialogSectionAndAllRowViewModel(String name,
			boolean isPrivate, int viewType) {
		mName = name;
		mPrivate = isPrivate;
		mViewType = viewType;
	}

	@Override
	public int compareTo(IAppViewerViewDialogRow obj) {
		// Stays 0 for any other viewType.
		int equals = 0;

		// View types: 0 = "all" row, 1 = section header, 2 = content row.
		if (mViewType == 0) {
			equals = (obj.getViewType() != 0 ? -1
					: 0);

		} else if (mViewType == 1) {
			if (obj.getViewType() == 0) {
				equals = 1;

			} else if (obj.getViewType() == 1) {
				// Two headers tie when their privacy matches; otherwise the private one comes
				// first.
				equals = (mPrivate && obj.isPrivate() || (!mPrivate && !obj
						.isPrivate())) ? 0 : (mPrivate && !obj.isPrivate() ? -1
						: 1);

			} else if (obj.getViewType() == 2) {
				// A private header goes before every content row; a shared header goes after
				// private views and before shared ones.
				equals = (mPrivate ? -1 : (obj.isPrivate() ? 1
						: (!obj.isPrivate() ? -1 : 0)));
			}
		}

		return equals;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public long getViewId() {
		return 0;
	}

	@Override
	public int getViewType() {
		return mViewType;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	public boolean isPrivate() {
		return mPrivate;
	}

	@Override
	public void setChecked(boolean checked) {
		// Section headers can never be checked.
		if (mViewType != 1) {
			mChecked = checked;
		}
	}
}
