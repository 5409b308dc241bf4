/*
 * Keeps only the space items whose name starts with the typed text, ignoring case. Each published
 * result goes first to the base filter and then, if a listener is set, to that listener,
 * repackaged as a BaseFilter.FilterResult.
 */
package com.jalsalio.activity.adapters.filters;

import android.widget.Filter;

import com.jalsalio.pojos.ISpaceItemFilter;

import java.util.ArrayList;
import java.util.List;

public class SpaceFilter extends PodioFilter {

	private List<? extends ISpaceItemFilter> mAllSpaces;
	private BaseFilter.FilterListener mFilterListener;

	public SpaceFilter(List<? extends ISpaceItemFilter> allSpaces) {
		mAllSpaces = allSpaces;
	}

	public void setFilterListener(BaseFilter.FilterListener listener) {
		mFilterListener = listener;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		super.publishResults(constraint, results);
		// The listener is optional, and a null results object is passed on to the base filter
		// only.
		if (mFilterListener != null && results != null) {
			BaseFilter.FilterResult result = new BaseFilter.FilterResult();
			result.values = results.values;
			result.count = results.count;
			mFilterListener.publishResults(result);
		}
	}

	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		PodioFilter.PodioFilterResults results = new PodioFilter.PodioFilterResults();
		List<ISpaceItemFilter> spaceResults = new ArrayList<ISpaceItemFilter>();
		
		for (ISpaceItemFilter spaceItem : mAllSpaces) {
			// This is a prefix match, not a substring match: typing "ma" keeps "Marketing" but
			// drops "Team Marketing". Both sides are lowercased with the default locale.
			if (spaceItem.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
				spaceResults.add(spaceItem);
			}
		}

		results.values = spaceResults;
		results.count = spaceResults.size();

		return results;
	}
}
