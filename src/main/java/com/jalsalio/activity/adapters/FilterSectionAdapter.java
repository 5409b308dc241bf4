/*
 * Lists filter rows and section headers from a list of FilterSection, or a single empty-message
 * row in place of all of them while displayEmptyMessage is set. Each entry's own type picks its
 * layout, and only filter rows can be selected.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.FilterSection;

import java.util.List;

public class FilterSectionAdapter extends BaseAdapter
{
	private final Context context;
	private final List<FilterSection> filterSections;
	/**
	 * While true, the adapter reports exactly one row, whatever the list holds.
	 */
	private boolean displayEmptyMessage;

	public FilterSectionAdapter(final Context context, final List<FilterSection> filterSections)
	{
		this.context = context;
		this.filterSections = filterSections;
		displayEmptyMessage = false;
	}

	public void displayEmptyMessage()
	{
		displayEmptyMessage = true;
		notifyDataSetChanged();
	}

	public void hideEmptyMessage()
	{
		displayEmptyMessage = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The empty state counts as one row even when the list itself is empty.
		return displayEmptyMessage ? 1 : filterSections.size();
	}

	@Override
	public Object getItem(final int position)
	{
		// Returns null for the empty row, so callers cannot expect a FilterSection there.
		return displayEmptyMessage ? null : filterSections.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is a filter row, type 1 a section header and type 2 the empty row.
		return displayEmptyMessage ? 2 : filterSections.get(position).getType();
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers and the empty row cannot be selected; only type 0 entries can.
		return !displayEmptyMessage && getItemViewType(position) == 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		View view = v;

		if (displayEmptyMessage)
		{
			// Inflated fresh each time; the empty row has a view type of its own and is shown
			// only once.
			view = View.inflate(context, R.layout.dialog_list_item_filter_empty, null);
		}
		else
		{
			final int viewType = getItemViewType(position);

			// The list reuses a view only for the same view type, so a recycled view already has
			// the layout chosen here.
			if (view == null)
			{
				switch (viewType)
				{
					case 0:
						view = View.inflate(context, R.layout.dialog_list_item_filter, null);
						break;
					case 1:
						view = View.inflate(context, R.layout.dialog_list_item_section, null);
						break;
					default:
						break;
				}
			}

			final FilterSection filterSection = filterSections.get(position);

			switch (viewType)
			{
				case 0:
				{
					final TextView filterName = (TextView) view.findViewById(R.id.li_filter_name);
					final TextView filterAmount = (TextView) view.findViewById(R.id.li_filter_amount);
					filterName.setText(filterSection.getName());

					// Amounts are shown only for entries with a positive view id; other entries
					// get empty text so a recycled row does not keep an old number.
					if (filterSection.getViewId() > 0)
					{
						filterAmount.setText(filterSection.getAmount() + "");
					}
					else
					{
						filterAmount.setText("");
					}

					break;
				}

				case 1:
				{
					final TextView sectionName = (TextView) view.findViewById(R.id.li_section_name);
					sectionName.setText(filterSection.getName());
					break;
				}
			}
		}

		return view;
	}
}
