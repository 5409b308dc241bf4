/*
 * Feeds a list view with related-items rows, using one layout per row type and a view holder kept
 * in each row view's tag. getView inflates a row only when no recycled view is passed, then binds
 * the title, icon and click listener from the row data every time. A row click calls the row's own
 * listener with the host and result listener given at construction. updateRows swaps the whole
 * list and notifies the list view.
 */
package com.jalsalio.mvvm.item.field.related_items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ActivityHost;
import app.relateditems.RelatedItemsRow;
import app.relateditems.RelatedItemsRow.RowType;

import java.util.ArrayList;
import java.util.Collection;

public class RelatedItemsAdapter extends BaseAdapter {
    /**
     * There is one view type per RowType constant; getItemViewType must return codes from 0 up to
     * this count minus one, as Android requires for view recycling.
     */
    private static final int viewTypeCount = RowType.values().length;

    private ArrayList<RelatedItemsRow> rows;
    private final RelatedItemsField field;
    private ActivityHost host;
    private ActivityHost.ActivityResultListener resultListener;

    /**
     * Rows that react to taps implement this; the host and listener let a row start an activity
     * whose result is reported back.
     */
    public static interface RowClickListener {
        void onRowClick(ActivityHost host, ActivityHost.ActivityResultListener resultListener);
    }

    private final LayoutInflater inflater;

    public RelatedItemsAdapter(Context context, ActivityHost host, ActivityHost.ActivityResultListener resultListener,
                               RelatedItemsField field, Collection<RelatedItemsRow> rows) {
        this.field = field;
        // The collection is copied, so later changes to the caller's collection do not reach the
        // adapter until updateRows is called.
        this.rows = new ArrayList<RelatedItemsRow>(rows);
        this.host = host;
        this.resultListener = resultListener;
        inflater = LayoutInflater.from(context);
    }

    private void bindClickListener(final RowClickListener listener, View row){
        if(listener != null){
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRowClick(host,resultListener);
                }
            });
        } else {
            // Recycled views may still carry an earlier row's listener, so rows without one must
            // clear it explicitly.
            row.setOnClickListener(null);
        }
    }

    private void bindIcon(Integer imageResource, RelatedItemsAdapter.RowViewHolder holder){
        // findViewById leaves icon null for row layouts without an image view, and those rows skip
        // icon binding.
        if(holder.icon == null)
            return;
        if(imageResource != null){
            Drawable img = PodioApplication.getAppContext().getResources().getDrawable(imageResource);
            holder.icon.setImageDrawable(img);
        } else {
            // Clearing the drawable keeps a recycled view from showing an earlier row's icon.
            holder.icon.setImageDrawable(null);
        }
    }

    private void bindRow(RelatedItemsRow data, View row){
        // The tag is the holder set in createRowView, so this needs a view produced by that
        // method.
        RelatedItemsAdapter.RowViewHolder holder = (RelatedItemsAdapter.RowViewHolder) row.getTag();
        holder.title.setText(data.getTitle());
        bindIcon(data.getIconRes(), holder);
        bindClickListener(data.getListener(),row);
    }

    private View createRowView(RelatedItemsRow row, int position){

        int rowLayoutId = row.getLayoutId();
        View rowView  = inflater.inflate(rowLayoutId, null);
        RelatedItemsAdapter.RowViewHolder holder = new RelatedItemsAdapter.RowViewHolder();

        findRowViews(holder, rowView);
        rowView.setTag(holder);

        return rowView;
    }

    private void findRowViews(RelatedItemsAdapter.RowViewHolder holder, View row){
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.icon = (ImageView) row.findViewById(R.id.image);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so after updateRows the same id can refer to a different
        // row.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getRowType().getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        if(convertView == null){
            rowView = createRowView(rows.get(position), position);
        } else {
            // A recycled view already has this row's layout, because the list view only passes
            // views of the matching getItemViewType.
            rowView = convertView;
        }

        bindRow(rows.get(position), rowView);

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public void updateRows(Collection<RelatedItemsRow> newRows){
        this.rows = new ArrayList<RelatedItemsRow>(newRows);
        notifyDataSetChanged();
    }

    private static class RowViewHolder {
        TextView title;
        ImageView icon;
    }
}
