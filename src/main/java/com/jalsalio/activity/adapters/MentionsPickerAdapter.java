/*
 * Shows mention search results as a list that mixes section headers, profiles and spaces. A
 * MentionsFilter runs the search and hands its result back through onFilterResults, which swaps in
 * the new result set and redraws. Each row's group type string is mapped to a view type, and that
 * type picks both the layout to inflate and the way the row is bound. Matched text in profile and
 * space names is highlighted using the search text stored with the result.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.MentionsFilter;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.MentionSearchPOJO;
import com.jalsalio.pojos.MentionSearchProfile;
import com.jalsalio.pojos.MentionSearchResult;
import com.jalsalio.pojos.MentionSearchSpace;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.PodioTextUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MentionsPickerAdapter extends BaseAdapter implements Filterable, PodioFilter.FilterResultsListener {

	/**
	 * View types run from 0 to 2 so they fit within getViewTypeCount(), which returns the size of
	 * the map below.
	 */
	public static final int VIEW_TYPE_PROFILES = 1;
	public static final int VIEW_TYPE_SECTION = 0;
	public static final int VIEW_TYPE_SPACES = 2;

	private static final String PROFILES = "profiles";
	private static final String SECTION = "section";
	private static final String SPACES = "spaces";

	private static class ViewHolder {
		private TextView membersCount;
		private TextView name;
		private ImageView icon;
		private TextView orgName;
	}

	/**
	 * Maps a result's group type string to its view type; it is rebuilt as an unmodifiable map in
	 * the static block, so later put calls throw.
	 */
	public static Map<String, Integer> GROUP_TYPE_VIEW_TYPE_MAP = new HashMap<String, Integer>();
	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put(SECTION, VIEW_TYPE_SECTION);
		aMap.put(PROFILES, VIEW_TYPE_PROFILES);
		aMap.put(SPACES, VIEW_TYPE_SPACES);

		GROUP_TYPE_VIEW_TYPE_MAP = Collections.unmodifiableMap(aMap);
	}

	private MentionsFilter mFilter;

	private ImageFetcher mImageFetcher;
	private final API mApi;

	private Context mContext;

	private MentionSearchResult mReferenceSearchResults;

	public MentionsPickerAdapter(Context aContext, MentionsFilter aFilter) {
		mFilter = aFilter;
		// Registers for results so that each completed filter pass replaces the rows shown here.
		mFilter.addFilterResultsListener(this);
		// Starts with an empty result and empty search text, so the list is empty until the first
		// filter result arrives.
		mReferenceSearchResults = new MentionSearchResult("", new ArrayList<MentionSearchPOJO>());
		mImageFetcher = PodioApplication.getImageFetcher();
		mApi = PodioApplication.getAPI();
		mContext = aContext;
	}

	@Override
	public int getCount() {
		return mReferenceSearchResults.referenceSearchResults.size();
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public MentionSearchPOJO getItem(int aPosition) {
		return mReferenceSearchResults.referenceSearchResults.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public int getItemViewType(int aPosition) {
		String groupType = mReferenceSearchResults.referenceSearchResults.get(aPosition).groupType;
		// The group type must be one of the three map keys; for any other value the lookup returns
		// null and unboxing it throws NullPointerException.
		return GROUP_TYPE_VIEW_TYPE_MAP.get(groupType);
	}

	@Override
	public View getView(int aPosition, View aView, ViewGroup aParent) {
		ViewHolder holder;

		View v = aView;
		int type = getItemViewType(aPosition);
		if (v == null) {
			holder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_SECTION:
				v = View.inflate(mContext, R.layout.list_item_reference_search_section, null);
				break;

			case VIEW_TYPE_PROFILES:
				v = View.inflate(mContext, R.layout.list_item_mention_search_profile, null);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				break;

			case VIEW_TYPE_SPACES:
				v = View.inflate(mContext, R.layout.list_item_reference_search_space, null);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.membersCount = (TextView) v.findViewById(R.id.members_count);
				holder.orgName = (TextView) v.findViewById(R.id.org_name);
				break;
			default:
				break;
			}
			// Every layout is bound with a name, section headers included, so the name view is
			// looked up for all three types.
			holder.name = (TextView) v.findViewById(R.id.name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		MentionSearchPOJO referenceSearchItem = mReferenceSearchResults.referenceSearchResults.get(aPosition);
		switch (type) {
		case VIEW_TYPE_SECTION:
			holder.name.setText(referenceSearchItem.name);
			break;

		case VIEW_TYPE_PROFILES:
			// Profile rows are expected to be MentionSearchProfile instances; the cast fails for
			// any other class carrying the profiles group type.
			MentionSearchProfile refSearchProfile = (MentionSearchProfile) referenceSearchItem;
			String avatar = refSearchProfile.avatar;
			// Uses the medium avatar image when an avatar id exists and the default profile
			// drawable otherwise, so a recycled icon never keeps another person's picture.
			if (!AppUtils.isEmptyText(avatar)) {
				String imageUrl = mApi.getAvatarImageMediumLink(avatar);
				mImageFetcher.loadImage(imageUrl, holder.icon);
			} else {
				holder.icon.setImageResource(R.drawable.default_profile);
			}

			PodioTextUtils.setTextQueryHighlighted(holder.name, referenceSearchItem.name,
					mReferenceSearchResults.searchText);
			break;

		case VIEW_TYPE_SPACES:
			MentionSearchSpace refSearchSpace = (MentionSearchSpace) referenceSearchItem;
			holder.icon.setImageResource(R.drawable.workspaceicon);

			PodioTextUtils.setTextQueryHighlighted(holder.name, referenceSearchItem.name,
					mReferenceSearchResults.searchText);

			// Shows the member count in parentheses, e.g. "(12)".
			holder.membersCount.setText("(" + refSearchSpace.mMemberCount + ")");
			holder.orgName.setText(refSearchSpace.mOrgName);
			break;
		}

		return v;
	}

	@Override
	public int getViewTypeCount() {
		return GROUP_TYPE_VIEW_TYPE_MAP.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != VIEW_TYPE_SECTION;
	}

	@Override
	public void onFilterResults(PodioFilter.PodioFilterResults aResults) {
		// Assumes the filter always delivers a MentionSearchResult, whose search text then drives
		// highlighting in getView.
		mReferenceSearchResults = (MentionSearchResult) aResults.values;
		notifyDataSetChanged();
	}
}
