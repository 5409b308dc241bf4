/*
 * Adapts reference search results into a list with five row layouts, driven by a
 * ReferenceSearchFilter that delivers each result set to onFilterResults. Each new result set
 * replaces the shown list, drops entries already selected, is sorted, and loses empty section
 * headers before the list is redrawn. Two lists hold the state: mPresentReferenceSearches is what
 * the rows show, and mSelectedReferences holds picked entries. The add and remove methods move
 * entries between these lists and notify the list, so later filter results leave out whatever is
 * selected at that time.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.activity.adapters.filters.ReferenceSearchFilter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.ItemDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferenceSearchAdapter extends BaseAdapter implements
		Filterable, PodioFilter.FilterResultsListener {

	/**
	 * ListView uses these values as recycler indexes, so each must stay below the count returned
	 * by getViewTypeCount.
	 */
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_SECTION = 1;
	private static final int VIEW_TYPE_SPACE = 2;
	private static final int VIEW_TYPE_APP_REFERENCE = 3;
	private static final int VIEW_TYPE_BUTTON = 4;



	private final Context mContext;
	private ReferenceSearchFilter mFilter;
	private List<IReferenceSearch> mPresentReferenceSearches;
	private List<IReferenceSearch> mSelectedReferences;
	/**
	 * Loads remote icons for rows of search type 0 and 1.
	 */
	private ImageFetcher mImageFetcher = PodioApplication.getImageFetcher();

	public ReferenceSearchAdapter(Context context, ReferenceSearchFilter filter) {
		mContext = context;
		mFilter = filter;
		// Registering here means every filter run ends in onFilterResults on this adapter.
		mFilter.addFilterResultsListener(this);
		mPresentReferenceSearches = new ArrayList<IReferenceSearch>();
		mSelectedReferences = new ArrayList<IReferenceSearch>();
	}

	/**
	 * Sets the selected flag and records the entry, but keeps it in the shown list, unlike the
	 * remove methods; the re-sort and redraw then show it with its check mark.
	 */
	public void addSelected(IReferenceSearch referenceSearch) {
		referenceSearch.setSelected(true);
		mSelectedReferences.add(referenceSearch);
		Collections.sort(mPresentReferenceSearches, ReferenceSearchFilter.CONTACT_ASSIGNER_COMPARATOR);
		this.notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return mPresentReferenceSearches.size();
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public IReferenceSearch getItem(int position) {
		return mPresentReferenceSearches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change whenever filtering reorders the list.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		IReferenceSearch referenceSearch = mPresentReferenceSearches.get(position);
		
		int viewType;
		// Search types 7, 5, 2 and 6 get their own layouts; every other type, including 0, 1, 3
		// and 4, uses the content layout.
		switch (referenceSearch.getReferenceSearchType()) {
		case 7:
			viewType = VIEW_TYPE_BUTTON;
			break;
		case 5:
			viewType = VIEW_TYPE_SECTION;
			break;
		case 2:
			viewType = VIEW_TYPE_SPACE;
			break;
		case 6:
			viewType = VIEW_TYPE_APP_REFERENCE;
			break;

		default:
			viewType = VIEW_TYPE_CONTENT;
			break;
		}
		
		return viewType;

	}
	
	public List<IReferenceSearch> getSelectedReferenceSearches() {
		return mSelectedReferences;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IReferenceSearch referenceSearch = getItem(position);
		int type = referenceSearch.getReferenceSearchType();
		int viewType = getItemViewType(position);

		// A recycled view always has the same view type as this position, so its holder matches
		// the layout needed here.
		View v = convertView;
		final ViewHolder holder;

		if (v == null) {
			holder = new ViewHolder();

			// Only the content layout sets mStateIcon; the holder fields of the other layouts stay
			// null.
			if (viewType == VIEW_TYPE_CONTENT) {

				v = View.inflate(mContext, R.layout.list_item_reference_search, null);
				holder.mIcon = (ImageView) v.findViewById(R.id.icon);
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mStateIcon = (ImageView) v.findViewById(R.id.state_icon);

			} else if (viewType == VIEW_TYPE_SECTION) {

				v = View.inflate(mContext, R.layout.list_item_reference_search_section, null);
				holder.mName = (TextView) v.findViewById(R.id.name);

			} else if (viewType == VIEW_TYPE_SPACE) {

				v = View.inflate(mContext, R.layout.list_item_reference_search_space, null);
				holder.mIcon = (ImageView) v.findViewById(R.id.icon);
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mMembersCount = (TextView) v.findViewById(R.id.members_count);
				holder.mOrgName = (TextView) v.findViewById(R.id.org_name);

			} else if (viewType == VIEW_TYPE_BUTTON) {

				v = View.inflate(mContext, R.layout.list_item_reference_search_button, null);
				holder.mIcon = (ImageView) v.findViewById(R.id.icon);
				holder.mName = (TextView) v.findViewById(R.id.name);

			} else {

				v = View.inflate(mContext, R.layout.list_item_reference_search_app_references, null);
				holder.mIcon = (ImageView) v.findViewById(R.id.icon);
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mAppName = (TextView) v.findViewById(R.id.app_name);

			}

			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		// The switch uses the raw search type, not the view type, because types 0, 1, 3 and 4
		// share one layout but fill it differently.
		switch (type) {

		case 0:
		case 1: {
			holder.mIcon.setVisibility(View.VISIBLE);
			if (referenceSearch.getIconId() > 0) {
				String url = API.Links.getSignedImageUrl("" + referenceSearch.getIconId(), 1);
				mImageFetcher.loadImage(url, holder.mIcon);
			} else {
				holder.mIcon.setImageResource(R.drawable.default_profile);
			}
			// Hides any state icon left on a recycled row; the selection check further down can
			// show it again.
			holder.mStateIcon.setVisibility(View.INVISIBLE);
			break;
		}

		case 2:

			// The cast needs every type 2 entry to be a SpaceDTO, or it throws ClassCastException.
			SpaceDTO space = (SpaceDTO) referenceSearch;
			holder.mIcon.setImageResource(R.drawable.workspaceicon);
			// A member count of 12 is shown as "(12)".
			holder.mMembersCount.setText("(" + space.getMemberCount() + ")");
			holder.mOrgName.setText(space.getOrgName());
			break;

		case 3:
			holder.mIcon.setVisibility(View.VISIBLE);
			Bitmap avatarBitmap = referenceSearch.getIconBitmap();
			if (avatarBitmap != null) {
				holder.mIcon.setImageBitmap(avatarBitmap);
			} else {
				holder.mIcon.setImageResource(R.drawable.default_profile);
			}

			holder.mStateIcon.setImageResource(R.drawable.message_detail);
			holder.mStateIcon.setVisibility(View.VISIBLE);
			break;

		case 4:

			IReferenceSearchEmailContact referenceEmail = (IReferenceSearchEmailContact) referenceSearch;
			// Rows with an invalid email hide both icons, and isEnabled makes them unclickable as
			// well.
			if (AppUtils.isEmailValid(referenceEmail.getEmail())) {
				holder.mIcon.setImageResource(R.drawable.default_profile);
				holder.mIcon.setVisibility(View.VISIBLE);
				holder.mStateIcon.setImageResource(R.drawable.message_detail);
				holder.mStateIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIcon.setVisibility(View.INVISIBLE);
				holder.mStateIcon.setVisibility(View.INVISIBLE);
			}
			break;

		case 6:

			ItemDTO item = (ItemDTO) referenceSearch;
			// The icon id is turned into a string and used to look up an app icon drawable by
			// name.
			holder.mIcon.setImageDrawable(AppUtils.findAppIconResourceDrawableByName("" + item.getIconId()));

			String spaceName = "";
			if (item.getSpaceName() != null) {
				// An app "Tasks" in space "Sales" shows "Tasks — Sales"; with no space name only
				// "Tasks" is shown.
				spaceName = " \u2014 " + item.getSpaceName();
			}
			holder.mAppName.setText(item.getAppName() + spaceName);
			break;

		case 7:
			
			holder.mIcon.setVisibility(View.VISIBLE);
			// For type 7 the icon id is used directly as a drawable resource id, not as an id for
			// a remote image.
			holder.mIcon.setImageResource(referenceSearch.getIconId());
			break;

		default:
			break;
		}

		// The null check is needed because only content rows have a state icon; a selected entry's
		// check mark replaces any icon set above.
		if (referenceSearch.isSelected() && holder.mStateIcon != null) {

			holder.mStateIcon.setImageResource(R.drawable.blue_check);
			holder.mStateIcon.setVisibility(View.VISIBLE);
		}

		holder.mName.setText(referenceSearch.getName(mContext.getResources()));

		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of VIEW_TYPE constants, or ListView fails when it recycles rows.
		return 5;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled;

		IReferenceSearch referenceSearch = getItem(position);
		if (referenceSearch.getReferenceSearchType() == 4) {
			IReferenceSearchEmailContact referenceEmail = (IReferenceSearchEmailContact) referenceSearch;
			isEnabled = AppUtils.isEmailValid(referenceEmail.getEmail());
		} else {
			// Section headers (type 5) cannot be clicked; all other types except 4 can.
			isEnabled = referenceSearch.getReferenceSearchType() != 5;
		}

		return isEnabled;
	}

	@Override
	public void onFilterResults(PodioFilter.PodioFilterResults results) {

		// The list object from the results is used as it is and changed in place by the steps
		// below.
		mPresentReferenceSearches = (List<IReferenceSearch>) results.values;
		// Removal goes by equals, so a selected entry is hidden even when the new results hold a
		// fresh object that is equal to it.
		mPresentReferenceSearches.removeAll(mSelectedReferences);
		Collections.sort(mPresentReferenceSearches, ReferenceSearchFilter.CONTACT_ASSIGNER_COMPARATOR);
		// Removals are collected first, because changing the list inside the for-each loop would
		// throw ConcurrentModificationException.
		List<IReferenceSearch> referenceSearchesToRemove = new ArrayList<IReferenceSearch>();

		// Drop section headers that are directly followed by another header or end the list
		IReferenceSearch prev = null;
		// For [header A, header B, item] the loop sees B after A and marks A for removal, leaving
		// [header B, item].
		for (IReferenceSearch referenceSearch : mPresentReferenceSearches) {
			if (referenceSearch.getReferenceSearchType() == 5
					&& prev != null && prev.getReferenceSearchType() == 5) {
				referenceSearchesToRemove.add(prev);
			}
			prev = referenceSearch;
		}

		// After the loop prev is the last element, so for [item, header C] the trailing header C
		// is removed; the isEmpty check also keeps prev from being null here.
		if (!mPresentReferenceSearches.isEmpty() &&
				mPresentReferenceSearches.get(mPresentReferenceSearches.size() - 1).getReferenceSearchType() == 5) {
			referenceSearchesToRemove.add(prev);
		}

		mPresentReferenceSearches.removeAll(referenceSearchesToRemove);

		//Clear the list if it only holds a single entry that isn't an app
		//reference item, e.g. only the new item button
		if (mPresentReferenceSearches.size() == 1 && mPresentReferenceSearches.get(0).getReferenceSearchType() != 6) {
			mPresentReferenceSearches.clear();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Moves each entry to the selected list without setting its selected flag, unlike addSelected.
	 */
	public void removeReferenceSearchesToAddToPickedAdapter(List<IReferenceSearch> referenceSearches) {
		for (IReferenceSearch referenceSearch : referenceSearches) {
			mSelectedReferences.add(referenceSearch);
			mPresentReferenceSearches.remove(referenceSearch);
		}
		this.notifyDataSetChanged();
	}

	public void removeReferenceSearchToAddToSelectedAdapter(IReferenceSearch referenceSearch) {
		mSelectedReferences.add(referenceSearch);
		mPresentReferenceSearches.remove(referenceSearch);
		this.notifyDataSetChanged();
	}

	/**
	 * Puts the entry back among the shown rows and re-sorts, so it returns to its sorted place
	 * instead of the end.
	 */
	public void removeSelected(IReferenceSearch referenceSearch) {
		referenceSearch.setSelected(false);
		mSelectedReferences.remove(referenceSearch);
		mPresentReferenceSearches.add(referenceSearch);
		Collections.sort(mPresentReferenceSearches, ReferenceSearchFilter.CONTACT_ASSIGNER_COMPARATOR);
		this.notifyDataSetChanged();
	}
		
	/**
	 * Only the selected list changes and the list is not redrawn, so the entry can only appear
	 * again after the next filter result.
	 */
	public void unremoveReferenceSearchFromSelectedAdapter(IReferenceSearch referenceSearch) {
		mSelectedReferences.remove(referenceSearch);
	}

	/**
	 * Which fields are set depends on the layout inflated in getView; the rest stay null, so
	 * getView must only touch fields that match the search type.
	 */
	private static class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public ImageView mStateIcon;
		public TextView mAppName;
		public TextView mOrgName;
		public TextView mMembersCount;
	}

}
