/*
 * Read-only category model whose title joins the text of each entry in the data's getTo list with
 * commas; e.g. entries Red and Blue give "Red, Blue".
 */
package com.jalsalio.mvvm.item.field.category;

import android.text.TextUtils;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.sdk.domain.field.FieldData;
import com.jalsalio.sdk.domain.field.FieldData.CategoryFieldData;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlyCategoryField extends CategoryField implements FieldTitled {

	FieldData data;

	public ReadOnlyCategoryField(FieldData data) {
		super(data);
		this.data = data;
	}

	@Override
	public String getTitle() {
		List<String> values = new ArrayList<String>();
		for (CategoryFieldData eachValue : data.getTo()) {
			values.add(eachValue.getText());
		}

		return TextUtils.join(", ", values);
	}
}
