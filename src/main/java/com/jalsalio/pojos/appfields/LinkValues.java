/*
 * Keeps a link field as a list of link button data. The field is satisfied when any link is
 * present, and each link is sent as {"embed": id}, with a "file" id added when it is nonzero.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsalio.utils.PNovodaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkValues extends DefaultAppFieldButtonDataValues {
	transient public ImageView clearText;
	transient public EditText editLink;
	transient public EditText addLink;
	
	/**
	 * The list is final, so callers add and remove entries rather than replacing it.
	 */
	final public List<AppFieldLinkButtonData> links = new ArrayList<AppFieldLinkButtonData>();
	
	public LinkValues(Context context, int fieldId, boolean required,
			String label, String description, int delta) {
		super(context, fieldId, required, label, description, delta);
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		return !required || !links.isEmpty();
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		for (AppFieldLinkButtonData link : links) {
			try {
				JSONObject jso = new JSONObject();
				jso.put("embed", link.embedId);
				// A fileId of 0 leaves the key out; for example, embed 12 with file 0 gives
				// {"embed": 12}.
				if (link.fileId != 0) {
					jso.put("file", link.fileId);
				}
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
