/*
 * Shows a clearable hour-and-minute picker and reports the result to a DatePickerListener, tagging
 * every callback with whether this picker edits a start time or an end time. onCreateDialog reads
 * the starting hour and minute from the arguments, falling back to the current clock, along with
 * an optional bound and the day the time belongs to. While the user scrolls, onTimeChanged pushes
 * the picker back to the bound whenever the chosen time crosses it. The listener is set from
 * outside through setListener and is dropped on configuration changes, so the host must set it
 * again after recreation.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

import com.jalsalio.R;
import com.jalsalio.widget.ClearableTimePickerDialog;

import java.util.Calendar;

public class DatePickerDialogFragment2 extends PodioDialogFragment implements ClearableTimePickerDialog.TimeSelectionListener {

    public static final String HOUR_OF_DAY_KEY = "DatePickerDialogFragment.HOUR_OF_DAY";
    public static final String MINUTE_KEY = "DatePickerDialogFragment.MINUTE";
    public static final String DATE_ASSOCIATION_KEY = "DatePickerDialogFragment.DATE_ASSOCIATION";
    public static final String MAX_MIN_DATE_AND_TIME_KEY = "DatePickerDialogFragment.MAX_MIN_DATE_AND_TIME";
    public static final String IS_START_TIME_KEY = "DatePickerDialogFragment.IS_START_TIME";

    private DatePickerListener listener;

    /**
     * Epoch millis of the day the picked time belongs to; -1 when the arguments don't supply it.
     */
    private long associatedTimeMillis;
    /**
     * Epoch millis of the limit: the latest allowed start, or the earliest allowed end. Any
     * negative value, including the -1 default, turns clamping off.
     */
    private long maxMinTimeMillis;
    /**
     * Starts as true, can be changed by setStartTime, and is overridden by IS_START_TIME_KEY when
     * that argument is present.
     */
    private boolean isStartTime = true;

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Reset on every dialog creation, so a recreated dialog only clamps if its arguments still
        // carry the bound.
        maxMinTimeMillis = -1;
        associatedTimeMillis = -1;
        // The same themed context also decides whether the picker uses a 24-hour clock.
        Context context = new ContextThemeWrapper(getActivity(), R.style.Dialog);

        if (bundle != null) {
            if (bundle.containsKey(HOUR_OF_DAY_KEY)) {
                hourOfDay = bundle.getInt(HOUR_OF_DAY_KEY);
            }

            if (bundle.containsKey(MINUTE_KEY)) {
                minute = bundle.getInt(MINUTE_KEY);
            }

            if (bundle.containsKey(DATE_ASSOCIATION_KEY)) {
                associatedTimeMillis = bundle.getLong(DATE_ASSOCIATION_KEY);
            }

            if (bundle.containsKey(MAX_MIN_DATE_AND_TIME_KEY)) {
                maxMinTimeMillis = bundle.getLong(MAX_MIN_DATE_AND_TIME_KEY);
            }

            if (bundle.containsKey(IS_START_TIME_KEY)) {
                isStartTime = bundle.getBoolean(IS_START_TIME_KEY);
            }
        }

        return new ClearableTimePickerDialog(
                context, this, hourOfDay, minute,
                android.text.format.DateFormat.is24HourFormat(context));
    }

    public void setStartTime(boolean isStart) {
        isStartTime = isStart;
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        super.onDismiss(arg0);

        if (listener != null) {
            listener.onDismissed(isStartTime);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The listener usually belongs to the old activity, so it is cleared during rotation.
        // After that, any callback from this instance, onDismiss included, reaches no one until
        // setListener is called again.
        if (getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Builds the candidate time as the associated day at the chosen hour and minute, then
        // compares it with the bound. Example: the bound is 14:30 on that day and this is a start
        // picker. Choosing 15:00 gives a later time, so the picker is set back to 14:30. Choosing
        // 13:00 is left alone.
        if (maxMinTimeMillis >= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(associatedTimeMillis);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar maxMinTimeCalendar = Calendar.getInstance();
            maxMinTimeCalendar.setTimeInMillis(maxMinTimeMillis);

            if (isStartTime) {
                if (calendar.getTimeInMillis() > maxMinTimeMillis) {
                    int selectedHour = maxMinTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    int selectedMinutes = maxMinTimeCalendar.get(Calendar.MINUTE);
                    view.setCurrentHour(selectedHour);
                    view.setCurrentMinute(selectedMinutes);
                }
            } else {
                // End-time case: a candidate earlier than the bound is raised to the bound's hour
                // and minute.
                if (calendar.getTimeInMillis() < maxMinTimeMillis) {
                    int selectedHour = maxMinTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    int selectedMinutes = maxMinTimeCalendar.get(Calendar.MINUTE);
                    view.setCurrentHour(selectedHour);
                    view.setCurrentMinute(selectedMinutes);
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeChosen(isStartTime, hourOfDay, minute);
        }
    }

    @Override
    public void onClear() {
        if (listener != null) { 
            listener.onDateCleared(isStartTime);
        }
    }

    public interface DatePickerListener {

        void onTimeChosen(boolean isStartTime, int hour, int minute);

        void onDateCleared(boolean isStartTime);

        void onDismissed(boolean isStartTime);
    }
}
