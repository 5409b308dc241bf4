/*
 * Produces a field title from each duration in item.getTo(). Each value is added to the field and
 * re-split into the enabled units, and the formatted text is collected. These steps reuse the
 * inherited setters, so after getTitle this model's parts hold the last target's duration.
 */
package com.jalsalio.mvvm.item.field.duration;

import com.jalsalio.sdk.domain.field.PodioField;
import android.text.TextUtils;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.sdk.domain.field.PodioField.DurationFieldValue;

import java.util.ArrayList;
import java.util.List;


/**
 * Joins the formatted durations of the item's target values into one comma-separated string.
 */
public class DurationSummary extends DurationField implements FieldTitled {

	/**
	 * Refers to the same PodioField passed to the superclass constructor.
	 */
	PodioField item;

	public DurationSummary(PodioField model) {
		super(model);
		item = model;
	}

	@Override
	public String getTitle() {
		List<String> durationStrings = new ArrayList<String>();

		for (DurationFieldValue durationFieldValue : item.getTo()) {
			item.addValue(durationFieldValue);
			setFromTotalSeconds(durationFieldValue.getDuration());
			durationStrings.add(getFormatted());
		}

		return TextUtils.join(", ", durationStrings);
	}
}
