/*
 * Lists the activities recorded on a stream object, each row with an icon, a one-line description
 * and a relative time. Task entries show a task icon and text naming the creator and the entry's
 * value; every other activity type is drawn as a like naming only the creator. All rows are
 * disabled, so the list is shown for reading and cannot be selected.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.StreamObjectActivity;
import com.jalsalio.utils.TimeZoneUtils;

import java.util.List;

public class StreamObjectActivityAdapter extends BaseAdapter {

	public static class ViewHolder {
		private ImageView activityIcon;
		private TextView activityInfoText;
		private TextView activityCreatedOn;
	}

	private List<StreamObjectActivity> mActivities;

	private Context mContext;

	public StreamObjectActivityAdapter(Context context, List<StreamObjectActivity> activities) {
		mContext = context;
		// The caller's list is held by reference, so later changes to it appear after
		// notifyDataSetChanged.
		mActivities = activities;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Paired with isEnabled returning false, this tells the list that no row can be selected
		// or clicked.
		return false;
	}

	@Override
	public int getCount() {
		return mActivities.size();
	}

	@Override
	public StreamObjectActivity getItem(int position) {
		return mActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row inflates the layout once and keeps its three child views in a ViewHolder tag
		// that recycled rows reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_stream_object_activity, null);
			holder.activityIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.activityInfoText = (TextView) convertView.findViewById(R.id.info_text);
			holder.activityCreatedOn = (TextView) convertView.findViewById(R.id.created_on);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StreamObjectActivity activityItem = mActivities.get(position);

		switch (activityItem.mActivityType) {
			case TASK:
				holder.activityIcon.setImageResource(R.drawable.stream_task);
				holder.activityInfoText.setText(mContext.getString(R.string.stream_object_activity_task,
						activityItem.mCreatedBy, activityItem.mValue));
				break;
			default:
				holder.activityInfoText.setText(mContext.getString(R.string.stream_object_activity_rating, activityItem.mCreatedBy));
				holder.activityIcon.setImageResource(R.drawable.stream_like);
				break;
		}

		// mCreatedOn is a UTC time string, shown as a local relative time.
		holder.activityCreatedOn.setText(TimeZoneUtils.getLocalNiceTimeDiffFromUTC(activityItem.mCreatedOn));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
