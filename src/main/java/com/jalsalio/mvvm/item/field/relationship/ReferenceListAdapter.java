/*
 * Feeds a list view with rows for ReferenceItem objects, reusing row views through a ViewHolder
 * stored in each view's tag. getView inflates a new row only when no recycled one is given.
 * bindView then fills the icon, title and description and sets the click handler.
 */
package com.jalsalio.mvvm.item.field.relationship;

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

/**
 * Read-only list of referenced items; tapping a row opens the item.
 */
public class ReferenceListAdapter extends BaseAdapter {

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView text;
	}
	
	private final LayoutInflater inflater;
	private ArrayList<ReferenceItem> items;
	private Context context;
	
	public ReferenceListAdapter(Context context, List<ReferenceItem> items) {
		// Copied, so later changes to the caller's list do not reach this adapter.
		this.items = new ArrayList<ReferenceItem>(items);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	private void bindView(final ReferenceItem item, View v) {
		// Works only on views made by createView, since bindViews is what stores the holder in the
		// tag.
		ViewHolder holder = (ViewHolder) v.getTag();
		
		item.bindIcon(holder.icon);
		holder.title.setText(item.getTitle());
		holder.text.setText(item.getDescription());
		
		// Replaced on every bind, so a recycled row opens the item now at its position, not the
		// one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.openItem(context);
			}
		});
	}
	
	private View createView() {
		View newView = inflater.inflate(R.layout.app_ref_field_item_button, null);
		bindViews(newView);
		return newView;
	}
	
	private void bindViews(View v) {
		ViewHolder holder = new ViewHolder();
		
		holder.icon = (ImageView) v.findViewById(R.id.app_reference_image);
		holder.title = (TextView) v.findViewById(R.id.app_reference_title);
		holder.text = (TextView) v.findViewById(R.id.app_reference_text);
		
		v.setTag(holder);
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
		// Row ids are positions, not item ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = createView();
		}
		else {
			v = convertView;
		}		
		
		bindView(items.get(position), v);
		
		return v;
	}

}
