/*
 * Wraps the platform time picker dialog so that one listener gets three kinds of events: the
 * confirmed time, a clear action, and each change of the wheels. Both constructors hand the
 * platform an adapter that forwards the set event, then turn the negative button into a clear
 * button. onTimeChanged passes each change on unless the picker's tag under key -18 holds true. In
 * that case it skips the call once and resets the tag.
 */
package com.jalsalio.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TimePicker;

import com.jalsalio.R;

public class PodioTimePickerDialog extends TimePickerDialog {
	/**
	 * onTimeSet fires on confirm, onTimeCleared comes from the negative button, and onTimeChanged
	 * fires for wheel changes not marked through the picker's tag.
	 */
	public interface OnTimeSetChangedListener {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute);
		public void onTimeCleared();
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}
	
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds the dialog. The clear callback runs after the click dispatch returns, not inside it.
	 */
	private Handler handler = new Handler();
	private final OnTimeSetChangedListener callback;
	
	
	public PodioTimePickerDialog(Context context, int theme,
			final OnTimeSetChangedListener callback, int hourOfDay,
			int minute, boolean is24HourView) {
		// The adapter captures the constructor parameter because the callback field cannot be
		// assigned before super returns.
		super(context, theme, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				callback.onTimeSet(view, hourOfDay, minute);
				
			}
		}, hourOfDay, minute, is24HourView);
		
		// The click listener set here reads the callback field, which is assigned on the next
		// line, before any click can reach it.
		initClearButtons(context);
		this.callback = callback;
	}

	public PodioTimePickerDialog(Context context,
			final OnTimeSetChangedListener callback, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				callback.onTimeSet(view, hourOfDay, minute);
				
			}
		}, hourOfDay, minute, is24HourView);

		initClearButtons(context);
		this.callback = callback;
	}

	private void initClearButtons(Context context) {
		super.setCanceledOnTouchOutside(true);
		// Replaces the default negative button with a labelled clear button.
		super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(R.string.clear),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onTimeCleared();
							}
						});
					}
				});
	}
	
	/* Skips the listener callback once when the view's tag marks the change as set by a callback, and clears that mark. */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// A missing tag counts as false, so the listener is called. A non-Boolean value under this
		// key would fail the cast.
		Object setByCallbackObject = view.getTag(-18);
		boolean setByCallback;
		if(setByCallbackObject != null)
			setByCallback = (Boolean) setByCallbackObject;
		else setByCallback = false;
		
		if(!setByCallback)
			callback.onTimeChanged(view, hourOfDay, minute);
		else view.setTag(-18, false);
		// Runs whether or not the listener was skipped, so the dialog's own handling of the change
		// always happens.
		super.onTimeChanged(view, hourOfDay, minute);
	}
}
