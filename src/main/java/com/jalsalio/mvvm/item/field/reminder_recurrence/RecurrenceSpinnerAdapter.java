/*
 * Supplies a list of RecurrenceOption entries to a spinner and shows only each option's label. The
 * closed spinner view and every drop-down row go through the same row builder. That builder
 * inflates a new row layout on each call and ignores convertView. The list given to the
 * constructor is kept by reference, so getCount and the rows read whatever that list holds at call
 * time.
 */
package com.jalsalio.mvvm.item.field.reminder_recurrence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalsalio.R;

import java.util.List;

public class RecurrenceSpinnerAdapter extends ArrayAdapter<RecurrenceOption> {

	private Context context;
	private List<RecurrenceOption> items;

	public RecurrenceSpinnerAdapter(Context context, List<RecurrenceOption> objects) {
		// Resource id 0 is never used, because both view methods are overridden to build rows
		// here.
		super(context, 0, objects);
		this.context = context;
		this.items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	/**
	 * Inflates with attachToRoot false because the spinner adds the returned row itself; the label
	 * goes into the row's text_view_reminder_message view.
	 */
	private View getRowView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.recurrence_spinner_row, parent, false);

		TextView tvLabel = (TextView) view.findViewById(R.id.text_view_reminder_message);
		tvLabel.setText(items.get(position).getLabel());

		return view;
	}
}
