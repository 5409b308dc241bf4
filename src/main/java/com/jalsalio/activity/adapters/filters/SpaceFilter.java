package com.jalsalio.activity.adapters.filters;

import android.widget.Filter;

import com.jalsalio.pojos.ISpaceItemFilter;

import java.util.ArrayList;
import java.util.List;

public class SpaceFilter extends PodioFilter {

	private List<ISpaceItemFilter> mAllSpaces;

	public SpaceFilter(List<ISpaceItemFilter> allSpaces) {
		mAllSpaces = allSpaces;
	}

	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		PodioFilter.PodioFilterResults results = new PodioFilter.PodioFilterResults();
		List<ISpaceItemFilter> spaceResults = new ArrayList<ISpaceItemFilter>();
		
		for (ISpaceItemFilter spaceItem : mAllSpaces) {
			// Keeps spaces whose name starts with the constraint, ignoring case; an empty
			// constraint keeps every space and a null one throws.
			if (spaceItem.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
				spaceResults.add(spaceItem);
			}
		}

		results.values = spaceResults;
		results.count = spaceResults.size();

		return results;
	}
}
