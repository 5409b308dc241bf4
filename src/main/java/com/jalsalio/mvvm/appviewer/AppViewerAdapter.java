/*
 * Hands a ListView two kinds of rows from one list of ListEntry values, choosing the layout by
 * each entry's runtime type. getItemViewType, getViewTypeCount and getView must agree, because
 * ListView only reuses a view for a row of the same type. The ViewHolder built when a row is
 * inflated lets later binds skip findViewById.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an app's item list: category headers (CategoryItem) and items (AppViewerItemViewModel).
 * Item rows carry their view model as a tag, for the list's click handler.
 */
public class AppViewerAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_CATEGORY = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	private Context mContext;
	private List<ListEntry> mItems;

	public AppViewerAdapter(Context context, List<ListEntry> items) {
		mContext = context;
		// A null list is stored as an empty one, so getCount never fails.
		mItems = items != null ? items : new ArrayList<ListEntry>();
	}

	public void setItems(List<ListEntry> items) {
		mItems = items != null ? items : new ArrayList<ListEntry>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ListEntry getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		ListEntry entry = getItem(position);
		if (entry instanceof AppViewerItemViewModel) {
			return ((AppViewerItemViewModel) entry).getItemId();
		}
		// Category rows get negative ids, one per position; for example, position 0 gives -1 and
		// position 3 gives -4.
		return -position - 1;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof AppViewerItemViewModel ? VIEW_TYPE_ITEM : VIEW_TYPE_CATEGORY;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values that getItemViewType can return.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Category header rows cannot be clicked or selected.
		return getItemViewType(position) == VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (viewType == VIEW_TYPE_ITEM) {
				convertView = View.inflate(mContext, R.layout.list_item_app_viewer_item, null);
				// Only the item layout has the category text and created-info views, so these
				// holder fields stay null for category rows and are used only for items.
				viewHolder.mCategoryText = (TextView) convertView.findViewById(R.id.category_text);
				viewHolder.mCreatedInfo = (TextView) convertView.findViewById(R.id.created_info);
			} else {
				convertView = View.inflate(mContext, R.layout.list_item_app_viewer_category, null);
			}
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			// Keeps the layout's own title colors, so a reused category row can go back to them
			// after a stroke color was applied.
			viewHolder.mTitleColors = viewHolder.mTitle.getTextColors();
			viewHolder.mCircle = (ImageView) convertView.findViewById(R.id.category_circle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ListEntry entry = getItem(position);
		viewHolder.mTitle.setText(entry.getTitle());

		if (viewType == VIEW_TYPE_ITEM) {
			AppViewerItemViewModel item = (AppViewerItemViewModel) entry;
			// The view model is stored under a keyed tag, so it sits beside the ViewHolder kept in
			// the plain tag.
			convertView.setTag(R.id.app_viewer_item_list_item_view_model, item);

			// The text is the created date, the localized "by" string and the creator name, joined
			// with spaces.
			viewHolder.mCreatedInfo.setText(item.getCreatedDate() + " " + mContext.getString(R.string.by) + " "
					+ item.getCreatorName());

			if (item.isCategoryVisible()) {
				viewHolder.mCircle.setImageDrawable(item.getCircleDrawable());
				viewHolder.mCircle.setVisibility(View.VISIBLE);
				viewHolder.mCategoryText.setText(item.getCategoryText());
				viewHolder.mCategoryText.setTextColor(item.getColor2());
				viewHolder.mCategoryText.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly, because a reused row may still show another item's category.
				viewHolder.mCircle.setVisibility(View.GONE);
				viewHolder.mCategoryText.setVisibility(View.GONE);
			}
		} else {
			CategoryItem category = (CategoryItem) entry;
			if (category.hasValues()) {
				viewHolder.mCircle.setImageDrawable(category.getCircle());
				viewHolder.mCircle.setVisibility(View.VISIBLE);
				viewHolder.mTitle.setTextColor(category.getStrokeColor());
			} else {
				viewHolder.mCircle.setVisibility(View.GONE);
				viewHolder.mTitle.setTextColor(viewHolder.mTitleColors);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView mTitle;
		public ColorStateList mTitleColors;
		public ImageView mCircle;
		public TextView mCategoryText;
		public TextView mCreatedInfo;
	}
}
