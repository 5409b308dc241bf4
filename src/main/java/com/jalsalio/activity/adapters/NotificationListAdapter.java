/*
 * Shows inbox notifications held in an in-memory list and tracks which of them have been read.
 * appendToList merges newly fetched notifications into the list; readInboxItems records items the
 * user opened or marked read, and populateView draws a grey overlay over those rows. Each row
 * shows the action text, the context title, a relative time, the creator's avatar, the count of
 * other activities and an icon for the data type.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.parsers.NotificationJsonParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationListAdapter extends BaseAdapter {
	private static final String CREATED_BY_TYPE_APP = "app";

	private static final String CREATED_BY_TYPE_SYSTEM = "system";
	private static final String CREATED_BY_TYPE_USER = "user";

	static class ViewHolder {
		RelativeLayout clickedOverlay;
		TextView contextTypeDescription;
		TextView createdByAction;

		ImageView createdByAvatar;
		ImageView dataType;
		TextView otherActivities;

		TextView time;
	}

	private final API api;
	/**
	 * Held by reference, so changes made by the code that supplied it are visible here once the
	 * adapter is notified.
	 */
	ArrayList<NotificationJsonParser> list;

	private final LayoutInflater inflater;

	private ImageFetcher mImageFetcher;
	/**
	 * Set membership relies on NotificationJsonParser's equals and hashCode; it decides which rows
	 * get the read overlay.
	 */
	public Set<NotificationJsonParser> readInboxItems;
	/**
	 * Only a value of 0 makes appendToList also drop read items from the list.
	 */
	private int position;

	public NotificationListAdapter(Context context, int position, ArrayList<NotificationJsonParser> list) {
		this.list = list;
		this.position = position;
		this.inflater = LayoutInflater.from(context);
		this.mImageFetcher = PodioApplication.getImageFetcher();
		this.api = PodioApplication.getAPI();
		this.readInboxItems = new HashSet<>();
	}

	public void appendToList(int index, ArrayList<NotificationJsonParser> notificationList) {
		// Removes existing copies of the incoming items first, so a re-fetched notification moves
		// to its new place instead of appearing twice.
		list.removeAll(notificationList);
		if (position == 0) {
			list.removeAll(readInboxItems);
			readInboxItems.clear();
		}

		// Clamps the insertion point so addAll stays in bounds: with 5 items left and index 8, the
		// new items go at index 5, the end.
		if (index > list.size()) {
			index = list.size();
		}

		list.addAll(index, notificationList);
		notifyDataSetChanged();
	}

	private String bold(int number) {
		// Wraps the number in bold HTML tags for use with Html.fromHtml, e.g. 3 becomes
		// "<b>3</b>".
		return "<b>" + number + "</b>";
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NotificationJsonParser getItem(int aPosition) {
		return list.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(final int aPosition, View aConvertView, ViewGroup aParent) {
		ViewHolder holder;
		if (aConvertView == null) {
			aConvertView = inflater.inflate(R.layout.list_item_inbox_context, null);
			holder = new ViewHolder();
			holder.createdByAvatar = (ImageView) aConvertView.findViewById(R.id.avatar);
			holder.dataType = (ImageView) aConvertView.findViewById(R.id.context_data_type_img);
			holder.createdByAction = (TextView) aConvertView.findViewById(R.id.context_created_by_action);
			holder.contextTypeDescription = (TextView) aConvertView.findViewById(R.id.context_type_description);
			holder.otherActivities = (TextView) aConvertView.findViewById(R.id.context_other_activities);
			holder.time = (TextView) aConvertView.findViewById(R.id.context_time);
			holder.clickedOverlay = (RelativeLayout) aConvertView.findViewById(R.id.inbox_item_div_grey);
			aConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) aConvertView.getTag();
		}

		// A null entry is left unbound, so the recycled row keeps whatever it showed before.
		if(list.get(aPosition) != null){
		populateView(holder, list.get(aPosition), aConvertView.getContext());
		}

		return aConvertView;
	}

	public void inboxItemClicked(View aView, NotificationJsonParser notif) {
		// Shows the overlay on the clicked row at once; the set keeps it visible when the row is
		// bound again.
		readInboxItems.add(notif);
		aView.findViewById(R.id.inbox_item_div_grey).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isEnabled(int aPosition) {
		// Rows are enabled only for positions that are inside the list.
		return aPosition < list.size();
	}

	/**
	 * Only records the items as read; no refresh is triggered here, so overlays appear when rows
	 * are next bound.
	 */
	public void markAllAsRead() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			NotificationJsonParser notif = getItem(i);
			readInboxItems.add(notif);
		}
	}

	private void populateView(ViewHolder aHolder, final NotificationJsonParser details, final Context context) {
		// Action text is set only when present; otherwise a recycled row keeps its earlier text.
		if (!TextUtils.isEmpty(details.text)) {
			aHolder.createdByAction.setText(details.text);
		}
		if (!TextUtils.isEmpty(details.bodyTitle) && !details.bodyTitle.equals("null")) {
			aHolder.contextTypeDescription.setText(Html.fromHtml(details.bodyTitle));
		} else {
			aHolder.contextTypeDescription.setText("");
		}

		aHolder.createdByAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only user and space creators open a contact screen, and TextUtils.equals handles
				// a null type.
				if (TextUtils.equals(details.createdByType, CREATED_BY_TYPE_USER)
						|| TextUtils.equals(details.createdByType, "space")) {
					context.startActivity(ActivityIntentBuilder.buildContactIntent(details.createdById, true, 2));
				}
			}
		});

		aHolder.time.setText(TimeZoneUtils.getLocalNiceTimeDiffFromUTC(details.createdOn));

		// createdByType must not be null here, because equals is called on it directly.
		if (details.createdByType.equals(CREATED_BY_TYPE_USER)) {
			if (AppUtils.isEmptyText(details.createdByAvatarId)) {
				aHolder.createdByAvatar.setImageResource(R.drawable.default_profile);
			} else {
				String imageUrl = api.getAvatarImageMediumLink(details.createdByAvatarId);
				mImageFetcher.loadImage(imageUrl, aHolder.createdByAvatar); 
				aHolder.createdByAvatar.setClickable(true);
			}
		} else if (details.createdByType.equals(CREATED_BY_TYPE_APP)) {
			aHolder.createdByAvatar.setImageResource(R.drawable.podio_avatar);
			aHolder.createdByAvatar.setClickable(false);
		} else if (details.createdByType.equals(CREATED_BY_TYPE_SYSTEM)) {
			aHolder.createdByAvatar.setImageResource(R.drawable.podio_avatar);
			aHolder.createdByAvatar.setClickable(false);
		} else {
			aHolder.createdByAvatar.setImageResource(R.drawable.default_profile);
			aHolder.createdByAvatar.setClickable(false);
		}

		// Shows a line such as "<b>3</b>" plus the localized suffix, rendered as HTML, and hides
		// the line entirely when there are no other activities.
		if (details.numNotifications > 0) {
			aHolder.otherActivities.setVisibility(View.VISIBLE);
			aHolder.otherActivities.setText(Html.fromHtml(bold(details.numNotifications) + " "
					+ context.getString(R.string.inbox_other_activities)));
		} else {
			aHolder.otherActivities.setVisibility(View.GONE);
		}

		aHolder.dataType.setImageResource(details.iconResourceId);

		// INVISIBLE rather than GONE keeps the overlay's space in the layout, so a row does not
		// change size when it is marked read.
		if (readInboxItems.contains(details)) {
			aHolder.clickedOverlay.setVisibility(View.VISIBLE);
		} else {
			aHolder.clickedOverlay.setVisibility(View.INVISIBLE);
		}
	}

}
