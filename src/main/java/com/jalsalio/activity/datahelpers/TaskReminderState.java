/*
 * Holds a task's reminder choice as an index into a fixed array of options, each pairing a display
 * name with a lead time in minutes, and pushes the chosen name to a view callback. initInstance
 * builds the standard option list from localized strings, with index 1 as the default. setReminder
 * and clearSelection change the index and the shown text together. The getters turn that index
 * into a list position or a minute delta, and -1 means nothing is chosen.
 */
package com.jalsalio.activity.datahelpers;

import android.content.Context;

import com.jalsalio.R;
import com.jalsalio.pojos.TaskReminderOption;

import java.util.ArrayList;

public class TaskReminderState {
	public static final int INVALID_REMINDER_SELECTION = -1;

	private TaskReminderView reminderView;
	private TaskReminderOption[] reminderOptionDefinitions;
	/**
	 * Stays -1 until setReminder gets a real index; the default index is never stored here and is
	 * only reported by getCurrentSelectedReminderIndex.
	 */
	private int currentSelectedReminderIndex = INVALID_REMINDER_SELECTION;
	private int defaultSelectedReminderIndex = INVALID_REMINDER_SELECTION;

	public static abstract interface TaskReminderView {
		public abstract void setReminderText(String reminder);
	}

	public static TaskReminderState initInstance(
			TaskReminderView interfaceView, Context context) {

		// Index 1 is the "on due date" entry, whose delta is 0 minutes.
		int defaultSelectionIndex = 1;
		// Array order fixes the indices that setReminder accepts and getAvailableDisplayOptions
		// lists. After the "no reminder" entry, whose delta is Integer.MAX_VALUE, the deltas rise
		// from 0 to 1440 minutes (one day).
		TaskReminderOption[] reminderOptionDefinitions = {
				new TaskReminderOption(context.getString(R.string.no_reminder),
						Integer.MAX_VALUE),
				new TaskReminderOption(
						context.getString(R.string.on_due_date), 0),
				new TaskReminderOption(String.format(
						context.getString(R.string.before_X_minutes), 10), 10),
				new TaskReminderOption(String.format(
						context.getString(R.string.before_X_minutes), 30), 30),
				new TaskReminderOption(
						context.getString(R.string.before_1_hour), 60),
				new TaskReminderOption(String.format(
						context.getString(R.string.before_X_hours), 2), 120),
				new TaskReminderOption(String.format(
						context.getString(R.string.before_X_hours), 6), 360),
				new TaskReminderOption(String.format(
						context.getString(R.string.before_X_hours), 12), 720),
				new TaskReminderOption(
						context.getString(R.string.the_day_before), 1440) };

		return new TaskReminderState(interfaceView, defaultSelectionIndex,
				reminderOptionDefinitions);
	}

	public TaskReminderState(TaskReminderView reminderView,
			int defaultSelectedReminderIndex,
			TaskReminderOption[] reminderOptionDefinitions) {
		this.reminderView = reminderView;
		this.defaultSelectedReminderIndex = defaultSelectedReminderIndex;
		this.reminderOptionDefinitions = reminderOptionDefinitions;
	}

	public void clearSelection() {
		setReminder(INVALID_REMINDER_SELECTION);
	}

	/**
	 * Returns the first option whose delta matches exactly, or null when none does; for example
	 * 120 finds the two-hour entry and 45 finds nothing.
	 */
	public TaskReminderOption findTaskReminderOption(int reminderDelta) {
		for (TaskReminderOption reminderOption : reminderOptionDefinitions) {
			if (reminderOption.getDeltaTimeInMinutes() == reminderDelta) {
				return reminderOption;
			}
		}
		return null;
	}

	/**
	 * Unlike getCurrentSelectedReminderIndex, this returns -1 rather than the default when nothing
	 * is chosen.
	 */
	public int getCurrentSelectedReminderIndexOrInvalid() {
		return currentSelectedReminderIndex;
	}

	public String[] getAvailableDisplayOptions() {
		ArrayList<String> displayOptions = new ArrayList<String>();
		for (TaskReminderOption reminderOption : reminderOptionDefinitions) {
			displayOptions.add(reminderOption.getReminderName());
		}
		// Names come out in array order, so a chooser position can be passed straight back to
		// setReminder.
		return displayOptions.toArray(new String[displayOptions.size()]);
	}

	public int getCurrentSelectedReminderIndex() {
		// Before any selection this returns the default, which is 1 for instances built by
		// initInstance.
		return currentSelectedReminderIndex == INVALID_REMINDER_SELECTION ? defaultSelectedReminderIndex
				: currentSelectedReminderIndex;
	}

	/**
	 * Only dueDate is tested for null. Picking "no reminder" yields Integer.MAX_VALUE rather than
	 * -1, and index 4 yields 60.
	 */
	public int getReminderDelta(String dueDate, String dueTime) {
		return dueDate == null || currentSelectedReminderIndex == INVALID_REMINDER_SELECTION ? INVALID_REMINDER_SELECTION
				: reminderOptionDefinitions[currentSelectedReminderIndex]
						.getDeltaTimeInMinutes();
	}

	public void setReminder(int reminderIndex) {
		// Clearing stores -1 and blanks the shown text.
		if (reminderIndex == INVALID_REMINDER_SELECTION) {
			currentSelectedReminderIndex = INVALID_REMINDER_SELECTION;
			reminderView.setReminderText("");
		} else {
			// Any other index is used unchecked, so a value outside the array throws
			// ArrayIndexOutOfBoundsException.
			currentSelectedReminderIndex = reminderIndex;
			reminderView
					.setReminderText(reminderOptionDefinitions[currentSelectedReminderIndex]
							.getReminderName());
		}
	}
}
