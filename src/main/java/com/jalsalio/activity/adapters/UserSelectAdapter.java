/*
 * Adapter for a user picker list. Each row shows the user's avatar loaded by URL, the user's name,
 * and a check mark that follows the entry's selected flag. Rows are recycled through a holder that
 * stores the three child views.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.UserReference;
import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.ImageLoader;

import java.util.List;

public class UserSelectAdapter extends BaseAdapter {

	private final Context context;
	private List<UserSelection> items;
	/**
	 * Taken from the application's data store when the adapter is created.
	 */
	private ImageLoader imageLoader = PodioApplication.getDataStore();

	public UserSelectAdapter(Context context, List<UserSelection> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public UserSelection getItem(int position) {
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
		UserSelection item = getItem(position);
		UserReference user = item.getUser();
		
		View view;
		UserViewHolder holder;
		if (convertView == null) {
			holder = new UserViewHolder();

			view = View.inflate(context, R.layout.list_item_shared_width, null);

			holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.checkView = (ImageView) view.findViewById(R.id.check);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (UserViewHolder) convertView.getTag();
		}
		
		// The URL is built from the user's icon id turned into a string.
		String imageUrl = ApiIntents.ImageUrls.getImageUrl("" + user.getIconId(),
				1);
		
		imageLoader.loadImage(
				imageUrl, holder.avatarView);
		holder.nameView.setText(user.getName(null));
		
		// INVISIBLE rather than GONE keeps the check mark's space in the layout. Visibility is set
		// on every bind, so recycled rows never show a mark left from another entry.
		if (item.getSelected()) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private static class UserViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public ImageView checkView;
	}
}
