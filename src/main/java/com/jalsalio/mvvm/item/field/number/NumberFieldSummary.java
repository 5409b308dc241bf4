package com.jalsalio.mvvm.item.field.number;

import android.text.TextUtils;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.sdk.domain.field.NumberSdkField;

import java.util.ArrayList;
import java.util.List;


/**
 * Read-only summary of a number field that can hold several values, shown as one comma-separated
 * line.
 */
public class NumberFieldSummary
	extends NumberField
	implements FieldTitled
{

	NumberSdkField field;


	public NumberFieldSummary(NumberSdkField sdkField) {
		super(sdkField);
		this.field = sdkField;
	}

	@Override
	public String getTitle() {
		List<String> values = new ArrayList<String>();
		// each value is loaded into the field so it can be formatted like a single value
		for (NumberSdkField.NumberValue value : field.getTo()) {
			field.addValue(value);
			// Only value 0 is ever formatted by getDisplayValue, so each entry is added first and
			// then read back.
			values.add(getDisplayValue());
		}
		return TextUtils.join(", ", values);
	}
}
