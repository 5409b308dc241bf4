/*
 * Stores a duration field as a total number of seconds taken from hour, minute and second text
 * boxes. getJSONArrayObject resets the total and recomputes it from the boxes on each call, so the
 * JSON always reflects the boxes rather than the stored value.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.EditText;

import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DurationValues extends DefaultValues {
	public int duration = 0;

	transient public EditText hourView;
	transient public EditText minuteView;
	transient public EditText secondView;

	public DurationValues(Context context, int fieldId, boolean required, String label, 
			String description, int delta) {
		super(context, fieldId, required, label, description,delta);
	}
	@Override
	public void saveFromViews() {
		if(hourView != null && hourView.length() > 0) {
			String s = hourView.getText().toString();
			int i = Integer.parseInt(s);
			// Hours are assigned rather than added, so they must be read before minutes and
			// seconds are added on. For example, 1 h, 30 min and 15 s gives 3600 + 1800 + 15 =
			// 5415.
			duration = i*3600;
		}
		
		
		if(minuteView != null && minuteView.length() > 0) {
			String s = minuteView.getText().toString();
			int i = Integer.parseInt(s);
			duration += i*60;
		}
		
		if(secondView != null && secondView.length() > 0) {
			String s = secondView.getText().toString();
			int i = Integer.parseInt(s);
			duration += i;
		}
	}

	@Override
	public boolean handelsRequired() {
		// The three views are read without null checks, so they must be attached before this call.
		return !required || hourView.length() > 0
				|| minuteView.length() > 0 || secondView.length() > 0;
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		JSONObject jso = new JSONObject();

		// If every box is blank or missing, empty stays true and an empty array is returned
		// instead of a zero value.
		boolean empty = true;
		duration = 0;
		
		if(hourView != null && hourView.length() > 0) {
			String s = hourView.getText().toString();
			int i = Integer.parseInt(s);
			duration = i*3600;
			empty=false;
		}
		
		
		if(minuteView != null && minuteView.length() > 0) {
			String s = minuteView.getText().toString();
			int i = Integer.parseInt(s);
			duration += i*60;
			empty=false;
		}
		
		if(secondView != null && secondView.length() > 0) {
			String s = secondView.getText().toString();
			int i = Integer.parseInt(s);
			duration += i;
			empty=false;
		}
		
		if (!empty) {
			try {
				jso.put("value", duration);
				values.put(jso);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return values;
	}
	
	@Override
	public void clearViews() {
		
	}
}
