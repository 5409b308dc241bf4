/*
 * Wraps the platform date picker dialog so its negative button becomes a clear action and all
 * callbacks reach one three-method listener. Confirmed dates pass through an adapter to the
 * listener, and onDateChanged relays each picker change. A clear click is posted to a Handler, so
 * onClear2 runs in a later message on the constructing thread's looper.
 */
package com.jalsalio.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.DatePicker;

import com.jalsalio.R;

public class ClearableDatePickerDialog extends DatePickerDialog {
	
	public interface DateSelectionListener {
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);		
		public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);   
		public void onClear2();		
	}
	private final DateSelectionListener listener;
	private Handler handler = new Handler();
	
	public ClearableDatePickerDialog(Context context, DateSelectionListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				callBack.onDateSet(datePicker, year, monthOfYear, dayOfMonth);
			}
		}, year, monthOfYear, dayOfMonth);
		
		// The clear handler reads listener only at click time, after the assignment below has
		// already run.
		setupClearButton(context);
		
		this.listener = callBack;
	}
	
	private void setupClearButton(Context context) {
		super.setCanceledOnTouchOutside(true);
		super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(R.string.clear), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				handler.post(new Runnable() {
					
					public void run() {
						listener.onClear2();						
					}
				});
			}
		});
	}
	
	public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Re-registers this dialog as the picker's change listener so later changes keep arriving
        // here.
        view.init(year, month, day, this);
        listener.onDateChanged(view, year, month, day);
    }
}
