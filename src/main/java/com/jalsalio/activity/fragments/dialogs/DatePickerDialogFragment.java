/*
 * Wraps a ClearableDatePickerDialog in a fragment and reports picks back to a DatePickerListener,
 * tagging each callback with whether it is for a start or an end date. The initial date, the bound
 * maxMinDate and the start/end flag come from the arguments bundle. When a key is missing, they
 * fall back to today, -1 (no bound) and the current field value. While the user scrolls,
 * onDateChanged snaps the picker back to the bound's date when a start date goes past it or an end
 * date falls before it.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.jalsalio.R;
import com.jalsalio.widget.ClearableDatePickerDialog;

import java.util.Calendar;

public class DatePickerDialogFragment extends PodioDialogFragment implements
					ClearableDatePickerDialog.DateSelectionListener {

	public static final String yearKey = "DatePickerDialogFragment.YEAR";
	public static final String monthOfYearKey = "DatePickerDialogFragment.MONTH_OF_YEAR";
	public static final String dayOfMonthKey = "DatePickerDialogFragment.DAY_OF_MONTH";
	public static final String maxMinDateKey = "DatePickerDialogFragment.EXTRA_MAX_MIN_DATE";
	public static final String isStartDateKey = "DatePickerDialogFragment.IS_START_DATE";

	// Defaults to a start date unless setStartDate or the bundle flag says otherwise.
	private boolean isStartDate = true;
	/**
	 * Epoch milliseconds; any negative value turns off the clamping in onDateChanged. It is reset
	 * to -1 on every dialog creation before the bundle is read.
	 */
	private long maxMinDate;
	private DatePickerListener listener;

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Zero-based like Calendar.MONTH. Bundle values are passed through unchanged, so callers
		// must use the same convention.
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		this.maxMinDate = -1;

		Context context = new ContextThemeWrapper(getActivity(),
				R.style.Dialog);

		if (bundle != null) {
			if (bundle.containsKey(yearKey)) {
				year = bundle.getInt(yearKey);
			}
			if (bundle.containsKey(monthOfYearKey)) {
				monthOfYear = bundle.getInt(monthOfYearKey);
			}
			if (bundle.containsKey(dayOfMonthKey)) {
				dayOfMonth = bundle.getInt(dayOfMonthKey);
			}
			if (bundle.containsKey(maxMinDateKey)) {
				this.maxMinDate = bundle.getLong(maxMinDateKey);
			}
			if (bundle.containsKey(isStartDateKey)) {
				// The bundle flag overrides an earlier setStartDate call, because this runs on
				// every dialog creation.
				this.isStartDate = bundle.getBoolean(isStartDateKey);
			}
		}
		return new ClearableDatePickerDialog(context,
				DatePickerDialogFragment.this, year, monthOfYear, dayOfMonth);
	}

	public void setStartDate(boolean isStartDate) {
		this.isStartDate = isStartDate;
	}

	public void setListener(DatePickerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClear2() {
		if (listener != null) {
			listener.onDateConfirmed(isStartDate);

		}

	}

	@Override
	public void onDateChanged(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		if (maxMinDate >= 0) {
			// a start date may not pass maxMinDate, an end date may not precede it
			Calendar calendar = Calendar.getInstance();
			// The chosen day at 00:00:00.000. Example with a bound at 10 March 15:00: a start date
			// of 12 March is after it and snaps to 10 March, and an end date of 9 March is before
			// it and also snaps to 10 March.
			calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Calendar s = Calendar.getInstance();
			// s holds the bound so that its year, month and day, in the default time zone, can be
			// fed to updateDate.
			s.setTimeInMillis(maxMinDate);

			if (isStartDate) {
				if (calendar.getTimeInMillis() > maxMinDate) {
					view.updateDate(s.get(Calendar.YEAR), s.get(Calendar.MONTH),
							s.get(Calendar.DAY_OF_MONTH));
				}
			} else {
				if (calendar.getTimeInMillis() < maxMinDate) {
					view.updateDate(s.get(Calendar.YEAR), s.get(Calendar.MONTH),
							s.get(Calendar.DAY_OF_MONTH));
				}
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (listener != null) {
			listener.onDateSelected(isStartDate, year, monthOfYear, dayOfMonth);
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDialogDismissed(isStartDate);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		final Activity a = getActivity();
		// The listener is dropped only when the host activity is being recreated for a
		// configuration change. After that, callbacks from this instance go nowhere until
		// setListener is called again.
		if(a.isChangingConfigurations())
		listener = null;
	}

	public interface DatePickerListener {

		void onDateSelected(boolean isStartDate, int year, int monthOfYear,
				int dayOfMonth);

		void onDialogDismissed(boolean isStartDate);

		void onDateConfirmed(boolean isStartDate);

	}



}
