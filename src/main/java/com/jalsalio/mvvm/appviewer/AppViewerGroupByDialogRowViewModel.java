package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.field.Field;

/**
 * One field offered in the group-by dialog: its id, label and type, and whether it is the checked
 * group-by field.
 */
public class AppViewerGroupByDialogRowViewModel extends ViewModelSubject<Void> {

	private long mFieldId;
	private String mName;
	private Field.Type mFieldType;
	private boolean mChecked;

	/**
	 * Every row starts unchecked until setChecked is called.
	 */
	public AppViewerGroupByDialogRowViewModel(long fieldId, String name, Field.Type fieldType) {
		mFieldId = fieldId;
		mName = name;
		mFieldType = fieldType;
		mChecked = false;
	}

	public long getFieldId() {
		return mFieldId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * A null field type gives false.
	 */
	public boolean isCategory() {
		return mFieldType == Field.Type.category;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
