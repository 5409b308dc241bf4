/*
 * Feeds a list of stream activity items to a list widget, one row per item showing an icon, a
 * title and creation text. Rows reuse a view holder kept in the view's tag, and every row is
 * disabled, so none reacts to taps.
 */
package com.jalsalio.mvvm.stream;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class StreamObjectAdapter extends BaseAdapter {

	public static class ActivityViewHolder {
		private ImageView icon;
		private TextView infoText;
		private TextView createdOn;
	}

	private List<StreamActivityItem> activities;
	private Context context;

	/**
	 * The list is held by reference, so getCount and getView read whatever it holds at the time
	 * they run.
	 */
	public StreamObjectAdapter(Context context, List<StreamActivityItem> activities) {
		this.context = context;
		this.activities = activities;
	}

	@Override
	public StreamActivityItem getItem(int position) {
		return activities.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View reuse, ViewGroup parent) {
		ActivityViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise the holder stored in
		// its tag is reused, so each recycled view must be one this adapter inflated.
		if (reuse == null) {
			holder = new ActivityViewHolder();
			reuse = View.inflate(context, R.layout.list_item_stream_object_activity, null);
			holder.icon = (ImageView) reuse.findViewById(R.id.icon);
			holder.infoText = (TextView) reuse.findViewById(R.id.info_text);
			holder.createdOn = (TextView) reuse.findViewById(R.id.created_on);
			reuse.setTag(holder);
			reuse.setContentDescription("activity summary");
		} else {
			holder = (ActivityViewHolder) reuse.getTag();
		}
		StreamActivityItem item = activities.get(position);
		int icon = item.getIconRes();
		String titleString = item.getTitle();
		// A row with no icon (resource 0) or no title is hidden, not left blank, yet it still
		// counts in getCount.
		if (!(icon == 0 || titleString == null)) {
			holder.icon.setImageResource(icon);
			holder.infoText.setText(item.getTitle());
			holder.createdOn.setText(item.getCreatedOn());
			reuse.setVisibility(View.VISIBLE);
		} else {
			reuse.setVisibility(View.GONE);
		}
		return reuse;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
