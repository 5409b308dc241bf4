/*
 * Holds one reminder-and-recurrence value: a remind delta, a repeat step, the days, a repeat-on
 * rule, a name and an until text, all stored as given.
 */
package com.jalsalio.sdk.domain.field;

import java.util.List;

/**
 * A reminder-and-recurrence value of an item: when to remind, and how the item repeats.
 */
public class RecurrenceField extends Field2<RecurrenceField.Value, Field2.FieldSettings> {

	public static class Value extends Field2.FieldValue {

		private Integer remind_delta, step;
		private List<String> days;
		private String repeat_on, name, until;

		public Value(Integer remindDelta, int step, List<String> days, String repeatOn, String name, String until) {
			this.remind_delta = remindDelta;
			this.step = step;
			this.days = days;
			this.repeat_on = repeatOn;
			this.name = name;
			this.until = until;
		}

		public Integer getRemindDelta() {
			return remind_delta;
		}

		public int getStep() {
			// A step missing from parsed JSON reads as 1; the constructor always sets one, since
			// it takes an int.
			return step != null ? step : 1;
		}

		public List<String> getDays() {
			return days;
		}

		public String getRepeatOn() {
			return repeat_on;
		}

		public String getName() {
			return name;
		}

		public String getUntil() {
			return until;
		}
	}

}
