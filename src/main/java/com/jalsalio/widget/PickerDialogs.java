/*
 * Static factories that build the clearable date and time dialogs themed with the Dialog style.
 * When no start value is given, they default to the current date or time.
 */
package com.jalsalio.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;

import com.jalsalio.R;

import java.util.Calendar;

public class PickerDialogs {

	public static AlertDialog createDatePicker(Context ctx, final ClearableDatePickerDialog.DateSelectionListener dateListener) {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, matching the month index the date picker expects.
		return createDatePickerAt(ctx, dateListener,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
	}

	public static AlertDialog createDatePickerAt(Context ctx, final ClearableDatePickerDialog.DateSelectionListener dateListener,
												 int year, int month, int day) {
		// Wrapping the context applies the Dialog style to the views the dialog inflates.
		return new ClearableDatePickerDialog(new ContextThemeWrapper(ctx, R.style.Dialog), dateListener,
						year,
						month,
						day);
	}
	
	public static AlertDialog createTimePicker(Context ctx, final ClearableTimePickerDialog.TimeSelectionListener timeListener) {
		Calendar cal = Calendar.getInstance();
		return createTimePickerAt(ctx, timeListener,
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE));
	}

	public static AlertDialog createTimePickerAt(Context ctx, final ClearableTimePickerDialog.TimeSelectionListener timeListener,
												   int hourOfDay, int minute) {
		// Clock style follows the device's 24-hour setting, read from the unwrapped context.
		return new ClearableTimePickerDialog(new ContextThemeWrapper(ctx, R.style.Dialog), timeListener,
						hourOfDay,
						minute,
						DateFormat.is24HourFormat(ctx));
	}
}
