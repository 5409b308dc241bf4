package com.jalsalio.activity.builders.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner of the currencies a money field allows, one currency code per row.
 */
public class CurrencySpinnerAdapter extends ArrayAdapter<String> {

	public CurrencySpinnerAdapter(Context context, List<String> currencies) {
		super(context, android.R.layout.simple_spinner_item, currencies);
		// The closed spinner uses the platform's simple item layout, the open list its dropdown
		// item layout.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
