/*
 * Feeds a list view with contact items. Each row shows the name and avatar and opens the contact's
 * profile on tap. Rows are recycled through a tag holder that keeps the two child views, so
 * binding skips repeated lookups.
 */
package com.jalsalio.mvvm.item.field.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private ArrayList<ContactItem> items;

	private Context context;

	public ContactListAdapter(Context context, List<ContactItem> items) {
		// Copies the given list, so later changes to the caller's list do not reach the adapter
		// without a new adapter.
		this.items = new ArrayList<ContactItem>(items);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not contact ids, so they don't stay with a contact if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused only if it came from this adapter; its tag must be the holder
		// set in inflateView.
		if (view == null) {
			view = inflateView();
		}
		ContactItem item = items.get(position);
		bindView(item, view);
		return view;
	}

	private void bindView(final ContactItem item, View convertView) {
		ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
		holder.nameView.setText(item.getTitle());
		item.bindImage(holder.avatar);

		// A new listener is set on each bind, so a recycled row opens the profile of the item it
		// shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				item.openProfile(context);
			}
		});

	}

	private View inflateView() {
		// Inflated without a parent; the row's root layout parameters are not applied from the
		// list.
		View view = inflater.inflate(R.layout.app_field_item_contact, null);
		ContactViewHolder holder = new ContactViewHolder();
		bindHolder(holder, view);
		view.setTag(holder);
		return view;
	}

	private void bindHolder(ContactViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nameView = (TextView) view.findViewById(R.id.contact_name);
	}

	private static class ContactViewHolder {

		ImageView avatar;

		TextView nameView;

	}

}
