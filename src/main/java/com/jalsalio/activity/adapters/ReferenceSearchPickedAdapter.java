/*
 * Backs a list of the reference searches a user has picked, drawing each as a row with an icon, a
 * name and a remove control. Entries come in through addReferenceSearch, setPickedReferenceSearch
 * or setPickedReferenceSearches. The list is written to a Bundle by onSaveInstanceState and read
 * back by onCreate. getView picks one of two layouts from the entry's reference search type and
 * fills the icon by that type. It also wires the remove control so a tap deletes the entry, passes
 * it to the callback and refreshes the list.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.ItemDTO;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSearchPickedAdapter extends BaseAdapter {

	/**
	 * Receives the entry that was just taken out of the picked list; the adapter refreshes only
	 * after this returns.
	 */
	public interface PickedReferenceSearcheRemovedCallback {
		public void onReferenceSearchRemovedFromPicked(
				IReferenceSearch removedPickedReferenceSearch);
	}

	/**
	 * Bundle key shared by onSaveInstanceState and onCreate, so both must keep using this same
	 * constant.
	 */
	private static final String PICKED_REFERENCE_SEARCHES_KEY = "allready_picked_reference_searches_key";

	/**
	 * View type values returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1, which here means 0 and 1.
	 */
	private static final int VIEW_TYPE_APP_REFERENCE = 1;
	private static final int VIEW_TYPE_DEFAULT = 0;

	private final Context mContext;

	/**
	 * Backing list in display order. It is not final because onCreate replaces it with the
	 * restored list, and getPickedReferenceSearches hands out this same instance.
	 */
	private ArrayList<IReferenceSearch> mPickedReferenceSearches;
	private final PickedReferenceSearcheRemovedCallback mPickedReferenceSearchRemovedCallback;

	/**
	 * Shared image loader, used only for entries whose icon is fetched from a URL.
	 */
	private ImageFetcher mImageFetcher;

	public ReferenceSearchPickedAdapter(final Context context,
			final PickedReferenceSearcheRemovedCallback pickedReferenceSearchRemovedCallback) {
		mContext = context;
		mPickedReferenceSearchRemovedCallback = pickedReferenceSearchRemovedCallback;
		mPickedReferenceSearches = new ArrayList<IReferenceSearch>();
		mImageFetcher = PodioApplication.getImageFetcher();
	}

	/**
	 * Appends with no duplicate check, so picking the same entry twice shows two rows.
	 */
	public void addReferenceSearch(final IReferenceSearch pickedReferenceSearch) {
		mPickedReferenceSearches.add(pickedReferenceSearch);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPickedReferenceSearches.size();
	}

	@Override
	public IReferenceSearch getItem(final int pos) {
		return mPickedReferenceSearches.get(pos);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int position) {
		// reference search type 6 is an app reference
		return getItem(position).getReferenceSearchType() == 6 ? VIEW_TYPE_APP_REFERENCE
				: VIEW_TYPE_DEFAULT;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller show in the adapter
	 * after the next refresh.
	 */
	public ArrayList<IReferenceSearch> getPickedReferenceSearches() {
		return mPickedReferenceSearches;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder holder;

		// Layout and holder are built only for fresh rows. A recycled row already has the layout
		// for this position, because the list reuses rows only within the same view type.
		if (convertView == null) {

			int viewType = getItemViewType(position);

			holder = new ViewHolder();

			if (viewType == VIEW_TYPE_APP_REFERENCE) {
				convertView = View.inflate(mContext,
						R.layout.list_item_app_ref_field_add, null);
				// Only the app reference layout has a description view; mDivider stays null for
				// these rows.
				holder.mDescription = (TextView) convertView
						.findViewById(R.id.description);
			} else {
				convertView = View.inflate(mContext,
						R.layout.list_item_reference_search_picked, null);
				// Only the default layout has a divider; mDescription stays null for these rows.
				holder.mDivider = convertView.findViewById(R.id.divider);
			}

			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mRemove = (LinearLayout) convertView
					.findViewById(R.id.remove);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because types 2 and 6 switch the icon to CENTER_INSIDE, and a
		// recycled row would otherwise keep that setting.
		holder.mIcon.setScaleType(ScaleType.FIT_XY);

		final IReferenceSearch referenceSearch = mPickedReferenceSearches
				.get(position);

		holder.mName.setText(referenceSearch.getName(mContext.getResources()));
		final int referenceSearchType = referenceSearch.getReferenceSearchType();

		switch (referenceSearchType) {

		// Types 0 and 1 load a remote icon when the icon id is positive: id 42 becomes a signed
		// URL for "42" with size argument 1. Any other id shows the default profile image.
		case 0:
		case 1:
			holder.mIcon.setVisibility(View.VISIBLE);
			if (referenceSearch.getIconId() > 0) {
				final String url = API.Links.getSignedImageUrl(referenceSearch
						.getIconId() + "", 1);
				mImageFetcher.loadImage(url, holder.mIcon);
			} else {
				holder.mIcon.setImageResource(R.drawable.default_profile);
			}
			break;

		case 2:
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setScaleType(ScaleType.CENTER_INSIDE);
			holder.mIcon.setImageResource(R.drawable.workspaceicon);
			break;

		// Type 3 shows a bitmap held by the entry itself, or the default profile image when there
		// is none.
		case 3:
			holder.mIcon.setVisibility(View.VISIBLE);
			final Bitmap avatarBitmap = referenceSearch.getIconBitmap();
			if (avatarBitmap != null) {
				holder.mIcon.setImageBitmap(avatarBitmap);
			} else {
				holder.mIcon.setImageResource(R.drawable.default_profile);
			}
			break;

		// Type 4 entries are email contacts: a valid address gets the default profile image, while
		// an invalid one hides the icon but keeps its space.
		case 4:
			final IReferenceSearchEmailContact referenceEmail = (IReferenceSearchEmailContact) referenceSearch;
			if (AppUtils.isEmailValid(referenceEmail.getEmail())) {
				holder.mIcon.setImageResource(R.drawable.default_profile);
				holder.mIcon.setVisibility(View.VISIBLE);
				break;
			} else {
				holder.mIcon.setVisibility(View.INVISIBLE);
				break;
			}

		// Type 6 entries are app items. The description is the app name plus an em dash and the
		// space name, such as "Tasks — Sales", or just the app name when the space name is null.
		case 6:
			final ItemDTO item = (ItemDTO) referenceSearch;
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setScaleType(ScaleType.CENTER_INSIDE);
			holder.mIcon.setImageDrawable(AppUtils
					.findAppIconResourceDrawableByName(item.getIconId() + ""));
			final String spaceNameExtension = item.getSpaceName() != null ? (" \u2014 " + item
					.getSpaceName()) : "";
			holder.mDescription
					.setText(item.getAppName() + spaceNameExtension);
		}

		// The position is stored on the remove view so the listener knows which entry to drop. It
		// is rewritten on every bind because a recycled row may now show another position.
		holder.mRemove.setTag(position);
		holder.mRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final int pos = (Integer) v.getTag();
				// Removes the entry first, passes the removed entry to the callback, then
				// refreshes the list.
				mPickedReferenceSearchRemovedCallback
						.onReferenceSearchRemovedFromPicked(mPickedReferenceSearches
								.remove(pos));
				notifyDataSetChanged();
			}
		});

		// Content entries can be locked into the selection through getRemovableFromSelectedList,
		// while every other kind of entry stays removable. INVISIBLE keeps the control's space in
		// the row.
		int removeVisibility = View.VISIBLE;

		if (referenceSearch instanceof IReferenceSearchContentDTO) {
			IReferenceSearchContentDTO referenceContent = (IReferenceSearchContentDTO) referenceSearch;
			removeVisibility = referenceContent
					.getRemovableFromSelectedList() ? View.VISIBLE
					: View.INVISIBLE;
		}
		holder.mRemove.setVisibility(removeVisibility);

		// Only default rows have a divider. The last row hides its divider: with 3 entries,
		// position 2 gets GONE and positions 0 and 1 get VISIBLE.
		if (referenceSearchType != 6) {
			if (position >= getCount() - 1) {
				holder.mDivider.setVisibility(View.GONE);
			} else {
				holder.mDivider.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Replaces the backing list with the one saved by onSaveInstanceState. The bundle must be
	 * non-null and should hold that list, since the value read is used as the backing list as it
	 * is; no refresh is triggered.
	 */
	public void onCreate(Bundle saveInstanceState) {
		mPickedReferenceSearches = saveInstanceState
				.getParcelableArrayList(PICKED_REFERENCE_SEARCHES_KEY);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PICKED_REFERENCE_SEARCHES_KEY,
				mPickedReferenceSearches);
	}

	/**
	 * Replaces everything picked so far with this one entry.
	 */
	public void setPickedReferenceSearch(
			final IReferenceSearch pickedReferenceSearch) {
		mPickedReferenceSearches.clear();
		mPickedReferenceSearches.add(pickedReferenceSearch);
		notifyDataSetChanged();
	}

	/**
	 * Copies the given entries into the existing list instead of keeping the caller's list.
	 */
	public void setPickedReferenceSearches(
			final List<IReferenceSearch> pickedReferenceSearches) {
		mPickedReferenceSearches.clear();
		mPickedReferenceSearches.addAll(pickedReferenceSearches);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views; either mDescription or mDivider is null, depending on which
	 * layout was inflated.
	 */
	private static final class ViewHolder {

		private TextView mDescription;

		private View mDivider;
		private ImageView mIcon;
		private TextView mName;
		private LinearLayout mRemove;
	}

}
