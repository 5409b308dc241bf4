/*
 * List adapter for editable tag rows. It keeps its own copy of the tag names and mirrors each add
 * or delete into the OrganisationTagField, then notifies the list to redraw. Rows are inflated
 * once and reused through a view holder stored in the row's tag.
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

public class OrganisationTagEditAdapter
	extends BaseAdapter
{

	private ArrayList<String> tags;
	private final LayoutInflater inflater;
	private OrganisationTagField	field;


	public OrganisationTagEditAdapter(Context context, List<String> tags, OrganisationTagField field) {
		// The list is copied, so the caller's list is untouched; the field's values are kept in
		// step through addTag and removeTag.
		this.tags = new ArrayList<String>(tags);
		this.field = field;
		inflater = LayoutInflater.from(context);
	}

	private void bindRow(final int position, String tag, View row) {
		EditTagViewHolder holder = (EditTagViewHolder) row.getTag();
		holder.label.setText(tag);
		// The listener is replaced on every bind, so a recycled row deletes the tag it now shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured at bind stays valid because notifyDataSetChanged rebinds
				// the visible rows after each removal.
				String t = tags.remove(position);
				field.removeTag(t);
				notifyDataSetChanged();
			}
		});
	}

	private View createRow() {
		View row = inflater.inflate(R.layout.app_field_item_org_tag_add, null);
		EditTagViewHolder holder = new EditTagViewHolder();
		findViews(holder, row);
		row.setTag(holder);

		return row;
	}

	private void findViews(EditTagViewHolder holder, View row) {
		holder.label = (TextView) row.findViewById(R.id.tag_name);
		holder.deleteButton = row.findViewById(R.id.delete_btn);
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
		// Recycled rows already carry their holder from createRow.
		if (row == null) {
			row = createRow();
		}

		bindRow(position, tags.get(position), row);
		return row;
	}

	private static class EditTagViewHolder {

		TextView	label;
		View		deleteButton;

	}


	public void addTag(String orgTag) {
		// Local list first, then the field, so the redraw sees both in step.
		tags.add(orgTag);
		field.addTag(orgTag);
		notifyDataSetChanged();
	}
}
