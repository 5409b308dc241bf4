/*
 * Holds a numeric field whose value is parsed as a double from a text box. Serializing and saving
 * both read the box, so building JSON also updates number. An empty box leaves number unchanged
 * and gives an empty array.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.EditText;

import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberValues extends DefaultValues {

	public double number;


	public NumberValues(Context context, int appfieldID, boolean required, String deltaLable, String deltaDescription, int delta) {
		super(context, appfieldID, required, deltaLable, deltaDescription, delta);
		number = 0;
	}

	// newly created in the views of the sender.
	transient public EditText editText;

	@Override
	public void clearViews() {
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray result = new JSONArray();
		JSONObject value = new JSONObject();
		if (editText!=null&&editText.length() > 0) {
			// Text "7" becomes 7.0, and the array is [{"value":7.0}].
			number = Double.parseDouble(editText.getText().toString());
			try {
				value.put("value", number);
				result.put(value);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return result;
	}

	@Override
	public void saveFromViews() {
		if (editText!=null&&editText.length() > 0) {
			number = Double.parseDouble(editText.getText().toString());
		}
	}


	@Override
	public boolean handelsRequired() {
		// A non-empty box satisfies a required field, whatever the text is.
		return required?editText.length() > 0:true; 
	}
}
