/*
 * Renders AppPickerItem rows with an icon, the app name, an optional workspace name and a check
 * mark for the selected item. It keeps the caller's list itself rather than a copy, so selection
 * changes made on those items appear after notifyDataSetChanged. Row views are recycled through an
 * ItemHolder kept in each view's tag.
 */
package com.jalsalio.mvvm.item.field.relationship.app_picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class AppPickerAdapter extends BaseAdapter {
	private static class ItemHolder {
		public ImageView icon;
		public TextView name;
		public TextView workspace;
		public ImageView check;
	}

	private List<AppPickerItem> items;
	private final Context context;

	public AppPickerAdapter(Context context, List<AppPickerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public AppPickerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AppPickerItem item = getItem(position);
		ItemHolder holder;
		View view;
		
		// A holder is created only along with a new view; recycled views carry theirs in the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			view = View.inflate(context, R.layout.list_item_app_picker, null);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.workspace = (TextView) view.findViewById(R.id.workspace);
			holder.check = (ImageView) view.findViewById(R.id.check);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ItemHolder) convertView.getTag();
		}
		
		holder.icon.setImageResource(item.getIconResId());
		holder.name.setText(item.getName());
		
		String spaceName = item.getSpaceName();
		if (spaceName != null) {
			// Example: space "Sales" shows " - Sales" after the app name.
			holder.workspace.setText(" - " + spaceName);
			holder.workspace.setVisibility(View.VISIBLE);
			
		} else {
			// INVISIBLE rather than GONE keeps the row the same size whether or not it has a
			// workspace.
			holder.workspace.setVisibility(View.INVISIBLE);
		}
		
		if (item.isSelected()) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
}
