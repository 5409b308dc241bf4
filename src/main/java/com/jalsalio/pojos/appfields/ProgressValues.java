/*
 * Holds a progress field whose value is an int, with -1 meaning unset. Only a value of 0 or above
 * is written as {"value": progress}. Saving from views does nothing here, so progress must be set
 * directly.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressValues extends DefaultValues {
	public int progress;

	public ProgressValues(Context context, int appfieldID, boolean required,
			String deltaLable, String deltaDescription, int delta) {
		super(context, appfieldID, required, deltaLable, deltaDescription,
				delta);
		// -1 is the unset marker; getJSONArrayObject returns [] while it holds.
		this.progress = -1;
		// Marked edited from the start, so the required check passes before any input.
		this.edited = true;
	}

	// newly created in the views of the sender.
	transient public SeekBar seekBar;
	transient public TextView progressTextView;

	@Override
	public void clearViews() {
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray result = new JSONArray();
		JSONObject value = new JSONObject();
		if (progress > -1) {
			try {
				value.put("value", progress);
				result.put(value);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return result;
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		return required ? edited : true;
	}
}
