/*
 * Wraps one SDK View as a content row (type 2) in the views dialog. It reads the name, id, item
 * count and private flag from the View and holds a checked flag that is set from outside.
 */
package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.View;

public class AppViewerViewDialogContentRowViewModel extends ViewModelSubject<Void> implements
		IAppViewerViewDialogRow {
	
	private AppViewerViewsDialogModel mModel;
	private View mView;
	private boolean mChecked;

	public AppViewerViewDialogContentRowViewModel(AppViewerViewsDialogModel model, View view) {
		mModel = model;
		mView = view;
	}

	@Override
	public int compareTo(IAppViewerViewDialogRow obj) {
		int equals = 1;

		// "All" rows and section headers define the ordering themselves.
		if (obj.getViewType() == 0 || obj.getViewType() == 1) {
			// Negates the other row's answer. For example, the all row returns -1 against this
			// row, so this returns 1 and the row sorts after it.
			equals = -1 * obj.compareTo(this);

		} else if (isPrivate() && obj.isPrivate() || (!isPrivate() && !obj.isPrivate())) {
			// Within the same group, names are compared upper-cased, so case does not change the
			// order. Otherwise a private view comes first.
			equals = getName().toUpperCase().compareTo(obj.getName().toUpperCase());

		} else if (isPrivate() && !obj.isPrivate()) {
			equals = -1;

		} else if (!isPrivate() && obj.isPrivate()) {
			equals = 1;

		} else {
			equals = 0;

		}

		return equals;
	}

	public int getItemCount() {
		return mView.getItemsCount();
	}

	@Override
	public String getName() {
		return mView.getName();
	}

	@Override
	public long getViewId() {
		return mView.getId();
	}

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	public boolean isPrivate() {
		return mView.isPrivate();
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
	}

}
