/*
 * Holds a money field: an amount parsed from a text box plus a picked currency string, which
 * starts empty and is sent as it stands. Serializing and saving both read the box, so building
 * JSON also updates amount. An absent or empty box gives an empty array and leaves amount at its
 * last value.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalsalio.utils.PNovodaLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyValues extends DefaultValues {

	public double amount;
	public List<String> currencies;
	public String pickedCurrency;

	public MoneyValues(Context context, int appfieldID, boolean required, String deltaLable, String deltaDescription, List<String> currencies, int delta) {
		super(context, appfieldID, required, deltaLable, deltaDescription, delta);
		this.currencies = currencies;
		pickedCurrency = "";
		amount = 0;
	}

	// newly created in the views of the sender.
	transient public EditText editText;
	transient public Spinner currencySpinner;

	@Override
	public void clearViews() {
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray result = new JSONArray();
		JSONObject value = new JSONObject();
		// Box text "12.5" gives amount 12.5 and one object
		// {"value":12.5,"currency":pickedCurrency}. An empty box gives [].
		if (editText!=null&&editText.length() > 0) {
			// This writes amount as a side effect, just as saveFromViews does.
			amount = Double.parseDouble(editText.getText().toString());
			try {
				value.put("value", amount);
				value.put("currency", pickedCurrency);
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
			amount = Double.parseDouble(editText.getText().toString());
		}
	}


	@Override
	public boolean handelsRequired() {
		// This tests only the text length, not whether the text parses as a number.
		return required?editText.length() > 0:true; 
	}


}
