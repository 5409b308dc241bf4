package com.jalsalio.mvvm.item.field.duration;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.PodioField;
import com.jalsalio.sdk.domain.field.PodioField.DurationFieldValue;
import com.jalsalio.sdk.domain.field.PodioField.FieldSettingsType;

/**
 * Holds a duration split into days, hours, minutes and seconds, with -1 meaning unset, and keeps
 * the field's stored total in seconds in step with them.
 */
public class DurationField extends FieldViewModel<Void> {

	private static final int SECONDS_PER_MINUTE = 60;
	private static final int SECONDS_PER_HOUR = 3600;
	private static final int SECONDS_PER_DAY = 86400;

	private DurationFormatter formatter;

	private PodioField field;

	private int days, hours, minutes, seconds;

	private int totalSeconds;

	private boolean modified;

	public DurationField(PodioField model) {
		super(model);

		this.field = model;
		this.formatter = new DurationFormatter(model.getConfiguration());

		// Only the first stored value is read; a missing value gives -1 (empty).
		totalSeconds = (model.valuesCount() > 0)
				? model.getValue(0).getDuration()
				: -1;

		if (totalSeconds >= 0) {
			setFromTotalSeconds(totalSeconds);
		} else {
			reset();	
		}

		// Cleared last because the setters called above mark the field modified.
		modified = false;
	}

	private boolean hasAnyPart() {
		return days != -1 || hours != -1 || minutes != -1 || seconds != -1;
	}

	private void reset() {
		// The fields are set directly first, so each setter's updateTotal sees no part set and
		// removes any stored value instead of writing a partial total.
		this.totalSeconds = -1;

		this.days = -1;
		this.hours = -1;
		this.minutes = -1;
		this.seconds = -1;

		setDays(-1);
		setHours(-1);
		setMinutes(-1);
		setSeconds(-1);
	}

	private void updateTotal() {
		modified = true;
		// The total starts at 0 when any part is set, even a disabled one, and at -1 otherwise;
		// disabled or negative parts add nothing.
		totalSeconds = hasAnyPart() ? 0 : -1;

		if (hasDays() && days >= 0) {
			// The int multiply can overflow for very large day counts, around 24,856 days and
			// above.
			totalSeconds += days * SECONDS_PER_DAY;
		}

		if (hasHours() && hours >= 0) {
			totalSeconds += hours * SECONDS_PER_HOUR;
		}

		if (hasMinutes() && minutes >= 0) {
			totalSeconds += minutes * SECONDS_PER_MINUTE;
		}

		if (hasSeconds() && seconds >= 0) {
			totalSeconds += seconds;
		}

		if (totalSeconds >= 0) {
			// A non-negative total is written to the field; a total of -1 removes its first stored
			// value.
			field.addValue(new DurationFieldValue(totalSeconds));
		} else if (field.valuesCount() > 0) {
			field.removeValue(field.getValue(0));
		}
	}

	/**
	 * Returns whether this field value has been changed.
	 */
	@Override
	public boolean isChanged() {
		return modified;
	}

	/**
	 * @return the days
	 */
	public int getDays() {
		return days;
	}

	public String getFormatted() {
		return formatter.format();
	}

	/**
	 * @return the hours
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @return the seconds
	 */
	public int getSeconds() {
		return seconds;
	}

	/**
	 * Splits the given amount of seconds into the units enabled in the field configuration. Units that are not
	 * enabled are set to -1; each enabled unit is applied through its setter, which recomputes the total.
	 * 
	 * @param totalSeconds
	 *            The amount of total seconds to be the base for this {@link DurationField}.
	 */
	protected void setFromTotalSeconds(int totalSeconds) {
		// Larger units take whole chunks first and pass the remainder down. With all units
		// enabled, 90061 gives 1 day, 1 hour, 1 minute, 1 second; with days disabled, hours get
		// 25.
		if (hasDays()) {
			setDays(totalSeconds / SECONDS_PER_DAY);
			totalSeconds %= SECONDS_PER_DAY;
		} else {
			// Disabled units skip their setter, so neither the formatter nor the total is updated
			// for them.
			days = -1;
		}

		if (hasHours()) {
			setHours(totalSeconds / SECONDS_PER_HOUR);
			totalSeconds %= SECONDS_PER_HOUR;
		} else {
			hours = -1;
		}

		if (hasMinutes()) {
			setMinutes(totalSeconds / SECONDS_PER_MINUTE);
			totalSeconds %= SECONDS_PER_MINUTE;
		} else {
			minutes = -1;
		}

		if (hasSeconds()) {
			// Each setter triggers updateTotal, so the field value is rewritten after every unit.
			setSeconds(totalSeconds);
		} else {
			seconds = -1;
		}
	}

	public boolean hasDays() {
		return field.getConfiguration().hasSettingsFieldType(FieldSettingsType.days);
	}

	public boolean hasHours() {
		return field.getConfiguration().hasSettingsFieldType(FieldSettingsType.hours);
	}

	public boolean hasMinutes() {
		return field.getConfiguration().hasSettingsFieldType(FieldSettingsType.minutes);
	}

	public boolean hasSeconds() {
		return field.getConfiguration().hasSettingsFieldType(FieldSettingsType.seconds);
	}

	/**
	 * If the total duration is zero, reset() brings all parts back to an unset state.
	 */
	public void resetIfZero() {
		// A total of exactly zero clears every part and removes the stored value.
		if (totalSeconds == 0) {
			reset();
		}
	}

	/**
	 * Sets the amount of days. 
	 * @param days the days to set
	 */
	public void setDays(int days) {
		this.days = days;
		this.formatter.setDays(days);

		updateTotal();
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_DURATION;
	}

	public void setHours(int hours) {
		this.hours = hours;
		this.formatter.setHours(hours);

		updateTotal();
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
		this.formatter.setMinutes(minutes);

		updateTotal();
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
		this.formatter.setSeconds(seconds);

		updateTotal();
	}

	public boolean isDaysSet() {
		// A zero part counts as set only when the whole total is zero, so the inputs show "0" for
		// an explicit zero duration and stay blank for zero parts of a non-zero total.
		return totalSeconds == 0 && days >= 0 || days > 0;
	}

	public boolean isHoursSet() {
		return totalSeconds == 0 && hours >= 0 || hours > 0;
	}

	public boolean isMinutesSet() {
		return totalSeconds == 0 && minutes >= 0 || minutes > 0;
	}

	public boolean isSecondsSet() {
		return totalSeconds == 0 && seconds >= 0 || seconds > 0;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return field.getConfiguration();
	}
}
