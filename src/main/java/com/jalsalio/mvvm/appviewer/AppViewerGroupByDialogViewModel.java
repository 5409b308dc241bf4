/*
 * Builds the group-by dialog's rows from the application's fields and tracks the one checked row,
 * sending each selection change back to the model. The constructor registers this object with the
 * model, so model results arrive through onModelChanged. A CURRENT_GROUP_BY result stores the
 * current field id and category flag. CACHE_INITIALIZED triggers a data refresh, and APPLICATION
 * turns active fields of allowed types into rows, pre-checking the one that matches the stored id.
 * For that pre-check to work, the group-by result has to arrive before the application result.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.Application;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * This view model is used for group by selection only.
 */
public class AppViewerGroupByDialogViewModel extends ViewModelSubject<AppViewerGroupByDialogViewModel.AppViewerGroupByDialogVMResults>
	implements ModelObserver<ApplicationModel.ApplicationMResults> {
	
	private String					mAppName;
	private ApplicationModel		mModel;
	private Resources				mResources;
	/**
	 * A value of -1 means no group-by is selected; it is set in the constructor and whenever the
	 * selection is cleared.
	 */
	private long					mGroupByFieldId;
	private boolean					mGroupByIsCategory;
	private AppViewerGroupByDialogRowViewModel mSelectedRow;
	
	public AppViewerGroupByDialogViewModel(String appName, ApplicationModel model, Context context) {
		mAppName = appName;
		mGroupByFieldId = -1; // Init to something not fetch able
		mGroupByIsCategory = false;
		
		mModel = model;
		// From here on, every model result is routed to onModelChanged.
		mModel.registerObserver(this);
		
		mResources = context.getResources();
	}

	public void fetchGroupByFields() {
		mModel.refreshModelData();
	}

	public String getGroupByDialogTitle() {
		return mResources.getString(R.string.group_app_name_by_dot, mAppName);
	}

	public long getGroupByFieldId() {
		return mGroupByFieldId;
	}

	public AppViewerGroupByDialogRowViewModel getSelectedView() {
		return mSelectedRow;
	}
	
	public boolean isCacheInitialized() {
		return mModel.isCacheInitialized();
	}
	
	public boolean isGroupByCategory() {
		return mGroupByIsCategory;
	}

	@Override
	public void onModelChanged(ApplicationModel.ApplicationMResults results) {
		// Only a non-error result updates the stored selection; on error the previous id and
		// category flag are kept.
		if (results.getType() == ApplicationModel.ApplicationMResults.Type.CURRENT_GROUP_BY && !results.isError()) {
			mGroupByFieldId = results.getGroupByFieldId();
			mGroupByIsCategory = results.isGroupByCategory();
			
		} else if (results.getType() == ApplicationModel.ApplicationMResults.Type.CACHE_INITIALIZED) {
			fetchGroupByFields();
			
		} else if (results.getType() == ApplicationModel.ApplicationMResults.Type.APPLICATION) {
			// The list is created before the error and null checks, so observers always get a
			// result, which is empty when the result is an error or the application is null.
			List<AppViewerGroupByDialogRowViewModel> groupByRows = new ArrayList<AppViewerGroupByDialogRowViewModel>();
			
			if (!results.isError()) {
				Application app = results.getApplication();
				if (app != null) {
					for (Field f : app.getFields()) {
						if (f.getStatus() == Field.Status.active) {
							long fieldId = f.getFieldId();
							String label = f.getLabel();
							Field.Type fieldType = f.getType();
							
							if (ApplicationModel.isAllowedGroupByType(fieldType)) {
								AppViewerGroupByDialogRowViewModel row = new AppViewerGroupByDialogRowViewModel(fieldId, label, fieldType);
								groupByRows.add(row);
								
								// For example, a stored id of 42 checks the row for field 42 and
								// makes it the selected row.
								if (row.getFieldId() == mGroupByFieldId) {
									row.setChecked(true);
									mSelectedRow = row;
								} 
							}
						}
					}
				}
			}
			
			notifyObservers(new AppViewerGroupByDialogVMResults(groupByRows));
		}
	}
	
	public void updateSelectedState(AppViewerGroupByDialogRowViewModel selectedView) {
		// There are three cases: with nothing selected, the tapped row becomes checked; a
		// different row moves the check; the same row unchecks and clears the group-by.
		if (mSelectedRow == null) {
			selectedView.setChecked(true);
			mSelectedRow = selectedView;
			
		} else if (mSelectedRow.getFieldId() != selectedView.getFieldId()) {
			selectedView.setChecked(true);
			mSelectedRow.setChecked(false);
			mSelectedRow = selectedView;
			
		} else if (mSelectedRow.getFieldId() == selectedView.getFieldId()) {
			mSelectedRow.setChecked(false);
			mSelectedRow = null;
		}
		
		// For example, with field 7 selected, tapping field 7 again sends -1 and false to the
		// model.
		if (mSelectedRow == null) {
			mGroupByFieldId = -1;
			mGroupByIsCategory = false;
		} else {
			mGroupByFieldId = mSelectedRow.getFieldId();
			mGroupByIsCategory = mSelectedRow.isCategory();
		}
		
		mModel.setGroupByFieldId(mGroupByFieldId, mGroupByIsCategory);
	}
	
	/**
	 * Carries the built rows to observers; the type is always APPLICATION.
	 */
	public static class AppViewerGroupByDialogVMResults {
		private List<AppViewerGroupByDialogRowViewModel> mGroupByRows;
		private Type mType;
		
		public AppViewerGroupByDialogVMResults(List<AppViewerGroupByDialogRowViewModel> groupByRows) {
			mGroupByRows = groupByRows;
			mType = Type.APPLICATION;
		}
		
		public List<AppViewerGroupByDialogRowViewModel> getGroupByList() {
			return mGroupByRows;
		}
		
		public Type getType() {
			return mType;
		}
		
		public enum Type {
			APPLICATION
		};
	}
}
