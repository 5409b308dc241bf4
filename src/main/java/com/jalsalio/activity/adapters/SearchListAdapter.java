/*
 * Shows search results as rows with a creator avatar, a title, a type icon and a line giving type,
 * creator, time and space. appendResults merges a further page into the shared result list,
 * getView binds each row, and setAdditionalInfo chooses the icon and summary text from the result
 * type. Tapping a user's avatar opens that user's contact through onClick, which reads the user id
 * stored on the avatar while the row was bound.
 */
package com.jalsalio.activity.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.ConfigDTO;
import com.jalsalio.gson.dto.CreatedByDTO;
import com.jalsalio.gson.dto.SearchDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.List;

public class SearchListAdapter extends BaseAdapter implements View.OnClickListener {

	private static class ViewHolder {
		ImageView mAvatar;
		ImageView mIcon;
		TextView mSearchByOn;
		TextView mTitle;
	}

	/* Private members */

	private Context mContext;
	/**
	 * Held by reference, so appendResults also changes the list the caller passed in.
	 */
	private List<SearchDTO> mResults;
	private ImageFetcher mImageFetcher;

	public SearchListAdapter(Context context, List<SearchDTO> searchList) {

		mContext = context;
		mResults = searchList;
		mImageFetcher = PodioApplication.getImageFetcher();
	}

	/**
	 * Drops any results of nextPage already present (matched by equals), then inserts the page at
	 * index, capped at the list size. With 10 results, 2 of which reappear in nextPage, and index
	 * 12, the list shrinks to 8 and the page goes in at 8, the end.
	 */
	public void appendResults(int index, List<SearchDTO> nextPage) {

		mResults.removeAll(nextPage);
		index = index > mResults.size() ? mResults.size() : index;
		mResults.addAll(index, nextPage);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public SearchDTO getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.list_item_search,
					null);

			holder = new ViewHolder();

			holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mSearchByOn = (TextView) convertView
					.findViewById(R.id.search_by_on);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchDTO result = getItem(position);
		// tag key -24 holds the bound search result
		convertView.setTag(-24, result);

		CreatedByDTO createdBy = result.getCreatedBy();
		int avatarId = createdBy.getAvatarId();
		String createdByType = createdBy.getType();

		// Creators that are not users but have an avatar id show a bundled app icon looked up by
		// that id. Clearing clickable and the listener also undoes a user row's click handling on
		// a recycled view.
		if (avatarId > 0 && !createdByType.equals("user")) {
			holder.mAvatar.setImageResource(AppUtils.findAppIconResourceIdByName(""
					+ avatarId));
			holder.mAvatar.setClickable(false);
			holder.mAvatar.setOnClickListener(null);
		} else {
			// Users with a positive avatar id get the remote image; otherwise the default profile
			// image is shown.
			if (avatarId > 0) {
				String url = API.Links.getSignedImageUrl("" + avatarId, 1);
				mImageFetcher.loadImage(url, holder.mAvatar);
			} else {
				holder.mAvatar.setImageResource(R.drawable.default_profile);
			}
			// Only user creators get a click target; their user id is stored on the avatar for
			// onClick.
			if (createdByType.equals("user")) {
				Integer userId = createdBy.getUserId();
				// tag key -10 holds the creator's user id
				holder.mAvatar.setTag(-10, userId);
				holder.mAvatar.setOnClickListener(this);
			} else {
				holder.mAvatar.setOnClickListener(null);
			}
		}

		holder.mTitle.setText(result.getTitle());

		setAdditionalInfo(holder, result);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The adapter is registered only on avatar views, but the id check keeps any other view
		// out.
		if (v.getId() == R.id.avatar) {
			Integer createdById = (Integer) v
					.getTag(-10);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds the contact URI by appending the creator's user id, so 17 gives the contacts
			// URI plus "/17", and sets the use_user_id extra to true.
			Uri uri = Podio.CONTENT_URI_CONTACTS.buildUpon()
					.appendEncodedPath(Integer.toString(createdById)).build();
			intent.putExtra("use_user_id", true);
			intent.setData(uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Chooses the icon and type label from the result type. A type not listed here leaves the
	 * label empty and the icon as the recycled row had it.
	 */
	@SuppressLint("DefaultLocale")
	private void setAdditionalInfo(ViewHolder holder, SearchDTO result) {

		String type = result.getType();
		String typeName = "";

		if (type.equals("status")) {
			typeName = mContext.getString(R.string.status);
			holder.mIcon.setImageResource(R.drawable.type_status);
		} else if (type.equals("file")) {
			typeName = mContext.getString(R.string.file);
			holder.mIcon.setImageResource(R.drawable.type_file);
		} else if (type.equals("item")) {
			AppDTO app = result.getApp();

			if (app != null) {
				// Item results use the app's configured item name with its first letter
				// upper-cased, so "task" becomes "Task"; the name must have at least one
				// character. Without an app, the label stays empty.
				typeName = app.getConfig().getItemName();
				typeName = typeName.substring(0, 1).toUpperCase()
						+ typeName.substring(1);

				ConfigDTO config = app.getConfig();
				int iconId = config.getIconId();
				holder.mIcon
						.setImageResource(AppUtils.findAppIconSmallResourceIdByName(""
								+ iconId));
			}
		} else if (type.equals("profile")) {
			typeName = mContext.getString(R.string.profile);
			holder.mIcon.setImageResource(R.drawable.type_profile);
		} else if (type.equals("task")) {
			typeName = mContext.getString(R.string.task);
			holder.mIcon.setImageResource(R.drawable.type_task);
		} else if (type.equals("conversation")) {
			typeName = mContext.getString(R.string.conversation);
			holder.mIcon.setImageResource(R.drawable.type_conversation);
		}

		String createdBy = result.getCreatedBy().getName();
		// Creation time is shown as a relative local time computed from the UTC timestamp.
		CharSequence createdOn = TimeZoneUtils.getLocalNiceTimeDiffFromUTC(result
				.getCreatedOn());
		String byOnText;

		SpaceDTO space = result.getSpace();
		
		// With a space, the summary includes the space name; otherwise a format without the space
		// is used.
		if(space != null) {
			String spaceName = space.getName();
			byOnText = mContext.getString(R.string.stream_object_by_on, typeName,
				createdBy, createdOn, spaceName);	
		}
		else {
			byOnText = mContext.getString(R.string.by_on_no_space, typeName,
					createdBy, createdOn);
		}

		holder.mSearchByOn.setText(byOnText);
	}
}
