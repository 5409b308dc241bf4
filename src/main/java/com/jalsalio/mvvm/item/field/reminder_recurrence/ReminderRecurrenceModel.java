/*
 * Holds an editable copy of an item's recurrence and reminder settings, taken from the first value
 * of a RecurrenceField, and writes changes back through the Podio SDK. The setters and the day add
 * and remove calls only change local fields. saveRecurrence and saveReminder push those fields:
 * with an item, they call the recurrence or reminder endpoint for its id, and on success they
 * replace the domain field's values with one Value built from the current fields, then call the
 * caller's listener. Without an item, the field is updated at once and the listener receives null.
 * The option builders supply labels and values for the dialogs' spinners.
 */
package com.jalsalio.mvvm.item.field.reminder_recurrence;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.ApiRequest.ErrorListener;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Recurrence;
import com.jalsalio.sdk.domain.Reminder;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.RecurrenceField;
import com.jalsalio.sdk.domain.field.RecurrenceField.Value;
import com.jalsalio.mvvm.item.field.FieldViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReminderRecurrenceModel extends FieldViewModel {

    private final RecurrenceField domainField;
    private final Item entity;

    /**
     * Null means no end date; getUntil2 then returns the forever text instead.
     */
    private String until;
    /**
     * The constructor and reset each start this as a new list, so it is never null; addDay never
     * adds a day that is already present.
     */
    private ArrayList<String> days;
    /**
     * Null means no recurrence; when an item exists, saveRecurrence then deletes the item's
     * recurrence instead of updating it.
     */
    private String frequency;
    private String repeatOn;

    /**
     * Minutes before the event; -1 means no reminder, both when the domain value has none and as
     * the delete signal in saveReminder.
     */
    private int remindDelta;
    private int step;
    private boolean modified = false;

    public ReminderRecurrenceModel(RecurrenceField domainField, Item entity) {
        super(domainField);
        this.domainField = domainField;

        // Only the domain field's first value is read; later values are ignored.
        this.frequency = domainField.getValue(0).getName();
        this.step = domainField.getValue(0).getStep();
        this.until = domainField.getValue(0).getUntil();

        // The days are copied into a new list, so addDay and removeDay do not touch the domain
        // value until a save replaces it.
        this.days = domainField.getValue(0).getDays() == null ? new ArrayList<String>() : new ArrayList<String>(domainField.getValue(0).getDays());
        this.repeatOn = domainField.getValue(0).getRepeatOn() == null ? null : domainField.getValue(0).getRepeatOn();
        // A null delta becomes -1, the no-reminder marker used by saveReminder and by the field's
        // label lookup.
        this.remindDelta = domainField.getValue(0).getRemindDelta() == null ? -1 : domainField.getValue(0).getRemindDelta();
        this.entity = entity;

    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return null;
    }

    @Override
    public String getLabel() {
        return PodioApplication.getAppContext().getString(R.string.strEventSettings);
    }

    @Override
    public boolean isChanged() {
        return modified;
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_REMINDER_RECURRENCE;
    }

    /**
     * Add a day for multicheckbox if needed
     */
    public void addDay(String dayOfWeek) {
        // The contains check keeps each weekday once, so ticking the same checkbox twice does not
        // duplicate it.
        if (!days.contains(dayOfWeek)) {
            days.add(dayOfWeek);
        }
    }

    public List<RecurrenceOption> getDayOptions() {

        // Values are RepeatBasis names such as "day_of_month"; last_day_of_month is not offered.
        List<RecurrenceOption> options = new ArrayList<RecurrenceOption>();

        options.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strDayOfMonth), RepeatBasis.day_of_month.name()));
        options.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strDayOfWeek), RepeatBasis.day_of_week.name()));

        return options;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter what saveRecurrence sends.
     */
    public List<String> getDays2() {
        return days;
    }

    public String getFrequency() {
        return frequency;
    }

    public List<RecurrenceOption> getFrequencyOptions() {

        List<RecurrenceOption> freqOptions = new ArrayList<RecurrenceOption>();
        // Values are RecurrenceFrequency names, which saveRecurrence compares against without
        // regard to case.
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strWeekly), RecurrenceFrequency.weekly.name()));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonthly), RecurrenceFrequency.monthly.name()));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strYearly), RecurrenceFrequency.yearly.name()));

        return freqOptions;
    }

    public int getRemindDelta2() {
        return remindDelta;
    }

    public List<RecurrenceOption> getMonthOptions() {

        List<RecurrenceOption> freqOptions = new ArrayList<RecurrenceOption>();
        // The first entry uses the singular string and the rest use the plural one, each formatted
        // with its count; the value is that count as text, for example "3" for three months.
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonth, 1), "1"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 2), "2"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 3), "3"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 4), "4"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 5), "5"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 6), "6"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 7), "7"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 8), "8"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 9), "9"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 10), "10"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 11), "11"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strMonths, 12), "12"));

        return freqOptions;
    }

    public List<RecurrenceOption> getWeekOptions() {

        List<RecurrenceOption> freqOptions = new ArrayList<RecurrenceOption>();
        // Weekly steps stop at four and follow the same singular and plural pattern as the month
        // options.
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strWeek, 1), "1"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strWeeks, 2), "2"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strWeeks, 3), "3"));
        freqOptions.add(new RecurrenceOption(PodioApplication.getAppContext().getString(R.string.strWeeks, 4), "4"));
        return freqOptions;
    }

    public String getRepeatOn2() {
        return repeatOn;
    }

    public int getStep2() {
        return step;
    }

    public String getUntil2() {
        // Returns display text rather than the raw field: a null until becomes the forever string.
        return until == null ? PodioApplication.getAppContext().getResources().getString(R.string.strForever) : until;
    }

    /**
     * Remove a day for checkbox change.
     */
    public void removeDay(String dayOfWeek) {
        // remove(Object) drops only the first matching entry; the contains check skips lists that
        // lack the day.
        if (days.contains(dayOfWeek)) {
            days.remove(dayOfWeek);
        }
    }

    public void saveRecurrence(final ResultListener<Recurrence> resultListener, ErrorListener errorListener) {

        // With an item but no frequency, the server recurrence is deleted. deleteRecurrence's own
        // callback resets the fields and rewrites the domain value, and this wrapper then reports
        // null.
        if (entity != null && frequency == null) {
            deleteRecurrence(new ResultListener<Void>() {
                @Override
                public boolean onRequestPerformed(Void result) {
                    resultListener.onRequestPerformed(null);
                    return true;
                }
            }, errorListener);
        } else if (entity != null) {
            // Frequency is non-null here; a null frequency (after reset) removes the recurrence above.
            Recurrence.Builder builder = new Recurrence.Builder(frequency);

            // Yearly always sends step 1 and sends no days or repeatOn. For example, step 3 with
            // yearly saves step 1 on the server, while the local Value written on success keeps 3.
            if (frequency.equalsIgnoreCase(RecurrenceFrequency.yearly.name())) {
                builder.setUntil(until);
                builder.setStep(1);
            } else {
                // Monthly sends repeatOn; any other frequency, weekly included, sends the day
                // list.
                if (frequency.equalsIgnoreCase(RecurrenceFrequency.monthly.name())) {
                    builder.setRepeatOn(repeatOn);
                } else {
                    builder.setDays(days);
                }
                builder.setStep(step);
                builder.setUntil(until);
            }
            // The domain field is rewritten only on success, so a failed request leaves the old
            // value in place while the local fields keep the edits.
            Podio.recurrence.updateRecurrence(entity.getId(), builder).withResultListener(new ResultListener<Recurrence>() {
                @Override
                public boolean onRequestPerformed(Recurrence recurrence) {
                    domainField.setValues(Collections.singletonList(new Value(remindDelta, step, days, repeatOn, frequency, until)));
                    resultListener.onRequestPerformed(recurrence);
                    return true;
                }
            }).withErrorListener(errorListener);
        } else {
            // Without an item nothing is sent: the domain value is replaced at once, even with a
            // null frequency.
            domainField.setValues(Collections.singletonList(new Value(remindDelta, step, days, repeatOn, frequency, until)));
            resultListener.onRequestPerformed(null);
        }

    }

    /**
     * Reset event settings.
     */
    public void reset() {
        // remindDelta is left alone, so clearing the recurrence keeps the reminder; step returns
        // to 1.
        frequency = null;
        step = 1;
        days = new ArrayList<String>();
        until = null;
        repeatOn = null;
    }

    /**
     * Set frequency of repeat event
     */
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Set day of month/week
     */
    public void setRepeatOn(String repeatOn) {
        this.repeatOn = repeatOn;
    }

    /**
     * Set how many weeks/months between repetition.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public void deleteRecurrence(final ResultListener<Void> listener, ErrorListener errorListener) {
        // entity must be non-null because getId is called on it; saveRecurrence only calls this
        // when an item exists.
        Podio.recurrence.deleteRecurrence(entity.getId()).withResultListener(new ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void result) {
                // reset runs before the rewrite, so the stored Value has null frequency, until and
                // repeatOn, empty days and step 1, but keeps the current reminder.
                reset();
                domainField.setValues(Collections.singletonList(new Value(remindDelta, step, days, repeatOn, frequency, until)));
                listener.onRequestPerformed(result);
                return true;
            }
        }).withErrorListener(errorListener);
    }

    public void saveReminder(final int remindDelta, final ResultListener resultListener, ErrorListener errorListener) {
        // The delta is stored before any request, so the local field changes even if the request
        // later fails.
        this.remindDelta = remindDelta;

        if (this.entity != null) {
            // -1 deletes the reminder; on success the stored Value gets a null delta rather than
            // -1.
            if (remindDelta == -1) {
                Podio.reminder.deleteReminder(this.entity.getId()).withResultListener(new ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void result) {
                        domainField.setValues(Collections.singletonList(new Value(null, step, days, repeatOn, frequency, until)));
                        resultListener.onRequestPerformed(result);
                        return true;
                    }
                }).withErrorListener(errorListener);
            } else {
                // Any other delta creates or updates the item's reminder with that many minutes.
                Reminder.Builder builder = new Reminder.Builder(remindDelta);

                Podio.reminder.createOrUpdateReminder(this.entity.getId(), builder).withResultListener(new ResultListener<Reminder>() {
                    @Override
                    public boolean onRequestPerformed(Reminder result) {
                        domainField.setValues(Collections.singletonList(new Value(remindDelta, step, days, repeatOn, frequency, until)));
                        resultListener.onRequestPerformed(result);
                        return true;
                    }
                }).withErrorListener(errorListener);
            }
        } else {
            // Without an item, -1 goes into the Value unchanged, unlike the delete path, which
            // writes null.
            domainField.setValues(Collections.singletonList(new Value(remindDelta, step, days, repeatOn, frequency, until)));
            resultListener.onRequestPerformed(null);
        }

    }

    /**
     * The lower-case constant names are the option values and the strings saveRecurrence compares
     * against, so renaming a constant changes both.
     */
    public enum RecurrenceFrequency {
        weekly, monthly, yearly;
    }

    public enum RepeatBasis {
        day_of_month, day_of_week, last_day_of_month;
    }

    public enum Weekday {
        monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    }

}
