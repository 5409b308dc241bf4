/*
 * Contract for a row that can be sorted against other rows and carries a name, a view id, a view
 * type, a private flag and a checked state that can be changed.
 */
package com.jalsalio.mvvm.appviewer;

public interface IAppViewerViewDialogRow extends Comparable<IAppViewerViewDialogRow> {

	public static final int VIEW_TYPE_ALL = 0;
	public static final int VIEW_TYPE_CONTENT = 2;
	public static final int VIEW_TYPE_SECTION = 1;
	
	String getName();
	
	long getViewId();
	
	int getViewType();
	
	boolean isPrivate();
	
	boolean isChecked();
	
	void setChecked(boolean isChecked);
	
}
