/*
 * Adapter for a filterable list of spaces. It starts empty and shows whatever list the SpaceFilter
 * publishes back through its listener. Entries that are SharedWithYouSection use a layout with
 * only the organization name. All other entries show the space name, an employee-network marker
 * when it applies, and the organization. Two view types keep recycled rows matched to their
 * layout.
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
import com.jalsalio.activity.adapters.filters.BaseFilter;
import com.jalsalio.activity.adapters.filters.SpaceFilter;
import com.jalsalio.pojos.SharedWithYouSection;
import com.jalsalio.pojos.SpaceEntry;
import com.jalsalio.sdk.domain.Space2;

import java.util.ArrayList;
import java.util.List;

public class SpaceFilterAdapter extends BaseAdapter implements Filterable, BaseFilter.FilterListener {

    private static final int VIEW_TYPE_SPACE = 0;
    private static final int VIEW_TYPE_GRANT = 1;

    private Context context;
    private SpaceFilter filter;
    private List<SpaceEntry> spaces;

    public SpaceFilterAdapter(Context context, SpaceFilter filter) {
        this.context = context;
        this.filter = filter;
        // Registers this adapter so filter results arrive in publishResults.
        this.filter.setFilterListener(this);
        // Empty until the first filter result arrives, so getCount returns 0 until then.
        spaces = new ArrayList<>();
    }

    @Override
    public SpaceEntry getItem(int position) {
        return spaces.get(position);
    }

    /**
     * Replaces the whole list with the filter's values, which must be a List of SpaceEntry. The
     * cast is unchecked, so a wrong element type fails only when that element is read.
     */
    @Override
    public void publishResults(BaseFilter.FilterResult result) {
        //noinspection unchecked
        spaces = (List<SpaceEntry>) result.values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return spaces.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        SpaceEntry spaceEntry = getItem(position);
        // Shared-with-you section entries use the grant layout; everything else is a space row.
        if (spaceEntry instanceof SharedWithYouSection) {
            return VIEW_TYPE_GRANT;
        }
        return VIEW_TYPE_SPACE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        // A new holder is built on every call, but it is discarded when a recycled view supplies
        // its own.
        SpaceViewHolder holder = new SpaceViewHolder();

        if (view == null) {
            if (type == VIEW_TYPE_SPACE) {
                view = View.inflate(context, R.layout.list_item_space_filter, null);
                holder.setSpaceNameView((TextView) view.findViewById(R.id.li_space_name));
                holder.setOrgView((TextView) view.findViewById(R.id.org_name));
            } else {
                // Grant rows have no space name view, so their spaceNameView stays null.
                view = View.inflate(context, R.layout.list_item_space_grant_filter, null);
                holder.setOrgView((TextView) view.findViewById(R.id.org_name));
            }

            view.setTag(holder);
        } else {
            holder = (SpaceViewHolder) view.getTag();
        }

        SpaceEntry spaceEntry = getItem(position);
        // Only space rows set the space name; grant rows show the organization only.
        if (type == VIEW_TYPE_SPACE) {
            Space2 space = spaceEntry.getSpace();

            // 0 clears any left drawable from a recycled row; employee-network spaces get the
            // green marker.
            int spaceNameDrawable = 0;
            if (space.getType() == Space2.SpaceType.emp_network) {
                spaceNameDrawable = R.drawable.green_employeenetwork;
            }
            holder.getSpaceNameView().setCompoundDrawablesWithIntrinsicBounds(spaceNameDrawable, 0, 0, 0);
            holder.getSpaceNameView().setText(space.getName());
        }

        holder.getOrgView().setText(spaceEntry.getOrganization().getName());

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two VIEW_TYPE constants, 0 and 1, so the list recycles rows only within
        // the same type.
        return 2;
    }

    private static class SpaceViewHolder {
        private TextView spaceNameView;
        private TextView orgView;

        TextView getSpaceNameView() { return spaceNameView; }
        TextView getOrgView() { return orgView; }

        void setSpaceNameView(TextView spaceNameView) { this.spaceNameView = spaceNameView; }
        void setOrgView(TextView orgView) { this.orgView = orgView; }
    }
}
