/*
 * Supplies a list of ReminderOption entries to a spinner and shows only each option's label; the
 * minutes are not displayed. The closed spinner view and each drop-down row use the same row
 * builder. That builder inflates a new reminder row layout on every call and ignores convertView.
 * The list passed in is kept by reference, so getCount reports its current size.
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

public class ReminderSpinnerAdapter extends ArrayAdapter<ReminderOption> {

    private Context context;
    private List<ReminderOption> items;

    public ReminderSpinnerAdapter(Context context, List<ReminderOption> objects) {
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
     * Inflates with attachToRoot false because the spinner adds the returned row itself; position
     * must lie within the kept list, or get throws.
     */
    private View getRowView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.app_field_edit_reminder_spinner_row, parent, false);

        TextView tvLabel = (TextView) view.findViewById(R.id.text_view_reminder_message);
        tvLabel.setText(items.get(position).getLabel());

        return view;
    }
}
