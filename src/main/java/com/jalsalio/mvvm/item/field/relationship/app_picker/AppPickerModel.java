/*
 * Holds single-choice selection state over a shared list of AppPickerItem objects, plus a
 * submitted flag that callers set and AppPickerDialog clears on dismiss.
 */
package com.jalsalio.mvvm.item.field.relationship.app_picker;

import com.jalsalio.mvvm.BasePresenter;

import java.util.List;

public class AppPickerModel extends BasePresenter {

	private AppPickerItem selectedItem;
	private boolean submitted;
	private List<AppPickerItem> items;
	
	public AppPickerModel(List<AppPickerItem> items) {
		this.items = items;
	}

	public boolean hasSelection() {
		return selectedItem != null;
	}

	public void toggleSelection(AppPickerItem item) {
		// Example: with A selected, toggling B selects B and clears A, and toggling B again leaves
		// nothing selected.
		item.setSelected(!item.isSelected());
		
		if (item.isSelected()) {
			if (selectedItem != null) {
				selectedItem.setSelected(false);
			}
			selectedItem = item;
		} else if (selectedItem == item) {
			selectedItem = null;
		}
	}
	
	public void setSubmitted(boolean b) {
		submitted = b;
	}
	
	public List<AppPickerItem> getItems () {
		return items;
	}

	public AppPickerItem takeSelected() {
		// Hands over the choice and clears it so hasSelection turns false, while the item's own
		// selected flag is left as it was.
		AppPickerItem i = selectedItem;
		selectedItem = null;
		return i;
	}

	public boolean isSubmitted() {
		return submitted;
	}

}
