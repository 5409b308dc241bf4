/*
 * Turns a category field's data into a list of selectable options for the edit views and keeps
 * selection changes written back into that data. At construction it may give a required, empty
 * field its first configured option, then builds the options plus a parallel label list whose
 * entry 0 is the no-value text, so option i has label i + 1 and selectedIndex counts label
 * positions. Selection changes arrive either from views toggling options or from the dialog
 * through selectIndex, and isChanged reports both. DialogState holds the dialog's fragment tag and
 * open flag so a rebuilt view can reattach to it.
 */
package com.jalsalio.mvvm.item.field.category;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2.FieldSettings;
import com.jalsalio.sdk.domain.field.Field2.OptionStatus;
import com.jalsalio.sdk.domain.field.FieldData;
import com.jalsalio.sdk.domain.field.FieldData.CategoryFieldData;
import com.jalsalio.sdk.domain.field.FieldData.FieldDisplay;
import com.jalsalio.sdk.domain.field.FieldData.FieldOption;

import java.util.ArrayList;
import java.util.List;

public class CategoryField extends FieldViewModel<Void> {

	private FieldData field;

	private DialogState dialogState;

	/**
	 * Options built from the field's values at construction; later toggles change the field data
	 * but not this list.
	 */
	private List<CategoryOption> selectedOptions;

	/**
	 * Label position of the first selected option; 0 means the no-value label.
	 */
	private int selectedIndex;

	private List<String> optionLabels;

	private List<CategoryOption> options;

	private boolean selectionChanged;

	public static class DialogState {
		
		private String tag;
		
		private boolean open = false;
		
		public DialogState(String tag) {
			this.tag = tag;
		}
		
		public String getTag() {
			return tag;
		}
		
		public boolean isOpen() {
			return open;
		}
		
		public void setOpen(boolean open) {
			this.open = open;
		}
	}
	
	public CategoryField(FieldData field) {
		super(field);
		this.field = field;
		this.dialogState = new DialogState("drop_down_dialog");
		this.selectedIndex = 0;

		initOptions();
	}

	private void initOptions() {
		// If option is required and no value was chosen. Set selection to the
		// first option.
		if (isRequired() && field.getValues().isEmpty()) {
			List<FieldOption> possibleOptions = field.getConfiguration().getOptions();
			if (!possibleOptions.isEmpty()) {
				FieldOption firstOption = possibleOptions.get(0);
				field.addValue(new CategoryFieldData(firstOption.getId()));
			}
		}

		// This list is built before the configured options so contains, which compares only the
		// wrapped option, can tell which configured options hold a value.
		this.selectedOptions = new ArrayList<CategoryOption>();
		boolean chosen = false;
		// Each current value is wrapped as a selected option.
		for (int i = 0; i < field.valuesCount(); i++) {
			CategoryFieldData value = field.getValue(i);
			CategoryOption option = new CategoryOption(field, value.getData());
			option.setSelected(true);
			selectedOptions.add(option);
		}

		this.options = new ArrayList<CategoryOption>();
		this.optionLabels = new ArrayList<String>();
		optionLabels.add(PodioApplication.getAppContext().getString(R.string.no_value));

		// i counts only options actually added, so it equals each option's index in options and
		// its label sits at i + 1.
		int i = 0;
		List<FieldOption> configOptions = field.getConfiguration().getOptions();
		for (FieldOption eachOption : configOptions) {
			CategoryOption categoryOption = new CategoryOption(field, eachOption);
			// Active options are always offered; deleted ones only while they hold a value, so an
			// existing choice stays visible; any other status is left out.
			if (eachOption.getStatus() == OptionStatus.active) {

				if (selectedOptions.contains(categoryOption)) {
					categoryOption.setSelected(true);
					// Only the first selected option sets selectedIndex; e.g. with active Red,
					// Green, Blue and values Green and Blue, selectedIndex becomes 2.
					if (!chosen) {
						chosen = true;
						selectedIndex = i + 1;
					}
				}

				options.add(categoryOption);

				optionLabels.add(categoryOption.getText());

				i++;
			} else if (eachOption.getStatus() == OptionStatus.deleted
					&& selectedOptions.contains(categoryOption)) {
					categoryOption.setSelected(true);
					options.add(categoryOption);
	
					optionLabels.add(categoryOption.getText());

					if (!chosen) {
						chosen = true;
						selectedIndex = i + 1;
					}
	
					i++;
			}
		}
	}

	@Override
	public boolean isChanged() {

		for (CategoryOption option : options) {
			if (option.isChanged()) {
				return true;
			}
		}

		return selectionChanged;
	}

	public List<CategoryOption> getOptions2() {
		return options;
	}

	@Override
	protected FieldSettings getFieldConfiguration() {
		return field.getConfiguration();
	}

	public String getSelectedLabel() {
		// Gives the no-value text when selectedIndex is 0, otherwise the selected option's label.
		return optionLabels.isEmpty() ? "" : optionLabels.get(selectedIndex);
	}

	public List<CategoryOption> getSelectedOptions() {
		return selectedOptions;
	}

	public void showDialog(FragmentManager fragmentManager, SingleChoiceDialogFragment.SelectionListener listener) {
		// The dialog lists every label, including the no-value row, with selectedIndex
		// preselected, and is shown under the DialogState tag so reattachDialog can find it later.
		String[] labels = optionLabels.toArray(new String[options.size()]);
		SingleChoiceDialogFragment dialogFragment = DialogFactory.newSelectionListDialog(
				PodioApplication.getAppContext().getString(R.string.select_category), labels, selectedIndex,
				listener);
		
		dialogFragment.show(fragmentManager, dialogState.getTag());
		dialogState.setOpen(true);
	}

	public boolean isDropDown() {
		return field.getConfiguration().getDisplay() == FieldDisplay.dropdown;
	}

	public boolean isInline() {
		return field.getConfiguration().getDisplay() == FieldDisplay.inline;
	}

	public boolean isList() {
		return field.getConfiguration().getDisplay() == FieldDisplay.list;
	}

	public boolean isMultiSelect2() {
		return field.getConfiguration().isMultiSelect();
	}

	public void selectIndex(int index) {
		// index is a label position: the option at the old selectedIndex - 1 is cleared and the
		// one at index - 1 selected; e.g. moving from 2 to 1 clears options[1] and selects
		// options[0]. It also marks the field changed and the dialog closed.
		if (!options.isEmpty()) {
			if (selectedIndex > 0) {
				options.get(selectedIndex - 1).setSelected(false);
			}
			
			if (index > 0) {
				options.get(index - 1).setSelected(true);
			}
		}
		
		selectedIndex = index;
		selectionChanged = true;
		
		dialogState.setOpen(false);
	}

	public void setDialogOpen(boolean open) {
		dialogState.setOpen(open);
	}
	
	public void reattachDialog(FragmentManager fragmentManager, SingleChoiceDialogFragment.SelectionListener listener) {
		// Only when the dialog is recorded as open is the fragment looked up by its tag and given
		// the new listener.
		if (dialogState.isOpen()) {
			SingleChoiceDialogFragment dialogFragment = (SingleChoiceDialogFragment) fragmentManager
					.findFragmentByTag(dialogState.getTag());
			dialogFragment.setListener(listener);
		}
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_CATEGORY;
	}
}
