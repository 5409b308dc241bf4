/*
 * List adapter for items shared with the user. Each row shows the sharer's avatar, the shared
 * object's title, an optional bold-labelled excerpt, and a "shared by" line with a relative date.
 * Rows are recycled through a view holder. A user avatar opens that user's contact entry when
 * tapped, while other creators get a square bundled icon.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.Creator;
import com.jalsalio.gson.dto.GrantInfo;
import com.jalsalio.gson.dto.ReferenceData.Excerpt;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.ImageLoader;
import com.jalsalio.widget.AvatarViews;
import app.provider.PodioContract;

import java.util.List;

public class SharedWithYouAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<GrantInfo> items;
	private ImageLoader imageLoader;

	public SharedWithYouAdapter(Context context, List<GrantInfo> items) {
		this.context = context;
		this.items = items;
		imageLoader = PodioApplication.getDataStore();
	}

	private void bindSharedItem(SharedViewHolder holder, GrantInfo grant) {
		// Only "item" refs with an excerpt show the description. Other types hide it.
		if (grant.getRef().getType().equals("item")) {
			Excerpt excerpt = grant.getRef().getData().getExcerpt();

			if (excerpt != null) {
				holder.descriptionView.setVisibility(View.VISIBLE);

				// The bold span covers the label and ": ". SPAN_INCLUSIVE_EXCLUSIVE does not grow
				// at its end, so the appended text stays plain: "Status: " is bold and "Done" is
				// not.
				SpannableStringBuilder ssb = new SpannableStringBuilder(excerpt
						.getLabel() + ": ");
				ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ssb.append(excerpt.getText());

				holder.descriptionView.setText(ssb);
			} else {
				// Hidden explicitly, so a recycled row does not keep an old excerpt.
				holder.descriptionView.setVisibility(View.GONE);
			}
		} else {
			holder.descriptionView.setVisibility(View.GONE);
		}

		String name = grant.getCreatedBy().getName();
		String date = DateHelper.getRelativeTime(grant.getCreatedOn());
		
		// Fills the string with the creator's name and the relative date only; no space or type
		// appears.
		String byOn = context.getString(R.string.shared_by_no_space_or_type,
				name, date);
		holder.byOnView.setText(byOn);
	}

	@Override
	public GrantInfo getItem(int position) {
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
		View view = convertView;
		SharedViewHolder holder;

		// Inflates and caches the child views once per row view; recycled views bring their holder
		// in their tag.
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_shared_with_you,
					null);

			holder = new SharedViewHolder();
			holder.avatarHolder = new AvatarViews(view);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.descriptionView = (TextView) view
					.findViewById(R.id.description);
			holder.byOnView = (TextView) view.findViewById(R.id.by_on);

			view.setTag(holder);
		} else {
			holder = (SharedViewHolder) view.getTag();
		}

		GrantInfo org = getItem(position);
		// The row carries its grant under key -24.
		view.setTag(-24, org);
		
		Creator creator = org.getCreatedBy();
		long icon = creator.getAvatarId();
		String type = creator.getType();

		// Non-user creators with a positive avatar id show a square bundled icon and are not
		// clickable.
		if (icon > 0 && !type.equals("user")) {
			holder.avatarHolder.avatarCircle.setRadius(0);

			holder.avatarHolder.avatar.setImageResource(AppUtils
					.getIconResId(icon + ""));
			holder.avatarHolder.avatar.setClickable(false);
			holder.avatarHolder.avatar.setOnClickListener(null);
		} else {
			// Other creators show a round avatar loaded by URL from the avatar id. Only user
			// creators get the user id tag and the click listener; the other cases clear any
			// listener left over from reuse.
			holder.avatarHolder.avatarCircle.setRadius(context.getResources()
							.getDimensionPixelSize(R.dimen.avatar_icon_half_height));

			String imageUrl = ApiIntents.ImageUrls.getImageUrl(
					icon + "", 1);
			imageLoader.loadImage(
					imageUrl, holder.avatarHolder.avatar);

			if (type.equals("user")) {
				Integer userId = creator.getUserId();
				holder.avatarHolder.avatar.setTag(
						-10, userId);
				holder.avatarHolder.avatar.setOnClickListener(this);
			} else {
				holder.avatarHolder.avatar.setOnClickListener(null);
			}
		}

		// The title comes from the grant's reference, not from the grant itself.
		holder.titleView.setText(org.getRef().getTitle());
		bindSharedItem(holder, org);

		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Opens the contact view for the user id stored under key -10, with use_user_id set to
		// true.
		if (id == R.id.avatar) {
			Integer userId = (Integer) view.getTag(-10);

			Intent openContact = new Intent(Intent.ACTION_VIEW);
		    Uri contactUri = PodioContract.CONTACT_URI.buildUpon()
		    			.appendEncodedPath(Integer.toString(userId)).build();
		    openContact.putExtra("use_user_id", true);
		    openContact.setData(contactUri);
		    
		    context.startActivity(openContact);
		}
	}

	private static class SharedViewHolder {
		AvatarViews avatarHolder;
		TextView titleView;
		TextView descriptionView;
		TextView byOnView;
	}
}
