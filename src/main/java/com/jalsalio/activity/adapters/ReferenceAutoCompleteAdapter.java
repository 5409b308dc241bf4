/*
 * Acts as a one-row adapter whose only view is a loading placeholder, paired with a filter that
 * computes nothing. getCount always reports one row, getView inflates the loading layout when no
 * recycled view is given and otherwise returns that view, and the filter's publish step only
 * notifies observers of a change.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalsalio.R;

public class ReferenceAutoCompleteAdapter extends BaseAdapter implements Filterable
{
    private Context context;

    public ReferenceAutoCompleteAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // No results are computed here; publishing only asks the list to redraw its single
                // placeholder row.
                return null;
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            return View.inflate(context, R.layout.list_view_loading_more, null);
        else
            return convertView;
    }
}
