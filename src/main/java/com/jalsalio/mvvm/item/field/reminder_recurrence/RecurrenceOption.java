/*
 * Pairs a display label with the string value that a recurrence choice stands for; both are fixed
 * when the option is built.
 */
package com.jalsalio.mvvm.item.field.reminder_recurrence;

public class RecurrenceOption {

	private final String label;
	private final String value;

	public RecurrenceOption(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

}
