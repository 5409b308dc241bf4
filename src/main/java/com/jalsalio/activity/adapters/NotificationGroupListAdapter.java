/*
 * Binds notification rows from a database cursor into a list. The content observer flag makes the
 * adapter react to changes in the underlying data, and onContentChanged then requeries the cursor
 * and redraws. newView inflates a row and caches its views in a holder; bindView parses the
 * current cursor row into a NotificationJsonParser and fills that holder with the action text, the
 * creator's avatar, the optional full body, the context description and a relative time.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.parsers.NotificationJsonParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

/**
 * The creator type strings below choose the avatar shown and whether tapping it opens a contact
 * screen.
 */
public class NotificationGroupListAdapter extends CursorAdapter {
	private static final String CREATED_BY_TYPE_APP = "app";

	private static final String CREATED_BY_TYPE_SYSTEM = "system";
	private static final String CREATED_BY_TYPE_USER = "user";

	static class ViewHolder {
		TextView contextTypeDescription;
		TextView createdByAction;
		ImageView createdByAvatar;
		TextView fullText;
		TextView time;
	}

	private final API api;
	private final LayoutInflater inflater;
	private final int layout;
	private ImageFetcher mImageFetcher;

	public NotificationGroupListAdapter(Context context, Cursor c) {
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		this.inflater = LayoutInflater.from(context);
		this.layout = R.layout.list_item_notification_group;
		mImageFetcher = PodioApplication.getImageFetcher();
		api = PodioApplication.getAPI();
	}

	@Override
	public void bindView(View view, final Context context, Cursor aCursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		final NotificationJsonParser details = new NotificationJsonParser(aCursor);
		holder.createdByAction.setText(details.text);

		// Setting a click listener makes the avatar clickable, so each non-user branch below turns
		// clickability back off explicitly.
		holder.createdByAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(ActivityIntentBuilder.buildContactIntent(details.createdById, true, 2));
			}
		});

		// createdByType must not be null, since equals is called on it directly.
		if (details.createdByType.equals(CREATED_BY_TYPE_USER)) {
			if (AppUtils.isEmptyText(details.createdByAvatarId)) {
				holder.createdByAvatar.setImageResource(R.drawable.default_profile);
			} else {
				String imageUrl = api.getAvatarImageMediumLink(details.createdByAvatarId);
				mImageFetcher.loadImage(imageUrl, holder.createdByAvatar); 
				holder.createdByAvatar.setClickable(true);
			}
		} else if (details.createdByType.equals(CREATED_BY_TYPE_APP)) {
			holder.createdByAvatar.setImageResource(R.drawable.podio_avatar);
			holder.createdByAvatar.setClickable(false);
		} else if (details.createdByType.equals(CREATED_BY_TYPE_SYSTEM)) {
			holder.createdByAvatar.setImageResource(R.drawable.podio_avatar);
			holder.createdByAvatar.setClickable(false);
		} else {
			holder.createdByAvatar.setImageResource(R.drawable.default_profile);
			holder.createdByAvatar.setClickable(false);
		}

		// The full body row collapses with GONE when empty so it takes no space in the list.
		if (!AppUtils.isEmptyText(details.fullBody)) {
			holder.fullText.setVisibility(View.VISIBLE);
			holder.fullText.setText(details.fullBody);
		} else {
			holder.fullText.setVisibility(View.GONE);
		}

		// The literal "null" string is treated as absent. When absent, the description is cleared
		// so a recycled view does not keep its previous one.
		if (!TextUtils.isEmpty(details.bodyTitle) && !details.bodyTitle.equals("null")) {
			holder.contextTypeDescription.setText(Html.fromHtml(details.bodyTitle));
		} else {
			holder.contextTypeDescription.setText("");
		}

		// created_on holds a UTC time string, which is shown as a local, relative time difference.
		holder.time.setText(TimeZoneUtils.getLocalNiceTimeDiffFromUTC(aCursor
				.getString(aCursor.getColumnIndex("created_on"))));
	}

	@Override
	public NotificationJsonParser getItem(int aPosition) {
		// Moves the adapter's shared cursor, so anything reading the cursor afterwards sees this
		// row.
		getCursor().moveToPosition(aPosition);
		return new NotificationJsonParser(getCursor());
	}

	@Override
	public View newView(Context context, Cursor aCursor, ViewGroup parent) {
		final NotificationGroupListAdapter.ViewHolder holder = new NotificationGroupListAdapter.ViewHolder();

		View view = inflater.inflate(layout, null);

		ViewHolder vh = new ViewHolder();
		vh.createdByAvatar = (ImageView) view.findViewById(R.id.li_img);
		vh.createdByAction = (TextView) view.findViewById(R.id.notification_created_by_action);
		vh.fullText = (TextView) view.findViewById(R.id.notification_full_text);
		vh.contextTypeDescription = (TextView) view.findViewById(R.id.context_type_description);
		vh.time = (TextView) view.findViewById(R.id.notification_time);
		view.setTag(vh);

		return view;
	}

	@Override
	protected void onContentChanged() {
		// Requeries so the cursor reflects the changed data before the list is redrawn.
		super.onContentChanged();
		getCursor().requery();
		notifyDataSetChanged();
	}
}
