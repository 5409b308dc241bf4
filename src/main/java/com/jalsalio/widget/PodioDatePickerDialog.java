/*
 * Wraps the platform date picker dialog so that one listener receives three events: a confirmed
 * date, each date change while the user is picking, and a clear request from the negative button.
 * The clear request is posted to a Handler rather than called directly.
 */
package com.jalsalio.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.DatePicker;

import com.jalsalio.R;

/**
 * Date picker with clear button that resets the date field to empty.
 */
public class PodioDatePickerDialog extends DatePickerDialog {
	
	public interface OnDateSetChangedListener {
		void onDateChanged(DatePicker view, int year, int month, int day);
		void onDateCleared();
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
	
	/**
	 * Created during construction, so posted clear events run on the looper of the thread that
	 * built the dialog.
	 */
	private Handler handler = new Handler();
	private final OnDateSetChangedListener callback;

	public PodioDatePickerDialog(Context context, int theme, final OnDateSetChangedListener callback, int year, int monthOfYear, int dayOfMonth) {
		// The anonymous listener captures the constructor parameter because the callback field
		// cannot be read before the superclass constructor returns.
		super(context, theme, new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				callback.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}, year, monthOfYear, dayOfMonth);
		initClearButtons(context);
		this.callback = callback;
	}

	public PodioDatePickerDialog(Context context, final OnDateSetChangedListener callback, int year, int monthOfYear, int dayOfMonth) {
		super(context, new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				callback.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}, year, monthOfYear, dayOfMonth);
		initClearButtons(context);
		this.callback = callback;
	}

	private void initClearButtons(Context context) {
		super.setCanceledOnTouchOutside(true);

		super.setButton(BUTTON_NEGATIVE, context.getResources().getText(R.string.clear),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.post(new Runnable() {
							public void run() {
								// The field is read at click time, so assigning callback after
								// initClearButtons still takes effect.
								PodioDatePickerDialog.this.callback.onDateCleared();
							}
						});
					}
				});
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		// Re-initialises the picker with the new date and keeps this dialog as its change listener
		// before forwarding the change.
		view.init(year, month, day, this);
		callback.onDateChanged(view, year, month, day);
	}
}
