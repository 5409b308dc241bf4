/*
 * Shows what has been shared with the user, one row per grant, with the sharer's avatar, the
 * shared object's title, an optional excerpt and a shared-by line with a relative time. App
 * avatars are plain icons, while a user's avatar opens that user's contact on tap through onClick,
 * using the user id stored on the avatar. setAdditionalInfo fills in the excerpt and the shared-by
 * line.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.CreatedByDTO;
import com.jalsalio.gson.dto.GrantDTO;
import com.jalsalio.rest.Podio;
import com.jalsalio.sdk.domain.Data;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.List;

public class SharedWithYouListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static class ViewHolder {
		ImageView mAvatar;
		TextView mByOn;
		TextView mDescription;
		TextView mTitle;
	}

	/* Private members */

	private Context mContext;
	/**
	 * Kept as the caller's list; the adapter only reads it.
	 */
	private List<GrantDTO> mGrants;
	private ImageFetcher mImageFetcher;

	public SharedWithYouListAdapter(Context context, List<GrantDTO> grants) {

		mContext = context;
		mGrants = grants;
		mImageFetcher = PodioApplication.getImageFetcher();
	}

	@Override
	public int getCount() {
		return mGrants.size();
	}

	@Override
	public GrantDTO getItem(int position) {
		return mGrants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(mContext,
					R.layout.list_item_shared_with_you, null);

			holder = new ViewHolder();

			holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mDescription = (TextView) convertView
					.findViewById(R.id.description);
			holder.mByOn = (TextView) convertView.findViewById(R.id.by_on);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GrantDTO grant = getItem(position);
		// tag key -24 holds the bound grant
		convertView.setTag(-24, grant);

		CreatedByDTO createdBy = grant.getCreatedBy();
		int avatarId = createdBy.getAvatarId();
		String createdByType = createdBy.getType();

		// Creators that are not users but have an avatar id get a bundled app icon and lose any
		// click handling left over from a recycled user row.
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
			// Only user creators are clickable; their id is stored on the avatar for onClick.
			if (createdByType.equals("user")) {
				Integer userId = createdBy.getUserId();
				// tag key -10 holds the creator's user id
				holder.mAvatar.setTag(-10, userId);
				holder.mAvatar.setOnClickListener(this);
			} else {
				holder.mAvatar.setOnClickListener(null);
			}
		}

		// The title comes from the shared object, not from the grant itself.
		holder.mTitle.setText(grant.getRef().getTitle());

		setAdditionalInfo(holder, grant);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.avatar) {
			Integer createdById = (Integer) v
					.getTag(-10);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the contact by appending the user id to the contacts URI, with use_user_id set
			// to true.
			Uri uri = Podio.CONTENT_URI_CONTACTS.buildUpon()
					.appendEncodedPath(Integer.toString(createdById)).build();
			intent.putExtra("use_user_id", true);
			intent.setData(uri);
			mContext.startActivity(intent);
		}
	}

	private void setAdditionalInfo(ViewHolder holder, GrantDTO grant) {

		// Excerpts are only shown for item refs; for other refs mDescription is hidden.
		if (grant.getRef().getType().equals("item")) {
			// A null excerpt hides the description below.
			Data.Excerpt excerpt = grant.getRef().getData().getExcerpt();

			if (excerpt != null) {
				holder.mDescription.setVisibility(View.VISIBLE);

				// Only the label and ": " are bold. Because the span's end is exclusive, the
				// excerpt text appended after it stays regular, so "Status: Done" has just
				// "Status: " in bold.
				SpannableStringBuilder description = new SpannableStringBuilder(
						excerpt.getLabel() + ": ");
				description.setSpan(new StyleSpan(Typeface.BOLD), 0,
						description.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				description.append(excerpt.getText());

				holder.mDescription.setText(description);
			} else {
				// Visibility is set on every branch because rows are recycled; GONE lets the row
				// collapse.
				holder.mDescription.setVisibility(View.GONE);
			}
		} else {
			holder.mDescription.setVisibility(View.GONE);
		}

		String createdBy = grant.getCreatedBy().getName();
		CharSequence createdOn = TimeZoneUtils.getLocalNiceTimeDiffFromUTC(grant
				.getCreatedOn());

		String byOnText;

		// The shared-by line shows only the sharer and the relative time, with no type or space.
		byOnText = mContext.getString(R.string.shared_by_no_space_or_type,
				createdBy, createdOn);
		holder.mByOn.setText(byOnText);
	}
}
