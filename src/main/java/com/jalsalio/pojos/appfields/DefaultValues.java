/*
 * Common state and contract for every field value type: id, required flag, label, description,
 * delta, view position and an edited flag. Subclasses supply saving from views, the required
 * check, the JSON array to send and view clearing; validation reports no error by default.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;

import org.json.JSONArray;

public abstract class DefaultValues {
	public int fieldId;
	public boolean required;
	public String label;
	public String description;
	public int delta;
	public int viewPosition;
	public boolean edited;
	protected transient Context context;

	public DefaultValues(Context context, int fieldId, boolean required, String label, 
			String description, int delta) {
		
		this.context = context;
		this.fieldId = fieldId;
		this.required = required;
		this.label = label;
		
		// The literal string "null" is stored as an empty description.
		if (!description.equals("null")) {
			this.description = description;	
		} else {
			this.description = "";
		}
				
		this.delta = delta;
		this.edited = false;
	}

	public abstract void saveFromViews();
	
	public abstract boolean handelsRequired();

	public abstract JSONArray getJSONArrayObject();

	public String getValidationErrorMessage() {
		return "";
	}
	
	public abstract void clearViews();
}
