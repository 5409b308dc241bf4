/*
 * Builds the display text of a duration from per-unit values kept in sync by DurationField's
 * setters, where -1 means unset. A unit is printed only when the configuration enables it and its
 * value is above 0, using the app's plural resources, and each printed unit is followed by a
 * space. For example, days 1, hours 0 and minutes 30 print only the days and minutes strings.
 */
package com.jalsalio.mvvm.item.field.duration;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.field.PodioField.FieldConfiguration;
import com.jalsalio.sdk.domain.field.PodioField.FieldSettingsType;

public class DurationFormatter {

	int days;
	int hours;
	int minutes;
	int seconds;

	private FieldConfiguration field;

	public DurationFormatter(FieldConfiguration field) {
		super();
		this.field = field;
		days = -1;
		hours = -1;
		minutes = -1;
		seconds = -1;
	}

	private boolean hasAnyValue() {
		return days != -1 || hours != -1 || minutes != -1 || seconds != -1;
	}

	/**
	 * A value of 0 fails here, so units that are zero are left out of the text.
	 */
	private boolean hasDays() {
		return field.hasSettingsFieldType(FieldSettingsType.days) && days > 0;
	}

	private boolean hasHours() {
		return field.hasSettingsFieldType(FieldSettingsType.hours) && hours > 0;
	}

	private boolean hasMinutes() {
		return field.hasSettingsFieldType(FieldSettingsType.minutes) && minutes > 0;
	}

	private boolean hasSeconds() {
		return field.hasSettingsFieldType(FieldSettingsType.seconds) && seconds > 0;
	}

	public String format() {
		StringBuilder sb = new StringBuilder();
		// Resources come from the application context, so no view or activity is needed to format.
		Resources res = PodioApplication.getAppContext().getResources();

		if (hasDays()) {
			sb.append(res.getQuantityString(R.plurals.pluralDurationFieldDays, days, days) + " ");
		}

		if (hasHours()) {
			sb.append(res.getQuantityString(R.plurals.pluralDurationFieldHours, hours, hours) + " ");
		}

		if (hasMinutes()) {
			sb.append(res.getQuantityString(R.plurals.pluralDurationFieldMinutes, minutes, minutes) + " ");
		}

		if (hasSeconds()) {
			sb.append(res.getQuantityString(R.plurals.pluralDurationFieldSeconds, seconds, seconds) + " ");
		}

		// "0" stands for a duration whose units are all set but none above 0. When every unit is
		// -1 the result is an empty string. hasAnyValue also counts units the configuration does
		// not enable.
		if (sb.length() == 0 && hasAnyValue()) {
			sb.append("0");
		}

		return sb.toString();
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
