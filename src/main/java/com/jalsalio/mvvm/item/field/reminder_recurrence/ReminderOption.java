/*
 * Pairs a number of minutes before an event with the label shown for that reminder choice.
 */
package com.jalsalio.mvvm.item.field.reminder_recurrence;

public class ReminderOption {

	private final int minutes;
	private final String label;

	public ReminderOption(int minutes, String label) {
		this.minutes = minutes;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getMinutes() {
		return minutes;
	}

}
