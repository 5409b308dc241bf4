/*
 * Adapts a list of AppDTO that the caller passes in and keeps by reference. Changes the caller
 * makes to those objects, such as the selected flag, appear when the rows are next bound. getView
 * reuses recycled rows through an ItemHolder kept in each row's tag and rebinds every field on
 * each call.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.ConfigDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.utils.AppUtils;

import java.util.List;

/**
 * Rows of apps with icon, name and workspace; the app's selected flag shows the check mark.
 */
public class AppPickerAdapter extends BaseAdapter {
	private static class ItemHolder {
		public ImageView icon;
		public TextView name;
		public TextView workspace;
		public ImageView check;
	}

	private final List<AppDTO> apps;
	private final Context context;

	public AppPickerAdapter(Context context, List<AppDTO> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public AppDTO getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the app id, so item ids follow the data rather than the position.
		return getItem(position).getAppId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppDTO app = getItem(position);
		ItemHolder holder;
		View view;

		if (convertView == null) {
			holder = new ItemHolder();
			view = View.inflate(context, R.layout.list_item_app_picker, null);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.workspace = (TextView) view.findViewById(R.id.workspace);
			holder.check = (ImageView) view.findViewById(R.id.check);

			// The holder is kept in the tag, so a recycled row skips the findViewById lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ItemHolder) convertView.getTag();
		}

		ConfigDTO config = app.getConfig();
		if (config != null) {
			// The numeric icon id is turned into a string to look up the drawable. Without a
			// config the icon is cleared, so a reused row does not show the previous app's icon.
			holder.icon.setImageResource(AppUtils.getIconResId(String.valueOf(config.getIconId())));
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.name.setText(app.getAppName());

		SpaceDTO space = app.getSpace();
		if (space != null && space.getName() != null) {
			// A space named "Sales" shows as " - Sales".
			holder.workspace.setText(" - " + space.getName());
			holder.workspace.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the space the text takes, so the row layout does
			// not shift.
			holder.workspace.setVisibility(View.INVISIBLE);
		}

		// Set on every bind, so a reused row never keeps the mark of another app.
		holder.check.setVisibility(app.isSelected() ? View.VISIBLE : View.INVISIBLE);

		return view;
	}
}
