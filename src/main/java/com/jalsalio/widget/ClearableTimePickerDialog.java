/*
 * Wraps the platform time picker dialog with a clear action on its negative button and one
 * listener for confirm, change and clear events. Confirmed times pass through an adapter to the
 * listener. A clear click is posted to a Handler, so onClear runs later on the constructing
 * thread's looper. onTimeChanged can hold back one change notification through a view tag.
 */
package com.jalsalio.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TimePicker;

import com.jalsalio.R;

public class ClearableTimePickerDialog extends TimePickerDialog {
	public interface TimeSelectionListener {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute);
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute);
		public void onClear();
	}
	
	private final TimeSelectionListener listener;
	private Handler handler = new Handler();
	
	public ClearableTimePickerDialog(Context context,
			TimeSelectionListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, new OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				callBack.onTimeSet(view, hourOfDay, minute);
			}
		}, hourOfDay, minute, is24HourView);
		
		setupClearButton(context);
		this.listener = callBack;
	}

	private void setupClearButton(Context context) {
		super.setCanceledOnTouchOutside(true);
		super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(R.string.clear), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				handler.post(new Runnable() {					
					public void run() {
						listener.onClear();						
					}
				});
			}
		});
	}

	// A true tag under key -18 skips forwarding one change to the listener and resets the tag
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Boolean isInit = (Boolean)view.getTag(-18);

        // A missing tag counts as false, so changes are forwarded unless a caller set the tag to
        // true. With the tag true, one change is held back and the next one is forwarded.
        if (isInit == null ? true : !isInit) {
            listener.onTimeChanged(view, hourOfDay, minute);
        } else {
            view.setTag(-18, false);
        }

        // The superclass runs in both branches, so only the listener call is ever skipped.
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
