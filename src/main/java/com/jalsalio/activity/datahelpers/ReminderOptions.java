/*
 * Holds a fixed array of reminder choices, their labels and one selected index, where -1 means no
 * explicit choice and the default index applies. The static factory builds nine choices and uses
 * index 1 as the default. Every selection change reports the new label to a LabelListener.
 */
package com.jalsalio.activity.datahelpers;

import android.content.Context;

import com.jalsalio.R;
import com.jalsalio.pojos.Reminder;

import java.util.ArrayList;

public class ReminderOptions {

	public static final int NO_REMINDER = -1;

	/**
	 * Minutes are counted before the due date: index 4 is 60 and index 8 is 1440. "No reminder" is
	 * stored as Integer.MAX_VALUE minutes, and default index 1 is the 0-minute "on due date"
	 * choice.
	 */
	public static ReminderOptions create(LabelListener listener, Context context) {
		Reminder[] options = new Reminder[9];

		options[0] = new Reminder(context.getString(R.string.no_reminder),
				Integer.MAX_VALUE);
		options[1] = new Reminder(context.getString(R.string.on_due_date), 0);
		options[2] = new Reminder(String.format(
				context.getString(R.string.before_X_minutes), 10), 10);
		options[3] = new Reminder(String.format(
				context.getString(R.string.before_X_minutes), 30), 30);
		options[4] = new Reminder(
				context.getString(R.string.before_1_hour), 1 * 60);
		options[5] = new Reminder(String.format(
				context.getString(R.string.before_X_hours), 2), 2 * 60);
		options[6] = new Reminder(String.format(
				context.getString(R.string.before_X_hours), 6), 6 * 60);
		options[7] = new Reminder(String.format(
				context.getString(R.string.before_X_hours), 12), 12 * 60);
		options[8] = new Reminder(
				context.getString(R.string.the_day_before), 24 * 60);

		return new ReminderOptions(listener, 1, options);
	}

	private LabelListener listener;

	private int defaultIndex;

	private Reminder[] options;

	private int selectedIndex = -1;

	public ReminderOptions(LabelListener listener, int defaultIndex,
			Reminder[] options) {
		this.listener = listener;
		this.defaultIndex = defaultIndex;


		this.options = options;
	}

	public void clearSelection() {
		setSelectedIndex(-1);
	}

	/**
	 * Returns the first option whose minutes equal time, or null; findOption(120) gives the
	 * two-hour option at index 5.
	 */
	public Reminder findOption(int time) {
		for (Reminder option : options) {
			if (option.getMinutes() == time) {
				return option;
			}
		}

		return null;
	}

	public String[] getLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Reminder time : options) {
			labels.add(time.getLabel());
		}
		return labels.toArray(new String[labels.size()]);
	}

	public int getEffectiveIndex() {
		return selectedIndex == -1 ? defaultIndex : selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the number of minutes before the selected due date that the
	 * reminder should be shown, or -1 if there is no due date or selection
	 */
	public int getSelectedValue(String due, String dueTime) {
		// Needs both a non-null due date and an explicit selection; selecting index 0 returns
		// Integer.MAX_VALUE, not -1.
		if (due != null && selectedIndex != -1) {
			int value = options[selectedIndex].getMinutes();
			return value;
		}

		return -1;
	}
	/**
	 * @param selectedIndex
	 *            The index of the option that has been selected, or -1 to
	 *            choose the default option
	 */
	public void setSelectedIndex(int selectedIndex) {
		// Any other value must be a valid array index, since it is stored and then used to read
		// the label. The listener is notified on every call, with an empty label for -1.
		if (selectedIndex == -1) {
			// Use default
			this.selectedIndex = -1;

			// Remove label
			listener.onLabelChanged("");

		} else {
			this.selectedIndex = selectedIndex;

			// Label
			listener.onLabelChanged(options[selectedIndex].getLabel());
		}
	}

	public interface LabelListener {
		public void onLabelChanged(String label);
	}

}
