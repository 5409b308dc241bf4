/*
 * Read-only list adapter that shows a snapshot of tag names, one text row each. It copies the list
 * it is given, so later changes to the field's tags appear only in a new adapter. Rows are
 * inflated once and reused through a view holder kept in the row's tag, and item ids are simply
 * positions.
 */
package com.jalsalio.mvvm.item.field.organisation_tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.List;

public class OrganisationTagListAdapter
	extends BaseAdapter
{

	private ArrayList<String> tags;
	private final LayoutInflater inflater;


	public OrganisationTagListAdapter(Context context, List<String> tags) {
		// Copying detaches the adapter from later changes to the caller's list.
		this.tags = new ArrayList<String>(tags);
		inflater = LayoutInflater.from(context);
	}

	private void bindTag(String tag, View row) {
		TagViewHolder holder = (TagViewHolder) row.getTag();
		holder.label.setText(tag);
	}

	private View createRow() {
		View row = inflater.inflate(R.layout.app_field_item_org_tag, null);
		TagViewHolder holder = new TagViewHolder();
		findViews(holder, row);
		row.setTag(holder);

		return row;
	}

	private void findViews(TagViewHolder holder, View row) {
		holder.label = (TextView) row.findViewById(R.id.tag_name);
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A null row means there is nothing to recycle, so a new row and holder are made.
		if (row == null) {
			row = createRow();
		}

		bindTag(tags.get(position), row);
		return row;
	}

	private static class TagViewHolder {

		TextView label;

	}
}
