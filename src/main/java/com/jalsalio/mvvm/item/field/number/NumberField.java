/*
 * View model for a numeric field. It reads the first stored value as text and shows it through a
 * NumberFormatter set to the field's configured decimal count. User text goes back in through the
 * same formatter's parse, so both directions follow its current grouping mode. Every call to
 * updateValue sets the changed flag that isChanged reports.
 */
package com.jalsalio.mvvm.item.field.number;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.NumberSdkField;

import java.util.ArrayList;

public class NumberField
	extends FieldViewModel<Void>
{

	private NumberSdkField	sdkField;
	private NumberFormatter	formatter;
	private boolean			changed;


	public NumberField(NumberSdkField sdkField) {
		super(sdkField);
		this.sdkField = sdkField;

		int decimals = sdkField.getConfiguration().getNumberOfDecimals();
		formatter = new NumberFormatter(decimals);
	}

	@Override
	public boolean isHiddenInCreateView() {
		return getFieldConfiguration().getIsHiddenCreateViewEdit();
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public String getDisplayValue() {
		// With no values, or a null first value, the display is an empty string rather than a
		// formatted zero.
		if (sdkField.valuesCount() > 0) {
			String value = sdkField.getValue(0).getValue();
			if (value == null) {
				return "";
			}
			// The stored text must be a plain decimal for Double.parseDouble; e.g. "1234.5" with
			// two decimals and grouping on in an English locale shows as "1,234.50".
			return formatter.formatValue(Double.parseDouble(value));
		}
		return "";
	}

	public void updateValue(String value) {
		// The flag is set before any check, so even clearing the text or resending the same text
		// counts as a change.
		changed = true;

		// Empty text removes all values instead of going through the formatter, which cannot parse
		// an empty string.
		if (value.isEmpty()) {
			sdkField.setValues(new ArrayList<NumberSdkField.NumberValue>());
			return;
		}

		Double number = formatter.parse(value);
		NumberSdkField.NumberValue numberValue = new NumberSdkField.NumberValue(number);
		sdkField.addValue(numberValue);
	}

	public void setGroupingEnabled(boolean enableGrouping) {
		this.formatter.setGrouping(enableGrouping);
	}
	
	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_NUMBER;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return sdkField.getConfiguration();
	}
}
