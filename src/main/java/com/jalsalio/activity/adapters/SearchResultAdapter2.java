/*
 * Shows reference-search results as a list with five row layouts, chosen by each entry's reference
 * search type: plain items, section headers, spaces, app references and buttons. The
 * ReferenceSearchFilter passed in computes results and calls back publishFilterResults. That
 * method drops entries already selected, sorts the rest, prunes empty section headers and
 * refreshes the view. A second list tracks selected entries: addToSelected and addAllToSelected
 * move entries out of the results, while select marks an entry in place and getView draws a check
 * on marked rows. isEnabled keeps section headers and rows with invalid e-mail addresses from
 * being clicked.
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
import com.jalsalio.activity.adapters.filters.BaseFilter.FilterListener;
import com.jalsalio.activity.adapters.filters.BaseFilter.FilterResult;
import com.jalsalio.activity.adapters.filters.ReferenceSearchFilter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.ReferenceSearchItem;
import com.jalsalio.gson.dto.SpaceReference;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for showing and handling possible reference search results.
 */
public class SearchResultAdapter2 extends BaseAdapter implements Filterable, FilterListener {

	/**
	 * Row layout ids from getItemViewType; each must stay below the 5 returned by
	 * getViewTypeCount.
	 */
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_SECTION = 1;
	private static final int VIEW_TYPE_SPACE = 2;
	private static final int VIEW_TYPE_APP_REFERENCE = 3;
	private static final int VIEW_TYPE_BUTTON = 4;

	private final Context context;
	private ReferenceSearchFilter filter;
	/**
	 * Current rows, replaced wholesale by each filter result.
	 */
	private List<IReferenceSearch> items;
	/**
	 * Entries already chosen; publishFilterResults removes these from new results so they are not
	 * offered again.
	 */
	private List<IReferenceSearch> selectedItems;
	private ImageLoader imageLoader = PodioApplication.getDataStore();

	/**
	 * Registers this adapter as the filter's listener so results arrive through
	 * publishFilterResults.
	 */
	public SearchResultAdapter2(Context context, ReferenceSearchFilter filter) {
		this.context = context;
		this.filter = filter;
		this.filter.setFilterListener(this);
		items = new ArrayList<IReferenceSearch>();
		selectedItems = new ArrayList<IReferenceSearch>();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public IReferenceSearch getItem(int position) {
		return items.get(position);
	}

	public List<IReferenceSearch> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		IReferenceSearch item = items.get(position);

		// Maps the reference search type of the entry to a row layout
		switch (item.getReferenceSearchType()) {
		case 2:
			return VIEW_TYPE_SPACE;
		case 5:
			return VIEW_TYPE_SECTION;
		case 6:
			return VIEW_TYPE_APP_REFERENCE;
		case 7:
			return VIEW_TYPE_BUTTON;
		// Any type not named above, including 0, 1, 3 and 4, shares the plain item layout, which
		// is the only one with a state icon.
		default:
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IReferenceSearch item = getItem(position);
		int itemType = item.getReferenceSearchType();
		int viewType = getItemViewType(position);

		ViewHolder viewHolder;

		// Each layout fills only the holder fields it has, and a recycled view comes from the same
		// view type.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (viewType == VIEW_TYPE_ITEM) {
				convertView = View.inflate(context,
						R.layout.list_item_reference_search_old, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.stateIcon = (ImageView) convertView
						.findViewById(R.id.state_icon);
			} else if (viewType == VIEW_TYPE_SECTION) {
				convertView = View.inflate(context,
						R.layout.list_item_reference_search_section_old, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
			} else if (viewType == VIEW_TYPE_SPACE) {
				convertView = View.inflate(context,
						R.layout.list_item_reference_search_space_old, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.membersCount = (TextView) convertView
						.findViewById(R.id.members_count);
				viewHolder.orgName = (TextView) convertView
						.findViewById(R.id.org_name);
			} else if (viewType == VIEW_TYPE_BUTTON) {
				convertView = View
						.inflate(
								context,
								R.layout.list_item_reference_search_button_old,
								null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
			} else {
				// The remaining view type is VIEW_TYPE_APP_REFERENCE, the only layout with an app
				// name field.
				convertView = View
						.inflate(
								context,
								R.layout.list_item_reference_search_app_references_old,
								null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String name = "";
		// Each case sets only what its type needs; fields a case skips keep their state from the
		// recycled row of the same view type.
		switch (itemType) {
		case 5: // section header
			break;
		case 7: // button
			viewHolder.icon.setVisibility(View.VISIBLE);
			// For buttons the icon id is used directly as a drawable resource id, unlike types 0
			// and 1, where it goes into an image URL.
			viewHolder.icon.setImageResource(item.getIconId());
			break;
		case 6: // app reference
			ReferenceSearchItem referenceItem = (ReferenceSearchItem) item;
			viewHolder.icon.setImageDrawable(AppUtils.getIconDrawable(referenceItem.getIconId()
					+ ""));

			String spaceName = referenceItem.getSpaceName() != null ? " — "
					+ referenceItem.getSpaceName() : "";

			viewHolder.appName.setText(referenceItem.getAppName() + spaceName);
			break;
		case 4: // e-mail
			// The cast assumes type 4 entries implement IReferenceSearchEmailContact; the same
			// address check decides in isEnabled whether the row can be clicked.
			if (AppUtils.isValidEmail(((IReferenceSearchEmailContact) item).getEmail())) {
				viewHolder.icon.setImageResource(R.drawable.default_profile);
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.stateIcon
						.setImageResource(R.drawable.message_detail);
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon.setVisibility(View.INVISIBLE);
				viewHolder.stateIcon.setVisibility(View.INVISIBLE);
			}

			break;
		case 3:
			viewHolder.icon.setVisibility(View.VISIBLE);
			Bitmap iconBitmap = item.getIconBitmap();
			if (iconBitmap != null) {
				viewHolder.icon.setImageBitmap(iconBitmap);
			} else {
				viewHolder.icon.setImageResource(R.drawable.default_profile);
			}
			viewHolder.stateIcon.setImageResource(R.drawable.message_detail);
			viewHolder.stateIcon.setVisibility(View.VISIBLE);
			break;
		case 2: // space
			SpaceReference space = (SpaceReference) item;
			viewHolder.icon.setImageResource(R.drawable.workspaceicon);
			// The member count is wrapped in brackets, so 12 becomes "(12)"; a missing org name
			// hides its view with GONE so the row closes the gap.
			viewHolder.membersCount.setText("(" + space.getMemberCount() + ")");

			String orgName = space.getOrgName();
			if (orgName != null) {
				viewHolder.orgName.setText(orgName);
				viewHolder.orgName.setVisibility(View.VISIBLE);
			} else {
				viewHolder.orgName.setVisibility(View.GONE);
			}

			break;
		case 0:
		case 1:
			viewHolder.icon.setVisibility(View.VISIBLE);
			String url = ApiIntents.ImageUrls.getImageUrl(item.getIconId() + "", 1);
			imageLoader.loadImage(url, viewHolder.icon);
			// The state icon is hidden here and shown again below only if the entry is selected.
			viewHolder.stateIcon.setVisibility(View.INVISIBLE);
			break;
		}

		// This runs after the type switch, so the check replaces any message icon set there;
		// unselected rows keep what the switch left.
		if (item.isSelected()) {
			viewHolder.stateIcon.setImageResource(R.drawable.blue_check);
			viewHolder.stateIcon.setVisibility(View.VISIBLE);
		}

		name = item.getName(context.getResources());
		viewHolder.name.setText(name);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public void publishFilterResults(FilterResult results) {
		// Uses the filter's result list directly and edits it in place. Selected entries are
		// dropped by equals matching.
		items = (List<IReferenceSearch>) results.values;
		items.removeAll(selectedItems);
		// The header pruning below reads entries in this sorted order.
		Collections.sort(items, ReferenceSearchFilter.COMPARATOR);

		// Remove section headers that have no entries below them
		List<IReferenceSearch> toRemove = new ArrayList<IReferenceSearch>();
		IReferenceSearch prevSelectable = null;
		// A header directly followed by another header has no entries, so the earlier one is
		// dropped. Example: [H1, H2, a, H3] marks H1 here and H3 below as the trailing header,
		// leaving [H2, a].
		for (IReferenceSearch selectable : items) {
			if (selectable.getReferenceSearchType() == 5
					&& prevSelectable != null
					&& prevSelectable.getReferenceSearchType() == 5) {
				toRemove.add(prevSelectable);
			}
			prevSelectable = selectable;
		}
		// A header in last place has nothing under it; after the loop, prevSelectable is that last
		// entry.
		if (!items.isEmpty()
				&& items.get(items.size() - 1).getReferenceSearchType() == 5) {
			toRemove.add(prevSelectable);
		}
		items.removeAll(toRemove);
		// A lone remaining row clears the list unless it is an app reference (type 6).
		if (items.size() == 1
				&& items.get(0).getReferenceSearchType() != 6) {
			items.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves an entry from the results into the selected list, so it stops being shown.
	 */
	public void addToSelected(IReferenceSearch entry) {
		selectedItems.add(entry);
		items.remove(entry);
		notifyDataSetChanged();
	}

	public void addAllToSelected(List<IReferenceSearch> entries) {
		for (IReferenceSearch entry : entries) {
			selectedItems.add(entry);
			items.remove(entry);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike addToSelected, this keeps the entry in the results and marks it, so getView draws a
	 * check; the list is then re-sorted with the filter's comparator.
	 */
	public void select(IReferenceSearch entry) {
		entry.setSelected(true);
		selectedItems.add(entry);
		Collections.sort(items, ReferenceSearchFilter.COMPARATOR);
		notifyDataSetChanged();
	}

	/**
	 * Clears the mark and removes the entry from both lists, so it stays out of the results until
	 * a later filter result includes it again.
	 */
	public void deselect(IReferenceSearch selectableEntry) {
		selectableEntry.setSelected(false);
		selectedItems.remove(selectableEntry);
		items.remove(selectableEntry);
		Collections.sort(items, ReferenceSearchFilter.COMPARATOR);
		notifyDataSetChanged();
	}

	/**
	 * Only drops the entry from the selected list; it neither unmarks the entry nor refreshes the
	 * view.
	 */
	public void removeFromSelected(IReferenceSearch selectableEntry) {
		selectedItems.remove(selectableEntry);
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers are never clickable, e-mail rows are clickable only with a valid
		// address, and all other types are clickable.
		IReferenceSearch selectableEntry = getItem(position);
		if (selectableEntry.getReferenceSearchType() == 4) {
			return AppUtils.isValidEmail(((IReferenceSearchEmailContact) selectableEntry).getEmail());
		} else {
			return selectableEntry.getReferenceSearchType() != 5;
		}
	}

	/**
	 * Each layout fills only its own fields, leaving the rest null.
	 */
	private static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public ImageView stateIcon;
		public TextView membersCount;
		public TextView orgName;
		public TextView appName;
	}

}
