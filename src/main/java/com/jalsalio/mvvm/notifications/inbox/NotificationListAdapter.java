/*
 * Base adapter for the inbox list. It keeps its own copy of the notification items and binds each
 * to a row inflated from list_item_inbox_context. Rows keep their child views in a
 * NotificationViewHolder stored as the view tag, so recycled rows are rebound without new lookups.
 * Clicking a row opens its item and redraws the list; clicking the avatar opens the author's
 * profile, but only for verified authors.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.content.Context;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationListAdapter extends BaseAdapter {

	/**
	 * Child views of one row, filled in by createRow and read back in bindRow through the row's
	 * tag.
	 */
	private static class NotificationViewHolder {
		com.jalsalio.widget.AvatarViews rowWidget;
		TextView titleView;
		TextView detailsView;
		TextView referenceView;
		TextView unreadBadge;
		LinearLayout mainLayout;
	}

	private final LayoutInflater inflater;
	private ArrayList<NotificationItem> items;
	private final Context context;

	public NotificationListAdapter(Context context) {
		items = new ArrayList<NotificationItem>();
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	private void bindRow(final NotificationItem item, final View row, final int position) {
		final NotificationViewHolder tag = ((NotificationViewHolder) row.getTag());
		item.bindWidget(tag.rowWidget);
		// The avatar listener is set or cleared on every bind because rows are recycled; otherwise
		// a reused row would keep opening the profile of the item it showed before.
		if (item.isAuthorVerified()) {
			tag.rowWidget.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					item.openProfile(row.getContext());
				}
			});
		} else {
			tag.rowWidget.avatar.setOnClickListener(null);
		}

		tag.titleView.setText(item.getText());

		// The details line is hidden for a null or empty description so the row collapses.
		if (item.getDescription() != null && !item.getDescription().isEmpty()) {
			tag.detailsView.setVisibility(View.VISIBLE);
			tag.detailsView.setText(item.getDescription());
		} else {
			tag.detailsView.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// between rows with and without unread counts.
		if (item.getUnviewedCount() > 0) {
			tag.unreadBadge.setVisibility(View.VISIBLE);
			tag.unreadBadge.setText(Integer.toString(item.getUnviewedCount()));
		} else {
			tag.unreadBadge.setVisibility(View.INVISIBLE);
		}

        Spanned typeLabel = item.getTypeLabel();
        if (typeLabel != null) {
            // A label "Task" and date "Yesterday" give "Task - Yesterday"; without a label, only
            // the date shows. Joining with a String keeps the label's text but drops its spans.
            String label = typeLabel + " - " + item.getCreatedDate();
            tag.referenceView.setText(label);
        } else {
            tag.referenceView.setText(item.getCreatedDate());
        }

		// The background is reset to white on each bind so a recycled row drops any earlier
		// background.
		tag.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		tag.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Looks up the position captured at bind time in the current list, which setItems
				// may have replaced since then.
				NotificationItem selectedItem = items.get(position);
				if (selectedItem == null) {
					Log.e(NotificationListAdapter.class.getName(),
							"there was no matching ViewModel for the selected row in the adapter. Position: "
									+ position);
					return;
				}

				selectedItem.open(context);
				// Redraws after opening so any change open makes to the item appears in its row.
				notifyDataSetChanged();
			}
		});
	}

	private View createRow(NotificationItem item, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.list_item_inbox_context, parent, false);
		NotificationViewHolder holder = new NotificationViewHolder();
		holder.rowWidget = new com.jalsalio.widget.AvatarViews(view);
		holder.titleView = (TextView) view.findViewById(R.id.context_title);
		holder.detailsView = (TextView) view.findViewById(R.id.context_details);
		holder.referenceView = (TextView) view.findViewById(R.id.context_reference);
		holder.unreadBadge = (TextView) view.findViewById(R.id.unread_badge);
		holder.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
		view.setTag(holder);
		return view;
	}

	/**
	 * Intentionally does nothing; InboxEndlessAdapter.updateWrappedAdapter forwards here.
	 */
	public void onWrappedPageRequested(Context context, int position) {
		// don't do anything for the base adapter

	}

	public void setItems(Collection<NotificationItem> newItems) {
		// The collection is copied, so later changes to the caller's list cannot alter the rows
		// without a notify.
		items = new ArrayList<NotificationItem>(newItems);
		notifyDataSetChanged();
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
		// Ids are positions, so they are not stable across setItems.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View cV = convertView;
		// Only a null convertView inflates a new row; recycled rows are rebound in place.
		if (cV == null) {
			cV = createRow(items.get(position), parent);
		}
		bindRow(items.get(position), cV, position);
		return cV;
	}
}
