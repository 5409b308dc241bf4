/*
 * Feeds a dialog list that mixes section headers with selectable entries. Each entry is a
 * SectionItem whose type chooses both its layout and whether it can be tapped. getView inflates
 * the matching layout only for fresh rows, then puts the name into that layout's text view.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class SectionItemDialogAdapter extends BaseAdapter {

	public static class SectionItem {

		/**
		 * These values are also the view types, so every item's type must be 0 or 1 to match
		 * getViewTypeCount.
		 */
		public static final int TYPE_ITEM = 1;

		public static final int TYPE_SECTION = 0;

		public String name;
		public int type;
	}

	private final Context mContext;

	/**
	 * Kept as the caller's list, not a copy, so changes to it show after the next refresh.
	 */
	private final List<SectionItem> mSectionItems;

	/**
	 * 
	 * @param sectionItems
	 *            A list with the SectionItems to display
	 */
	public SectionItemDialogAdapter(final Context context,
			final List<SectionItem> sectionItems) {
		super();
		mContext = context;
		mSectionItems = sectionItems;

	}

	@Override
	public int getCount() {
		return mSectionItems.size();
	}

	@Override
	public Object getItem(final int position) {
		return mSectionItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int position) {
		return mSectionItems.get(position).type;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final int viewType = getItemViewType(position);

		// A recycled row always has this position's layout, because the list reuses views only
		// within the same view type.
		if (convertView == null) {
			switch (viewType) {
			case SectionItem.TYPE_SECTION:
				convertView = View.inflate(mContext,
						R.layout.dialog_list_item_section, null);
				break;
			case SectionItem.TYPE_ITEM:
				convertView = View.inflate(mContext,
						R.layout.dialog_list_item_item, null);
			}
		}
		final SectionItem sectionItem = mSectionItems.get(position);

		// Each layout holds its name in a different text view, so the view is looked up by type.
		switch (viewType) {
			case SectionItem.TYPE_SECTION:
				final TextView sectionName = (TextView) convertView
						.findViewById(R.id.li_section_name);
				sectionName.setText(sectionItem.name);
			break;
			case SectionItem.TYPE_ITEM:
				final TextView itemName = (TextView) convertView
						.findViewById(R.id.li_item_name);
				itemName.setText(sectionItem.name);
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only entries are enabled, so section headers cannot be selected.
	 */
	@Override
	public boolean isEnabled(final int position) {
		return getItemViewType(position) == SectionItem.TYPE_ITEM;
	}

}
