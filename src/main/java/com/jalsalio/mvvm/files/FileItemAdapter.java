/*
 * Base list adapter over FileItem rows; subclasses create the views. Each row's view type comes
 * from the item itself. setItems swaps in a whole new list and refreshes.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class FileItemAdapter extends BaseAdapter {

    private List<FileItem> items;
    protected Context context;

    public FileItemAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The value must be 0 or 1, because getViewTypeCount reports 2 and BaseAdapter requires types
     * below that count; FileNameItem returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Holds the row's text view so a recycled row need not look it up again.
     */
    protected static class ViewHolder {
        public TextView textView;
    }

}
