/*
 * Money field that builds its title from the values returned by getTo.
 */
package com.jalsalio.mvvm.item.field.money;

import android.text.TextUtils;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.sdk.domain.field.MoneyFieldData;

import java.util.ArrayList;
import java.util.List;


/**
 * Money field whose title joins the display text of every value.
 */
public class MultiMoneyField extends MoneyField implements FieldTitled {

	MoneyFieldData source;
	
	public MultiMoneyField(MoneyFieldData source) {
		super(source);
		this.source = source;
	}
	
	@Override
	public String getTitle() {
		List<String> moneyDisplayValue = new ArrayList<String>();
		// Each value is added to the source before getDisplayText is read, which formats the
		// source's first stored value; the resulting texts are joined with ", ".
		for (MoneyFieldData.MoneyValue value : source.getTo()) {
			source.addValue(value);
			moneyDisplayValue.add(getDisplayText());
		}
		return TextUtils.join(", ", moneyDisplayValue);
	}
}
