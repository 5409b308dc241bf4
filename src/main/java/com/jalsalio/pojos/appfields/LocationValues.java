/*
 * Holds a location field's entries in a list and turns each entry's locationQuery into one
 * {"value": ...} object of a JSON array. The required check needs at least one entry. The view
 * fields are transient, so Java serialization skips them, and the two view hooks do nothing.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalsalio.utils.PNovodaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationValues extends DefaultAppFieldButtonDataValues {

	public final List<AppFieldLocationButtonData> locations = new ArrayList<AppFieldLocationButtonData>();

	// newly created in the views of the sender.

	transient public LinearLayout block;
	transient public LinearLayout locationAdderContainer;
	transient public EditText addLocation;
	transient public EditText editLocation;

	public LocationValues(Context context, int appfieldID, boolean required, String deltaLable, String deltaDescription, int delta) {
		super(context, appfieldID,required, deltaLable, deltaDescription, delta);
	}

	@Override
	public void clearViews() {
	}

	@Override
	public boolean handelsRequired() {
		// A required field with an empty list fails. A field that is not required always passes.
		return required?!locations.isEmpty():true; 
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray result = new JSONArray();
		// An entry whose object cannot be built is logged and left out, so the array may be
		// shorter than the list.
		for(AppFieldLocationButtonData data:locations){
			try {
				JSONObject obj = new JSONObject();
				obj.put("value", data.locationQuery);
				result.put(obj);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json "+ e);
			}
		}
		return result;
	}

	@Override
	public void saveFromViews() {
	}


}
