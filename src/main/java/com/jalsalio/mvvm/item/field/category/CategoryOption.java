/*
 * Wraps one configured option with a selected flag and a changed flag, and writes selection
 * straight into the field data: each setSelected or toggle adds or removes this option's value.
 * Equality and hash use only the wrapped option, so an option built from a stored value matches
 * the configured one.
 */
package com.jalsalio.mvvm.item.field.category;

import android.graphics.Color;

import com.jalsalio.sdk.domain.field.FieldData;
import com.jalsalio.sdk.domain.field.FieldData.CategoryFieldData;
import com.jalsalio.sdk.domain.field.FieldData.FieldOption;

public class CategoryOption {

	private FieldOption option;

	private boolean selected;

	private boolean changed;

	private FieldData field;

	public CategoryOption(FieldData field, FieldOption option) {
		this.field = field;
		this.option = option;
	}

	/**
	 * Keeps the field's values in step with the flag: selecting adds this option's value once and
	 * deselecting removes it.
	 */
	private void updateFieldValue() {
		if (selected) {
			if (!field.getValues().contains(new CategoryFieldData(option))) {
				field.addValue(new CategoryFieldData(option));
			}
		} else {
			field.removeValue(new CategoryFieldData(option));
		}
	}

	/**
	 * Only toggle sets changed, so selections made through setSelected, as during setup or from
	 * the dialog, are not counted here.
	 */
	public void toggle() {
		selected = !selected;
		changed = true;
		updateFieldValue();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		updateFieldValue();
	}

	public boolean isChanged() {
		return changed;
	}

	public int getColor() {
		// The stored color has no leading hash, so one is added before parsing it as a hex color.
		return Color.parseColor("#" + option.getColor());
	}

	public String getText() {
		return option.getText();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		CategoryOption other = (CategoryOption) o;
		return option.equals(other.option);
	}

	@Override
	public int hashCode() {
		return option.hashCode();
	}
}
