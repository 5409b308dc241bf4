/*
 * Binds rows of an activity-stream cursor to list items, each with a title, a subtitle of type,
 * author, age and space, the author's avatar, recent ratings, and attached files or embeds.
 * newView inflates a row and stores a ViewHolder as its tag. bindView reads that holder, fills it
 * through four helper methods and records the cursor position on the row. A click reads that
 * position back, looks up the row's type and id, and starts an activity for that reference,
 * falling back to a not-supported screen or a toast when no activity handles it.
 */
package com.jalsalio.activity.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.BuildAppIntentException;
import com.jalsalio.activity.builders.BuildSpaceIntentException;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.async.ActivityInStreamLoader;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;
import com.jalsalio.widget.ActivityOnStreamItemView;
import com.jalsalio.widget.EmbedViewer;
import com.jalsalio.widget.FileViewer;

import org.codehaus.jackson.JsonNode;

public class StreamListAdapter extends CursorAdapter implements View.OnClickListener {

	private static final String CREATED_BY_TYPE_USER = "user";
	private static final String CREATED_BY_TYPE_APP = "app";

	private Context mContext;
	private ImageFetcher mImageFetcher;
	private LayoutInflater inflater;
	private int layout;
	private ActivityInStreamLoader activityLoader;
	private API api;

	public StreamListAdapter(Context context, Cursor cursor) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the CursorAdapter watch the cursor, so content
		// changes refresh the list.
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		mContext = context;
		mImageFetcher = PodioApplication.getImageFetcher();
		inflater = LayoutInflater.from(context);
		layout = R.layout.list_item_actvitiy_stream;
		activityLoader = new ActivityInStreamLoader(context);
		api = PodioApplication.getAPI();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		bindViewTitles(holder, context, cursor);
		bindViewAvatar(holder, cursor);
		bindViewRecentActivity(holder, cursor);
		bindViewFilesEmbeds(holder, cursor);

		/*
		 * Remember the cursor position so the click handler can look up the
		 * clicked object
		 */
		view.setTag(-22, Integer.valueOf(cursor.getPosition()));
		// Every row click goes to this adapter's onClick, which reads back the position stored
		// just above.
		view.setOnClickListener(this);
	}

	private void bindViewAvatar(ViewHolder holder, Cursor cursor) {
		final String createdById = cursor.getString(cursor.getColumnIndex("created_by_id"));
		final String createdByType = cursor.getString(cursor.getColumnIndex("created_by_type"));
		final String avatar = cursor.getString(cursor.getColumnIndex("created_by_avatar"));

		// Only a non-app creator gets a listener that opens the contact, using the creator id
		// captured at bind time.
		if (!createdByType.equals(CREATED_BY_TYPE_APP)) { // apps don't have an
															// id so no need to
															// open a contact
			holder.profileImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(ActivityIntentBuilder.buildContactIntent(createdById, true, 2));
				}
			});
		}

		// A "user" with an empty avatar shows default_profile; a non-empty avatar becomes a
		// medium-size URL from the API and is handed to the shared ImageFetcher. Types other than
		// "user" and "app" get the default picture and are not clickable.
		if (createdByType.equals(CREATED_BY_TYPE_USER)) {
			if (AppUtils.isEmptyText(avatar)) {
				holder.profileImg.setImageResource(R.drawable.default_profile);
			} else {
				String url = api.getAvatarImageMediumLink(avatar);
				holder.profileImg.setClickable(true);
				mImageFetcher.loadImage(url, holder.profileImg);
			}
		} else if (createdByType.equals(CREATED_BY_TYPE_APP)) {
			holder.profileImg.setImageResource(AppUtils.findAppIconResourceIdByName(avatar));
			holder.profileImg.setClickable(false);
		} else {
			holder.profileImg.setImageResource(R.drawable.default_profile);
			holder.profileImg.setClickable(false);
		}

	}

	private void bindViewFilesEmbeds(ViewHolder holder, Cursor cursor) {
		boolean filesOrEmbedVisible = false;
		// The files, embed and embed_file columns hold JSON text that AppUtils.getJson parses
		// before the viewers use it.
		JsonNode files = AppUtils.getJson(cursor.getString(cursor.getColumnIndex("files")));
		filesOrEmbedVisible = holder.fileViewer.createFilesLayout(files, false, 1, 0);

		JsonNode embedLink = AppUtils.getJson(cursor.getString(cursor.getColumnIndex("embed")));
		JsonNode embedFile = AppUtils.getJson(cursor.getString(cursor.getColumnIndex("embed_file")));

		if (holder.embedViewer.bindEmbed(embedLink, embedFile, 0) || filesOrEmbedVisible) {
		}

	}

	private void bindViewRecentActivity(ViewHolder holder, Cursor cursor) {
		// Clears ratings left over from a recycled row, then tags the view with the row id that
		// CursorAdapter.getItemId reads from the _id column.
		holder.ratings.removeRatings();
		holder.ratings.setTag(Long.valueOf(getItemId(cursor.getPosition())));
		activityLoader.displayActivity(cursor.getString(cursor.getColumnIndex("activity")),
				holder.ratings);

	}

	private void bindViewTitles(ViewHolder holder, Context context, Cursor cursor) {
		String spaceName = cursor.getString(cursor.getColumnIndex("space_name"));

		/* Set object title */
		holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));

		// Set the space and author name (nicely formatted)
		String createdBy = cursor.getString(cursor.getColumnIndex("created_by_name"));
		String refType = cursor.getString(cursor.getColumnIndex("type"));
		String typeName = "";
		// Only these five types get a localized label; any other type leaves typeName empty in the
		// subtitle.
		if (refType.equals("status")) {
			typeName = mContext.getString(R.string.status);
		} else if (refType.equals("file")) {
			typeName = mContext.getString(R.string.file);
		} else if (refType.equals("action")) {
			typeName = mContext.getString(R.string.action);
		} else if (refType.equals("item")) {
			typeName = mContext.getString(R.string.item);
		} else if (refType.equals("task")) {
			typeName = mContext.getString(R.string.task);
		}

		String timeAgo = TimeZoneUtils.getLocalNiceTimeDiffFromUTC(cursor
				.getString(cursor.getColumnIndex("created_on")));
		// Arguments follow the format string's order: type label, author, relative time, space
		// name.
		String subtitle = context.getString(R.string.stream_object_by_on, typeName, createdBy, timeAgo, spaceName);
		holder.subtitle.setText(subtitle);
	}

	public String getType(int pos) {
		// CursorAdapter.getItem moves the shared cursor to pos and returns it, so the column is
		// read from that row and the cursor stays at pos.
		Cursor cursor = (Cursor) getItem(pos);
		return cursor.getString(cursor.getColumnIndex("type"));
	}

	public String getTypeId(int pos) {
		Cursor cursor = (Cursor) getItem(pos);
		return cursor.getString(cursor.getColumnIndex("_id"));
	}

	/**
	 * With an Activity context the target starts for a result under request code 987, so the
	 * result returns to that Activity; otherwise it starts plainly.
	 */
	private void handleStartActivity(Context context, Intent intent) {
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, 987);
		} else {
			mContext.startActivity(intent);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		Cursor cursor = getCursor();
		// False when there is no cursor or the position lies past its last row.
		return (cursor != null) && position < getCursor().getCount();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(layout, null);

		holder.title = (TextView) view.findViewById(R.id.li_stream_item_title);
		holder.subtitle = (TextView) view.findViewById(R.id.li_stream_item_owner_and_space);
		holder.profileImg = (ImageView) view.findViewById(R.id.avatar);
		holder.ratings = (ActivityOnStreamItemView) view.findViewById(R.id.li_stream_item_ratings_list);
		holder.fileViewer = (FileViewer) view.findViewById(R.id.file_viewer);
		holder.embedViewer = (EmbedViewer) view.findViewById(R.id.embed_viewer);

		view.setTag(holder);

		return view;
	}

	private void notSupportedMessage() {
		Toast.makeText(mContext, mContext.getString(R.string.notification_unsupported), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Position stored by bindView under key -22; getType and getTypeId then move the cursor to
		// that row.
		int position = (Integer) v.getTag(-22);
		String refType = getType(position);
		// The _id string is parsed as an int and widened to long for the intent builder; a
		// non-numeric id throws NumberFormatException.
		int refId = Integer.parseInt(getTypeId(position));
		long refIdLong = refId;

		try {
			Intent intent = ActivityIntentBuilder.buildTypeIdActivityIntent(refType, refIdLong);
			handleStartActivity(mContext, intent);
		} catch (BuildAppIntentException e) {
		} catch (BuildSpaceIntentException e) {
		} catch (ActivityNotFoundException e) {
			// When no activity is found, every type except "item_transaction" gets a fallback
			// not-supported intent; item transactions only show a short toast.
			if (!refType.equals("item_transaction")) {
				Intent intent = ActivityIntentBuilder.buildTypeIdActivityNotSupportedIntentFallback(refType, refId);
				handleStartActivity(mContext, intent);
			} else {
				notSupportedMessage();
			}
		}
	}

	private static class ViewHolder {

		public TextView title;
		public TextView subtitle;
		public ImageView profileImg;
		public ActivityOnStreamItemView ratings;
		private FileViewer fileViewer;
		private EmbedViewer embedViewer;
	}

}
