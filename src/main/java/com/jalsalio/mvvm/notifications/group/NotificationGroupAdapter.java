/*
 * List adapter for the notifications of one group. It copies the given collection into its own
 * list. A row layout is inflated only when no recycled view is offered, and the row's views are
 * kept in a holder stored as the view's tag. Every field is bound again on each call, so a
 * recycled row never shows the previous item's data. The comment and description views collapse
 * when their value is null.
 */
package com.jalsalio.mvvm.notifications.group;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalsalio.R;
import com.jalsalio.widget.AvatarViews;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NotificationGroupAdapter extends BaseAdapter {

	private List<NotificationItem> items;
	private final LayoutInflater inflater;
	private Context context;

	public NotificationGroupAdapter(Context context, Collection<NotificationItem> items) {
		// Because the collection is copied, later changes to the caller's collection do not appear
		// in the list.
		this.items = new ArrayList<NotificationItem>(items);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public NotificationItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The row position is also used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries the holder that createView attached, and bindView reads
		// it back from the tag.
		convertView = convertView != null ? convertView : createView(getItem(position), parent);
		bindView(getItem(position), convertView);
		return convertView;
	}

	private View createView(NotificationItem item, ViewGroup parent) {
		View v = inflater.inflate(R.layout.list_item_notification_group, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.avatar = new AvatarViews((CardView) v.findViewById(R.id.li_img_circle),
		        (ImageView) v.findViewById(R.id.li_img));
		holder.createdBy = (TextView) v.findViewById(R.id.notification_created_by_action);
		holder.fullText = (TextView) v.findViewById(R.id.notification_full_text);
		holder.contextType = (TextView) v.findViewById(R.id.context_type_description);
		holder.time = (TextView) v.findViewById(R.id.notification_time);
		v.setTag(holder);
		return v;
	}

	private void bindView(NotificationItem item, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		item.bindAvatar(holder.avatar);
		// The adapter's context is passed on so the click listener can start the author's
		// activity.
		item.bindAuthorClick(context, holder.avatar.avatar);
		setText(holder.createdBy, item.getText());
		setTextOrHide(holder.fullText, item.getComment2());
		setSpannedTextOrHide(holder.contextType, item.getDescription());
		setText(holder.time, item.getCreatedAt());
	}

	/**
	 * GONE rather than INVISIBLE, so a missing description takes no space in the row.
	 */
	private void setSpannedTextOrHide(TextView textView, Spanned contextType) {
		if (contextType != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(contextType);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private void setText(TextView view, String text) {
		view.setText(text);
	}

	/**
	 * Same rule as the description: a null comment removes the view from the layout.
	 */
	private void setTextOrHide(TextView textView, String comment) {
		if (comment != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(comment);
		} else {
			textView.setVisibility(View.GONE);
		}

	}

	private static class ViewHolder {
		AvatarViews avatar;
		TextView createdBy;
		TextView contextType;
		TextView fullText;
		TextView time;
	}
}
