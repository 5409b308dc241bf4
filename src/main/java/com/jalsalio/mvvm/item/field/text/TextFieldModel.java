/*
 * Wraps a text field's data for item views, exposing its first value as the text, whether its
 * configured size is large, and whether markdown should be rendered. setText writes edits back
 * into the field and sets the flag that isChanged reports.
 */
package com.jalsalio.mvvm.item.field.text;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.TextFieldData;

public class TextFieldModel extends FieldViewModel<Void> {
	private boolean edited;
	private TextFieldData field;
	private boolean markdownEnabled;

	public TextFieldModel(TextFieldData field) {
		super(field);
		this.field = field;
	}

	public TextFieldModel(TextFieldData field, boolean markdownEnabled) {
		this(field);
		this.markdownEnabled = markdownEnabled;
	}

	@Override
	public boolean isHiddenInCreateView() {
		return getFieldConfiguration().getIsHiddenCreateViewEdit();
	}

	@Override
	public boolean isChanged() {
		return edited;
	}

	public boolean isMarkdownEnabled() {
		return markdownEnabled;
	}

	public String getText() {
		// Only the first value is read; a field with no values yields null, which
		// TextFormatter.bindText treats as nothing to show.
		if (field.valuesCount() > 0) {
			return field.getValue(0).getValue();
		} else {
			return null;
		}
	}

	public boolean isLargeText() {
		return field.getConfiguration().getSize() == TextFieldData.TextSize.large;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_TEXT;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return field.getConfiguration();
	}

	/**
	 * Empty text leaves the field with no value.
	 */
	public void setText(String text) {
		if (text.isEmpty()) {
			field.clearValues();
		} else {
			field.addValue(new TextFieldData.TextValue(text));
		}
		// Any call counts as an edit, including one that clears the value.
		edited = true;
	}
}
