/*
 * Holds a text field that is read from an EditText when serializing or saving. A "small" size
 * sends the plain string. Any other size converts the styled text to HTML. An empty or absent box
 * leaves text unchanged and gives an empty array.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsalio.utils.PNovodaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextValues extends DefaultValues {
	public String text;
	public String size;

	public TextValues(Context context, int appfieldID, boolean required, String deltaLable, String deltaDescription, String size, int delta) {
		
		super(context, appfieldID, required, deltaLable, deltaDescription, delta);
		this.size = size;
		text = "";

	}

	// newly created in the views of the sender.
	transient public EditText editText;
	transient public ImageView clear;


	@Override
	public void clearViews() {
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray result = new JSONArray();
		JSONObject value = new JSONObject();
		if (editText != null && editText.length() > 0) {
			// "small" keeps "hi" as "hi". Other sizes turn the Editable's spans into HTML markup,
			// so styling such as bold survives.
			if (size.equals("small")) {
				text = editText.getText().toString();
			} else {
				// Removes the keyboard's composing spans first, so they do not reach Html.toHtml.
				editText.clearComposingText();
				Editable tempo = editText.getText();
				text = Html.toHtml(tempo);
			}

			try {
				value.put("value", text);
				result.put(value);
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return result;
	}

	@Override
	public void saveFromViews() {
		if (editText != null && editText.length() > 0) {
			// Uses the same branch as getJSONArrayObject, so saved text matches what would be
			// sent.
			if (size.equals("small")) {
				text = editText.getText().toString();
			} else {
				editText.clearComposingText();
				Editable tempo = editText.getText();
				text = Html.toHtml(tempo);
			}

		}
	}

	@Override
	public boolean handelsRequired() {
		return required?editText.length() > 0:true; 
	}

}
