/*
 * Supplies rows for the location autocomplete drop-down and registers itself as the given
 * LocationFilter's listener. publishResults replaces the suggestion list with the filter's values
 * and notifies observers. getView reuses rows through a ViewHolder kept in the view tag, and shows
 * each suggestion's formatted text in the same row layout LocationItemView uses. getItem returns
 * the LocationField2 that LocationFieldView sets as pending when a row is picked.
 */
package com.jalsalio.mvvm.item.field.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.BaseFilter;

import java.util.ArrayList;
import java.util.List;

public class LocationSuggestionAdapter extends BaseAdapter implements Filterable, BaseFilter.FilterListener {

    private final Context context;
    private List<LocationField2> suggestions;
    private LocationFilter filter;

    public LocationSuggestionAdapter(Context context, LocationFilter filter) {
        this.context = context;
        this.filter = filter;
        // Binds this filter to this adapter, so every result it publishes replaces the suggestions
        // here.
        filter.setFilterListener(this);
        // Starts empty, so getCount is 0 until the first results arrive.
        suggestions = new ArrayList<LocationField2>();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public LocationField2 getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationField2 item = getItem(position);

        View view = null;
        ViewHolder holder = null;
        // A fresh row is inflated only when there is none to recycle; a recycled row carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.app_field_item_location, null);
            holder.container = (LinearLayout) view.findViewById(R.id.set_location_item_container);
            holder.text = (TextView) view.findViewById(R.id.set_location_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The shared row layout's container is made visible on every bind rather than relying on
        // its state.
        holder.container.setVisibility(View.VISIBLE);
        holder.text.setText(item.getFormatted());

        return view;
    }

    @Override
    public int getViewTypeCount() {
    	return 5;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public void publishResults(BaseFilter.FilterResult result) {
        // Unchecked cast: the values must be a List<LocationField2>, which LocationFilter
        // supplies.
        suggestions = (List<LocationField2>) result.values;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public LinearLayout container;
        public TextView text;
    }
}
