/*
 * Binds the sorted view entries to rows in layouts chosen by each entry's type. Types 0 and 2 use
 * the content row with a name, a count and a check mark. Type 1 uses a section row with only an
 * upper-cased name. Holders are kept in the row tag, and each row carries its entry under key -24
 * for the fragment's click handler.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class ViewsAdapter extends BaseAdapter {

    private static class ViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView checkView;
    }

    private Context context;
    private List<ViewItem2> items;
    
    public ViewsAdapter(Context context, List<ViewItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewItem2 getItem(int position) {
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
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * ListView needs every getItemViewType result to fall within 0 to 2, so entries may use only
     * these three types. ListView then recycles rows within one type, which keeps each holder
     * matched to its layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 1 headers are disabled, so ListView sends no clicks for them.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ViewHolder viewHolder = new ViewHolder();
        
        if (convertView == null) {
            if (viewType == 2 || viewType == 0) {
                convertView = View.inflate(context, R.layout.list_item_app_viewer_view_dialog_content, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.countView = (TextView) convertView.findViewById(R.id.item_count);
                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.check);
            } else {
                convertView = View.inflate(context, R.layout.list_item_app_viewer_view_dialog_section, null);
                // Section holders leave countView and checkView null, which is why only types 0
                // and 2 touch them below.
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        ViewItem2 item = getItem(position);
        // The row carries its item so the click handler can read it back
        convertView.setTag(-24, item);
        
        if (viewType == 2) {
            // Type 2 rows are cast to ViewItem to read the item count.
            final ViewItem view = (ViewItem)item;
            viewHolder.countView.setText("(" + view.getItemsCount() + ")");
            viewHolder.countView.setVisibility(View.VISIBLE);
        } else if (viewType == 0) {
            // GONE collapses the count on type 0 rows, while the check mark below uses INVISIBLE
            // to keep its space.
            viewHolder.countView.setVisibility(View.GONE);
        } else if (viewType == 1) {
            viewHolder.nameView.setText(item.getName().toUpperCase());
        }
        if (viewType == 2 || viewType == 0) {
            viewHolder.nameView.setText(item.getName());
            
            if (item.isChecked() == true) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            }
        }
        
        return convertView;
    }
}
