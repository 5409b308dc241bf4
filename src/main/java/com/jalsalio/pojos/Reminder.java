/*
 * Pairs a display label with a number of minutes.
 */
package com.jalsalio.pojos;

public class Reminder {

	private final String label;
	private final int minutes;

	public Reminder(String label, int minutes) {
		this.label = label;
		this.minutes = minutes;
	}

	public String getLabel() {
		return label;
	}

	public int getMinutes() {
		return minutes;
	}

	/**
	 * Returns only the label, so printing the object shows just that text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
