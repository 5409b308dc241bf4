/*
 * Gives access to the app viewer's group-by dialog model, view-selection presenter and list view
 * model.
 */
package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.appviewer.groupbydialog.GroupByViewModel;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionPresenter;

public interface AppViewerProvider {
	GroupByViewModel getGroupByDialog();
	ViewSelectionPresenter getViewsDialog();
	AppViewerListViewModel getPresenter(); 
}
