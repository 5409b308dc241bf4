/*
 * Edits one date-range value by unpacking the field's first stored value into separate start and
 * end year, month, day, hour and minute parts, with -1 marking a part as unset. Pickers opened by
 * openDatePicker and openTimePicker get bounds from the other end of the range, and their results
 * come back through applyDate or applyTime, while clearDate and clearTime reset parts. Each of
 * these edits rebuilds a DateFieldValue from all parts and hands it to the field in saveValue.
 * Text getters rebuild Date objects with toDate and format them with the locale date order and the
 * device's 12- or 24-hour setting. Two DatePickerState objects remember which picker is open and
 * for which end, so restoreDatePicker and restoreTimePicker can find a shown dialog by tag and
 * reattach a listener.
 */
package com.jalsalio.mvvm.item.field.date;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DatePickerDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DatePickerDialogFragment.DatePickerListener;
import com.jalsalio.activity.fragments.dialogs.DatePickerDialogFragment2;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.DateFieldData;
import com.jalsalio.sdk.domain.field.DateFieldData.DateFieldState;
import com.jalsalio.sdk.domain.field.DateFieldData.DateFieldValue;
import com.jalsalio.sdk.domain.field.Field2.FieldSettings;
import com.jalsalio.utils.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFieldModel extends FieldViewModel<Void> {

    /**
     * 86,400,000 ms; the int product fits before widening to long. Used to move date picker bounds
     * by one day.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    /**
     * 60,000 ms, used to move time picker bounds by one minute when the end date is required.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    private DateFieldData domainField;

    /**
     * Both patterns are fixed at construction: the date order from DateHelper and the time pattern
     * from the device clock setting.
     */
    private String datePattern;
    private String timePattern;

    /**
     * Month is zero-based as read from Calendar.MONTH. A date counts as set only when year, month
     * and day are all not -1, and a time only when both hour and minute are not -1.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;

    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;

    /**
     * Each tracks whether its picker is open and which end it edits; the end flag becomes part of
     * the fragment tag.
     */
    private DatePickerState dateDialogState;
    private DatePickerState timeDialogState;

    /**
     * Set by every apply and clear call and never reset here, so it reports whether the user
     * edited the field since construction.
     */
    private boolean changed;

    public DateFieldModel(DateFieldData field) {
        super(field);

        this.domainField = field;

        datePattern = DateHelper.getDateOrder();
        timePattern = buildTimePattern();

        // Only the first stored value is loaded; with none, all ten parts start unset.
        if (field.valuesCount() > 0) {
            loadValue();
        } else {
            startYear = -1;
            startMonth = -1;
            startDay = -1;
            startHour = -1;
            startMinute = -1;
            endYear = -1;
            endMonth = -1;
            endDay = -1;
            endHour = -1;
            endMinute = -1;
        }

        dateDialogState = new DatePickerState("date_picker_dialog_is_start_");
        timeDialogState = new DatePickerState("time_picker_dialog_is_start_");
    }

    /**
     * Local midnight of the given day in milliseconds, or -1 when any date part is unset.
     */
    private long dateToMillis(int y, int m, int d) {
        if (y != -1 && m != -1 && d != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(y, m, d, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } else {
            return -1;
        }
    }

    /**
     * Like dateToMillis but keeps hour and minute, each falling back to 0 when unset, so a missing
     * time means midnight.
     */
    private long dateTimeToMillis(int y, int m, int d, int h, int min) {
        if (y != -1 && m != -1 && d != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(y, m, d, h != -1 ? h : 0, min != -1 ? min : 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } else {
            return -1;
        }
    }

    /**
     * Builds the start or end instant in the default time zone, filling unset parts with 0, or
     * returns null when that end has neither a full date nor a full time.
     */
    private Date toDate(boolean start) {
        int y, M, d, h, m;

        Calendar cal = Calendar.getInstance();
        if (start) {
            if (hasStartDate() || hasStartTime()) {
                y = startYear != -1 ? startYear : 0;
                M = startMonth != -1 ? startMonth : 0;
                d = startDay != -1 ? startDay : 0;
                h = startHour != -1 ? startHour : 0;
                m = startMinute != -1 ? startMinute : 0;
            } else {
                return null;
            }
        } else {
            // An end time without an end date is read as a time on the start date when a start
            // time exists; e.g. start date D at 09:00 plus end time 17:00 gives D at 17:00.
            if (!hasEndDate() && hasEndTime() && hasStartTime()) {
                y = startYear;
                M = startMonth;
                d = startDay;
                h = endHour;
                m = endMinute;
            } else if (hasEndDate() || hasEndTime()) {
                y = endYear != -1 ? endYear : 0;
                M = endMonth != -1 ? endMonth : 0;
                d = endDay != -1 ? endDay : 0;
                h = endHour != -1 ? endHour : 0;
                m = endMinute != -1 ? endMinute : 0;
            } else {
                return null;
            }
        }

        cal.set(y, M, d, h, m, 0);
        return cal.getTime();
    }

    /**
     * Empty for null; otherwise formats with the locale date order in the default time zone, the
     * same zone toDate builds in.
     */
    private String formatDate(Date date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        }

        return "";
    }

    /**
     * Same contract as formatDate, using the 12- or 24-hour pattern.
     */
    private String formatTime(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
            timeFormat.setTimeZone(TimeZone.getDefault());
            return timeFormat.format(date);
        }

        return "";
    }

    /**
     * Read once in the constructor, so a later change of the device clock setting does not reach
     * this model.
     */
    private String buildTimePattern() {
        String pattern;

        Context context = PodioApplication.getAppContext();
        if (DateFormat.is24HourFormat(context)) {
            // 24 hour format
            pattern = "HH:mm";
        } else {
            // 12 hour format
            pattern = "hh:mm a";
        }

        return pattern;
    }

    private boolean hasEndDate() {
        return endYear != -1 && endMonth != -1 && endDay != -1;
    }

    private boolean hasEndTime() {
        return endHour != -1 && endMinute != -1;
    }

    private boolean hasStartDate() {
        return startYear != -1 && startMonth != -1 && startDay != -1;
    }

    private boolean hasStartTime() {
        return startHour != -1 && startMinute != -1;
    }

    /**
     * Calendar.getInstance uses the default time zone, so the UTC end instant is split into local
     * date parts; loadEndTime reads the same instant for hour and minute.
     */
    private void loadEndDate(DateFieldValue value) {
        // End date
        if (value.hasEndDateUtc()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(value.getEndUtc());

            endYear = cal.get(Calendar.YEAR);
            endMonth = cal.get(Calendar.MONTH);
            endDay = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            endYear = -1;
            endMonth = -1;
            endDay = -1;
        }
    }

    private void loadEndTime(DateFieldValue value) {
        // End time
        if (value.hasEndTimeUtc()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(value.getEndUtc());

            endHour = cal.get(Calendar.HOUR_OF_DAY);
            endMinute = cal.get(Calendar.MINUTE);
        } else {
            endHour = -1;
            endMinute = -1;
        }
    }

    /**
     * Same split as loadEndDate for the start instant; without a start date all three parts become
     * -1.
     */
    private void loadStartDate(DateFieldValue value) {
        // Start date
        if (value.hasStartDateUtc()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(value.getStartUtc());

            startYear = cal.get(Calendar.YEAR);
            startMonth = cal.get(Calendar.MONTH);
            startDay = cal.get(Calendar.DAY_OF_MONTH);

        } else {
            startYear = -1;
            startMonth = -1;
            startDay = -1;
        }
    }

    private void loadStartTime(DateFieldValue value) {
        // Start time
        if (value.hasStartTimeUtc()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(value.getStartUtc());

            startHour = cal.get(Calendar.HOUR_OF_DAY);
            startMinute = cal.get(Calendar.MINUTE);
        } else {
            startHour = -1;
            startMinute = -1;
        }
    }

    /**
     * Rebuilds the whole value from the current parts after each edit: with a start date it passes
     * the start and end instants, each paired with the start-time flag, and without one it passes
     * null. It also marks the date dialog closed.
     */
    private void saveValue() {
        dateDialogState.setShowing(false);

        DateFieldValue value;
        if (hasStartDate()) {
            value = new DateFieldValue(toDate(true), hasStartTime(), toDate(false), hasStartTime());
        } else {
            value = new DateFieldValue(null);
        }

        domainField.addValue(value);
    }

    @Override
    public boolean isHiddenInCreateView() {
        return getFieldConfiguration().getIsHiddenCreateViewEdit();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    /**
     * Returns a validation message for an inconsistent range, or null. Checks run in order, so a
     * missing start date wins: end time alone gives the start-date message, while a start date
     * plus an end time without a start time gives the start-time message.
     */
    @Override
    public String getDescription() {
        if (!hasStartDate() && (hasStartTime() || hasEndDate() || hasEndTime())) {
            return PodioApplication.getAppContext().getString(R.string.validate_enter_start_date);
        } else if (!hasStartTime() && hasEndTime()) {
            return PodioApplication.getAppContext().getString(R.string.validate_enter_start_time);
        } else if (!hasEndTime() && hasStartTime() && hasEndDate()) {
            return PodioApplication.getAppContext().getString(R.string.validate_enter_end_time);
        } else {
            return null;
        }
    }

    /**
     * Resets one end's date parts, keeping its time parts, and saves the resulting value.
     */
    public void clearDate(boolean isStart) {
        changed = true;
        dateDialogState.setShowing(false);

        if (isStart) {
            startYear = -1;
            startMonth = -1;
            startDay = -1;
        } else {
            endYear = -1;
            endMonth = -1;
            endDay = -1;
        }

        saveValue();
    }

    /**
     * Resets one end's time parts, keeping its date parts, and saves the resulting value.
     */
    public void clearTime(boolean isStart) {
        changed = true;
        timeDialogState.setShowing(false);

        if (isStart) {
            startHour = -1;
            startMinute = -1;
        } else {
            endHour = -1;
            endMinute = -1;
        }

        saveValue();
    }

    /**
     * Uppercases the date pattern for a hint; a pattern such as dd/MM/yyyy would show as
     * DD/MM/YYYY.
     */
    public String getDateHint() {
        return datePattern.toUpperCase();
    }

    /**
     * Joins the four texts into one line; e.g. one day D with times 09:00 and 17:00 gives "D 09:00
     * — 17:00", while two days give "D1 09:00 — D2 17:00".
     */
    public String getDisplayValue() {
        String startDate = getStartDateText();
        String startTime = getStartTimeText();
        String endDate = getEndDateText();
        String endTime = getEndTimeText();

        StringBuilder builder = new StringBuilder(startDate);

        if (!startTime.isEmpty()) {
            builder.append(" " + startTime);
        }

        // Equal date texts, including both empty, print only the end time after the em dash, so a
        // same-day range does not repeat the date.
        if (startDate.equals(endDate)) {
            if (!endTime.isEmpty()) {
                builder.append(" \u2014 " + endTime);
            }
        } else if (!endDate.isEmpty()) {
            builder.append(" \u2014 " + endDate);

            if (!endTime.isEmpty()) {
                builder.append(" " + endTime);
            }
        }

        return builder.toString();
    }

    /**
     * Each text getter returns empty unless its part is set, so formatting never receives a null
     * from toDate.
     */
    public String getEndDateText() {
        if (hasEndDate()) {
            return formatDate(toDate(false));
        } else {
            return "";
        }
    }

    /**
     * Built from toDate(false), so with no end date the time is taken from an instant on the start
     * date.
     */
    public String getEndTimeText() {
        if (hasEndTime()) {
            return formatTime(toDate(false));
        } else {
            return "";
        }
    }

    public String getStartDateText() {
        if (hasStartDate()) {
            return formatDate(toDate(true));
        } else {
            return "";
        }
    }

    public String getStartTimeText() {
        if (hasStartTime()) {
            return formatTime(toDate(true));
        } else {
            return "";
        }
    }

    public String getMappingName() {
        return getFieldConfiguration().getMapping().name();
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_DATE;
    }

    public String getTimeHint() {
        return "HH:MM";
    }

    /**
     * Reads value 0 of the field and overwrites all ten parts, unset ones becoming -1.
     */
    protected void loadValue() {
        DateFieldData.DateFieldValue value = domainField.getValue(0);
        loadStartDate(value);
        loadStartTime(value);
        loadEndDate(value);
        loadEndTime(value);
    }

    /**
     * For the start, max is the end instant and min the start date's midnight; for the end, max is
     * the start instant and min the end date's midnight or, with no end date, the start date's.
     * The initial time keeps an existing value, else uses the other end moved by a minute, else
     * the other end's time, else the dialog default.
     */
    public void openTimePicker(FragmentManager fm, boolean startTime,
            DatePickerDialogFragment2.DatePickerListener listener) {
        DialogFragment timePickerDialog = null;

        timeDialogState.setShowing(true);
        // Must come before show: the tag includes this flag, and restoreTimePicker looks the
        // dialog up with it.
        timeDialogState.setSaved(startTime);

        if (startTime) {
            long max = dateTimeToMillis(endYear, endMonth, endDay, endHour, endMinute);
            boolean subtractOneMin = false;

            if (max == -1 && hasStartDate() && hasEndTime()) {
                // Edge case: end date not set but start date is
                max = dateTimeToMillis(startYear, startMonth, startDay, endHour, endMinute);
            }

            // With a required end and time enabled, the start must stay a minute before the end;
            // e.g. end 17:00 gives max 16:59.
            if (max != -1 && isEndDateRequired() && isTimeEnabled() && hasEndTime()) {
                subtractOneMin = true;
                max = max - MILLIS_PER_MINUTE;
            }

            long min = dateToMillis(startYear, startMonth, startDay);

            if (hasStartTime()) {
                // Keep
                timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                        listener, max, min, startHour, startMinute);
            } else {
                if (subtractOneMin) {
                    // toDate(false) is non-null here because hasEndTime held above; the initial
                    // start time becomes the end time minus one minute.
                    Date date = toDate(false);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.MINUTE, -1);
                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int m = cal.get(Calendar.MINUTE);
                    timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                            listener, max, min, h, m);
                } else if (hasEndTime()) {
                    // Set start time to end time
                    timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                            listener, max, min, endHour, endMinute);
                } else {
                    timePickerDialog = DialogFactory.newDateTimePickerDialog(startTime, listener,
                            max, min);
                }
            }
        } else {
            boolean addOneMin = false;

            long max = dateTimeToMillis(startYear, startMonth, startDay, startHour, startMinute);

            // Mirror of the start case: start 09:00 gives max 09:01 and, with no end time, an
            // initial 09:01.
            if (max != -1 && isEndDateRequired() && isTimeEnabled() && hasStartTime()) {
                addOneMin = true;
                max = max + MILLIS_PER_MINUTE;
            }

            long min = dateToMillis(endYear, endMonth, endDay);

            // With no end date the end is taken to fall on the start date, as in toDate.
            if (min == -1) {
                min = dateToMillis(startYear, startMonth, startDay);
            }

            if (hasEndTime()) {
                // Keep
                timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                        listener, max, min, endHour, endMinute);
            } else {
                if (addOneMin) {
                    Date date = toDate(true);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.MINUTE, 1);
                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int m = cal.get(Calendar.MINUTE);
                    timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                            listener, max, min, h, m);
                } else if (hasStartTime()) {
                    // Set end time to start time
                    timePickerDialog = DialogFactory.newDateTimePickerDialogWithTime(startTime,
                            listener, max, min, startHour, startMinute);
                } else {
                    timePickerDialog = DialogFactory.newDateTimePickerDialog(startTime, listener,
                            max, min);
                }
            }
        }

        timePickerDialog.show(fm, timeDialogState.getTag());
    }

    /**
     * Date counterpart of openTimePicker: the start picker's bound comes from the end date and the
     * end picker's from the start date, each -1 when that date is unset.
     */
    public void openDatePicker(FragmentManager fm, boolean startDate, DatePickerListener listener) {
        DialogFragment datePickerDialog = null;

        dateDialogState.setShowing(true);
        dateDialogState.setSaved(startDate);

        if (startDate) {
            boolean subtractOneDay = false;

            long max = dateToMillis(endYear, endMonth, endDay);
            // A required end with time disabled means whole-day ranges, so the start must fall at
            // least a day before the end and the bound moves back 86,400,000 ms.
            if (max != -1 && isEndDateRequired() && !isTimeEnabled()) {
                subtractOneDay = true;
                max -= MILLIS_PER_DAY;
            }

            if (hasStartDate()) {
                // Keep
                datePickerDialog = DialogFactory.newDatePickerDialogWithDate(startDate, listener,
                        max, startYear, startMonth, startDay);
            } else {
                if (subtractOneDay) {
                    // toDate(false) is non-null because max came from a full end date; the day
                    // before it is preselected.
                    Date date = toDate(false);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    datePickerDialog = DialogFactory.newDatePickerDialogWithDate(startDate,
                            listener, max, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                } else {
                    datePickerDialog = DialogFactory.newDatePickerDialog(startDate, listener, max);
                }
            }
        } else {
            boolean addOneDay = false;

            long min = dateToMillis(startYear, startMonth, startDay);
            // Same rule for the end: it must fall at least a day after the start date.
            if (min != -1 && isEndDateRequired() && !isTimeEnabled()) {
                addOneDay = true;
                min += MILLIS_PER_DAY;
            }

            if (hasEndDate()) {
                // Keep
                datePickerDialog = DialogFactory.newDatePickerDialogWithDate(startDate, listener,
                        min, endYear, endMonth, endDay);
            } else {
                if (addOneDay) {
                    // With no end date yet, the day after the start date is preselected.
                    Date date = toDate(true);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    datePickerDialog = DialogFactory.newDatePickerDialogWithDate(startDate,
                            listener, min, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                } else {
                    datePickerDialog = DialogFactory.newDatePickerDialog(startDate, listener, min);
                }
            }
        }
        datePickerDialog.show(fm, dateDialogState.getTag());
    }

    /**
     * Read from the configuration on each call, not cached.
     */
    public boolean isEndDateRequired() {
        return domainField.getConfiguration().getEndDateState() == DateFieldState.required;
    }

    public boolean isEndDateEnabled() {
        return domainField.getConfiguration().getEndDateState() != DateFieldState.disabled;
    }

    public boolean isTimeRequired() {
        return domainField.getConfiguration().getTimeState() == DateFieldState.required;
    }

    public boolean isTimeEnabled() {
        return domainField.getConfiguration().getTimeState() != DateFieldState.disabled;
    }

    /**
     * Only clears the open flag; parts and stored value stay as they were.
     */
    public void onDatePickerCancelled(boolean startDate) {
        dateDialogState.setShowing(false);
    }

    public void onTimePickerCancelled(boolean startTime) {
        timeDialogState.setShowing(false);
    }

    /**
     * Stores the picked date for one end, saves the whole value and returns that end's new text
     * for the caller to show.
     */
    public String applyDate(boolean startDate, int year, int monthOfYear, int dayOfMonth) {
        changed = true;
        dateDialogState.setShowing(false);

        if (startDate) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
        } else {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
        }

        saveValue();

        if (startDate) {
            return getStartDateText();
        } else {
            return getEndDateText();
        }
    }

    /**
     * Stores the picked time for one end, saves the whole value and returns that end's new text.
     */
    public String applyTime(boolean startTime, int hour, int minute) {
        changed = true;
        timeDialogState.setShowing(false);

        if (startTime) {
            startHour = hour;
            startMinute = minute;
        } else {
            endHour = hour;
            endMinute = minute;
        }

        saveValue();

        if (startTime) {
            return getStartTimeText();
        } else {
            return getEndTimeText();
        }
    }

    /**
     * After the view is rebuilt, reattaches the listener and end flag to the dialog still shown;
     * the lookup tag depends on the end flag saved when it was opened.
     */
    public void restoreDatePicker(FragmentManager fm, DatePickerListener listener) {
        if (dateDialogState.isShowing()) {
            DatePickerDialogFragment datePicker = (DatePickerDialogFragment) fm
                    .findFragmentByTag(dateDialogState.getTag());
            datePicker.setListener(listener);
            datePicker.setStartDate(dateDialogState.isSaved());
        }
    }

    @Override
    protected FieldSettings getFieldConfiguration() {
        return domainField.getConfiguration();
    }

    public void restoreTimePicker(FragmentManager fm, DatePickerDialogFragment2.DatePickerListener listener) {
        if (timeDialogState.isShowing()) {
            DatePickerDialogFragment2 timePicker = (DatePickerDialogFragment2) fm
                    .findFragmentByTag(timeDialogState.getTag());
            timePicker.setListener(listener);
            timePicker.setStartTime(timeDialogState.isSaved());
        }
    }

    /**
     * True when any of the four parts is complete; decides whether required markers are shown.
     */
    public boolean hasAnyValue() {
        return hasStartDate() || hasStartTime() || hasEndDate() || hasEndTime();
    }

    /**
     * The tag is the prefix plus the end flag, e.g. "date_picker_dialog_is_start_true" for the
     * start date picker.
     */
    public static class DatePickerState {

        private String tag;
        private boolean showing = false;
        private boolean saved;

        public DatePickerState(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag + saved;
        }

        public boolean isShowing() {
            return showing;
        }

        public boolean isSaved() {
            return saved;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setSaved(boolean saved) {
            this.saved = saved;
        }
    }

}
