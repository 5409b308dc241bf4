/*
 * Binds a list of group-by choices to list rows, one row per GroupByItem, showing the item's name
 * and a check mark when it is checked. Rows are recycled through a ViewHolder kept in the row's
 * tag. Each row also carries its current item under key -24, so the fragment's click handler can
 * read the item back without using the position.
 */
package com.jalsalio.mvvm.appviewer.groupbydialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class GroupByAdapter extends BaseAdapter {

    private static class ViewHolder {
        public TextView nameView;
        public ImageView checkView;
    }

    private Context context;
    private List<GroupByItem> items;
    
    public GroupByAdapter(Context context, List<GroupByItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GroupByItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is only used for new rows. A recycled row swaps it for the holder
        // stored in its tag, so the child views are looked up once per row.
        ViewHolder viewHolder = new ViewHolder();
        
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_app_viewer_group_by_dialog_content, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        GroupByItem item = getItem(position);
        // The row carries its item so the click handler can read it back
        convertView.setTag(-24, item);
        
        viewHolder.nameView.setText(item.getName());
        
        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
        // or not a row is checked.
        if (item.isChecked() == true) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
}
