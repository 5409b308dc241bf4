package com.jalsalio.sdk.domain.field;

/**
 * The "reminder_recurrence" field type; see {@link RecurrenceField}.
 */
public class ReminderRecurrenceData extends RecurrenceField {
}
