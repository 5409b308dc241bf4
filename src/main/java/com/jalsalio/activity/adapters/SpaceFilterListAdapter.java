/*
 * Shows the results of a space filter as a list with two row kinds. Grant entries show only an
 * organization name. Other entries show a space name, with an employee-network icon for that space
 * type, above the organization name. The constructor registers the adapter as a results listener
 * on the given filter, and each delivered result replaces the backing list and refreshes the view,
 * so the list stays empty until the filter first reports.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.activity.adapters.filters.SpaceFilter;
import com.jalsalio.pojos.ISpaceItemFilter;
import com.jalsalio.pojos.SpaceItemGrantFilter;
import com.jalsalio.sdk.domain.Space;

import java.util.ArrayList;
import java.util.List;

public class SpaceFilterListAdapter extends BaseAdapter implements Filterable, PodioFilter.FilterResultsListener {
	private static final int ITEM_VIEW_TYPE_SPACE = 0;
	private static final int ITEM_VIEW_TYPE_GRANT = 1;

	private Context mContext;

	private SpaceFilter mFilter;

	/**
	 * Replaced whole by onFilterResults, never changed in place; getCount, getItem and getView all
	 * read the list last delivered.
	 */
	private List<ISpaceItemFilter> mCurrentSpaces;

	public SpaceFilterListAdapter(Context context, SpaceFilter filter) {
		mContext = context;

		mFilter = filter;
		mFilter.addFilterResultsListener(this);

		mCurrentSpaces = new ArrayList<ISpaceItemFilter>();
	}

	@Override
	public int getCount() {
		return mCurrentSpaces.size();
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public ISpaceItemFilter getItem(int position) {
		return mCurrentSpaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ISpaceItemFilter spaceFilter = getItem(position);
		// Any item that is not a SpaceItemGrantFilter, whatever its class, is drawn as a space
		// row.
		if (spaceFilter instanceof SpaceItemGrantFilter) {
			return ITEM_VIEW_TYPE_GRANT;
		} else {
			return ITEM_VIEW_TYPE_SPACE;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int itemViewType = getItemViewType(position);

		ViewHolder holder = new ViewHolder();
		// Because both view types are reported, a recycled convertView always comes from a row of
		// the same type, so its tag holds the fields this type needs; grant rows never set mName.
		if (v == null) {
			if (itemViewType == ITEM_VIEW_TYPE_SPACE) {
				v = View.inflate(mContext, R.layout.list_item_space_filter, null);

				holder.mName = (TextView) v.findViewById(R.id.li_space_name);
				holder.mOrgName = (TextView) v.findViewById(R.id.org_name);
			} else {
				v = View.inflate(mContext, R.layout.list_item_space_grant_filter, null);
				holder.mOrgName = (TextView) v.findViewById(R.id.org_name);
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		ISpaceItemFilter spaceItemFilter = getItem(position);
		if (itemViewType == ITEM_VIEW_TYPE_SPACE) {
			Space space = spaceItemFilter.getSpace();
			// Passing 0 removes the left drawable, so a recycled row that showed the network icon
			// loses it for other space types.
			int drawableRes = space.getType() == Space.Type.emp_network ? R.drawable.green_employeenetwork : 0;
			holder.mName.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
			holder.mName.setText(space.getName());
		}
		holder.mOrgName.setText(spaceItemFilter.getOrg().getName());

		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFilterResults(PodioFilter.PodioFilterResults results) {
		// Expects the filter to put a List of ISpaceItemFilter in values; that list is used as the
		// adapter's data itself.
		mCurrentSpaces = (List<ISpaceItemFilter>) results.values;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private TextView mName;
		private TextView mOrgName;
	}
}
