/*
 * List adapter for search results. Each row shows the creator's avatar, the title, and a line
 * naming the result type, creator, relative date and, when present, the space. Rows are recycled
 * through a view holder, so getView resets every avatar setting it may have changed. Tapping a
 * user's avatar opens that user's contact entry through onClick.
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
import com.jalsalio.gson.dto.AppInfo;
import com.jalsalio.gson.dto.Creator;
import com.jalsalio.gson.dto.SearchResult2;
import com.jalsalio.gson.dto.SpaceReference;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.ImageLoader;
import com.jalsalio.widget.AvatarViews;
import app.provider.PodioContract;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<SearchResult2> items;
	private ImageLoader imageLoader;

	public SearchResultAdapter(Context context, List<SearchResult2> items) {
		this.context = context;
		this.items = items;
		// The image loader comes from the application's data store.
		imageLoader = PodioApplication.getDataStore();
	}

	@SuppressLint("DefaultLocale")
	private void bindItemView(SearchViewHolder holder, SearchResult2 item) {
		// type must be non-null, since equals is called on it directly.
		String type = item.getType();
		String capitalized = "";
		
		// Each known type picks a localized label and a type icon. An unrecognised type keeps the
		// label "" and leaves the icon untouched.
		if (type.equals("status")) {
			capitalized = context.getString(R.string.status);
			holder.iconView.setImageResource(R.drawable.type_status);
		} else if (type.equals("file")) {
			capitalized = context.getString(R.string.file);
			holder.iconView.setImageResource(R.drawable.type_file);
		} else if (type.equals("item")) {
			// Items take their label and icon from their app; with no app the label stays "".
			AppInfo app = item.getApp();
            if (app != null) {
				// An item with an empty item name fails here.
				String itemName = app.getConfig().getItemName();
				// Upper-cases only the first character, so "expense" becomes "Expense".
				capitalized = itemName.substring(0, 1).toUpperCase()
						+ itemName.substring(1);
                int iconId = app.getConfig().getIconId();
                // The icon id is passed as a string, so 17 becomes "17".
                holder.iconView.setImageResource(AppUtils.getSmallIconResId(iconId + ""));
            }
		} else if (type.equals("profile")) {
			capitalized = context.getString(R.string.profile);
			holder.iconView.setImageResource(R.drawable.type_profile);
		} else if (type.equals("task")) {
			capitalized = context.getString(R.string.task);
			holder.iconView.setImageResource(R.drawable.type_task);
		} else if (type.equals("conversation")) {
			capitalized = context.getString(R.string.conversation);
			holder.iconView.setImageResource(R.drawable.type_conversation);
		}

		String byName = item.getCreatedBy().getName();
		String date = DateHelper.getRelativeTime(item.getCreatedOn());
		SpaceReference space = item.getSpace();
		String byOn;
		// Uses a four-argument string that includes the space name, or a three-argument variant
		// without it.
		if (space != null) {
			byOn = context.getString(R.string.stream_object_by_on, capitalized,
					byName, date, space.getName());
		} else {
			byOn = context.getString(R.string.by_on_no_space, capitalized,
					byName, date);
		}
		holder.byOnView.setText(byOn);
	}

	@Override
	public SearchResult2 getItem(int position) {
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

	/**
	 * Changes the list passed to the constructor in place, so its owner sees the change too.
	 * removeAll relies on equals. For example, with 5 items where 2 are also in itemsToInsert, 3
	 * remain, so a requested position of 4 becomes 3 and the new items go at the end.
	 */
	public void insertItemsAt(int position, List<SearchResult2> itemsToInsert) {
		// Remove the items if they are already in our list
		items.removeAll(itemsToInsert);
		
		// If the index for the position is higher than the size of the items we have, we should put the "new" stuff on bottom
		position = position > items.size() ? items.size() : position;

		items.addAll(position, itemsToInsert);
		// Makes the list redraw with the new contents.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SearchViewHolder holder;

		// A fresh row builds and stores its holder; a recycled row reuses the holder kept in its
		// tag.
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_search, null);

			holder = new SearchViewHolder();
			holder.avatarHolder = new AvatarViews(view);
			
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			holder.byOnView = (TextView) view.findViewById(R.id.search_by_on);

			view.setTag(holder);
		} else {
			holder = (SearchViewHolder) view.getTag();
		}

		SearchResult2 item = getItem(position);
		// Attaches the bound result to the row under key -24.
		view.setTag(-24, item);
		
		Creator creator = item.getCreatedBy();
		long avatarId = creator.getAvatarId();
		String type = creator.getType();

		// Non-user creators with a positive avatar id get a square icon from bundled resources and
		// no click action.
		if (avatarId > 0 && !type.equals("user")) {
			holder.avatarHolder.avatarCircle.setRadius(0);
			holder.avatarHolder.avatar.setImageResource(AppUtils
					.getIconResId(avatarId + ""));
			holder.avatarHolder.avatar.setClickable(false);
			holder.avatarHolder.avatar.setOnClickListener(null);
		} else {
			// Otherwise the avatar is round, with a radius of half the icon height, and is loaded
			// from a URL built from the avatar id, even when that id is 0.
			holder.avatarHolder.avatarCircle.setRadius(context.getResources()
							.getDimensionPixelSize(R.dimen.avatar_icon_half_height));

			String imageUrl = ApiIntents.ImageUrls.getImageUrl(
					avatarId + "", 1);
			imageLoader.loadImage(
					imageUrl, holder.avatarHolder.avatar);

			// Only user avatars get the user id under key -10 and the click listener; other
			// avatars drop any listener left by a recycled row.
			if (type.equals("user")) {
				Integer userId = creator.getUserId();
				holder.avatarHolder.avatar.setTag(
						-10, userId);
				holder.avatarHolder.avatar.setOnClickListener(this);
			} else {
				holder.avatarHolder.avatar.setOnClickListener(null);
			}
		}

		holder.titleView.setText(item.getTitle());
		bindItemView(holder, item);

		return view;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only clicks on the avatar view act; the user id comes from the tag set in getView.
		if (id == R.id.avatar) {
			Integer userId = (Integer) view.getTag(-10);

			Intent openContact = new Intent(Intent.ACTION_VIEW);
		    // Appends the user id as a path segment, so user 42 gives CONTACT_URI/42. The intent
		    // also carries use_user_id set to true.
		    Uri contactUri = PodioContract.CONTACT_URI.buildUpon()
		    			.appendEncodedPath(Integer.toString(userId)).build();
		    openContact.putExtra("use_user_id", true);
		    openContact.setData(contactUri);
		    
		    context.startActivity(openContact);
		}
	}

	/**
	 * Caches a row's child views, so recycled rows skip findViewById.
	 */
	private static class SearchViewHolder {
		AvatarViews avatarHolder;
		TextView titleView;
		ImageView iconView;
		TextView byOnView;
	}
}
