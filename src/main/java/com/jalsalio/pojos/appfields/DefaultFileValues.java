/*
 * Holds a file field as parallel lists of names, paths and ids, plus maps from path to id and from
 * id to mime type. Only fileIds affects the required check and the JSON, which sends each id as
 * {"value": n}.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;

import com.jalsalio.utils.PNovodaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFileValues extends DefaultAppFieldButtonDataValues {
	public List<String> fileNames = new ArrayList<String>();
	public List<String> filePatths = new ArrayList<String>();
	public List<String> fileIds = new ArrayList<String>();
	public String temporaryFilePath;
	public Map<String, String> filePathIdMap = new HashMap<String, String>();
	public Map<String, String> fileIdMimeType = new HashMap<String, String>();
	
	public DefaultFileValues(Context context, int fieldId, boolean required,
			String label, String description, int delta) {
		super(context, fieldId, required, label, description, delta);
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		return !required || !fileIds.isEmpty();
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		for (String id : fileIds) {
			try {
				JSONObject jso = new JSONObject();
				// Each id string is parsed as a decimal int, so "42" becomes {"value": 42}. A
				// non-numeric or out-of-range string throws NumberFormatException, which the
				// JSONException catch does not handle.
				jso.put("value", Integer.parseInt(id));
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
