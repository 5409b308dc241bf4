/*
 * Wraps an AppInfo for the app picker, exposing its name, id, icon resource and workspace name,
 * plus a selected flag that AppPickerModel sets and AppPickerAdapter reads.
 */
package com.jalsalio.mvvm.item.field.relationship.app_picker;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.utils.AppUtils;

public class AppPickerItem extends BasePresenter {
	
	private AppInfo app;
    private boolean selected;

	public AppPickerItem(AppInfo info) {
		app = info;
	}

	public String getName() {
		return app.getName();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getAppId() {
		return app.getAppId();
	}

	public int getIconResId() {
        // AppUtils looks icons up by the icon id in string form.
        return AppUtils.getIconResId(String.valueOf(app.getConfiguration().getIconId()));
	}
	
	public String getSpaceName() {
		Space2 workspace = app.getSpace();
		if (workspace != null) {
			return workspace.getName();
		} else {
			// A null here tells AppPickerAdapter to hide the workspace text.
			return null;
		}
	}
	
}
