/*
 * Base grid adapter over a list of FileAttachment supplied by the caller; subclasses build the
 * cell views. The list passed in is the one changed by add, clear and remove. The adapter is also
 * the click listener for remove controls: a click removes the tagged attachment, refreshes the
 * grid and then informs the OnFileRemovedListener.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class FileGridAdapter extends BaseAdapter implements View.OnClickListener {

    private List<FileAttachment> items;
    private OnFileRemovedListener listener;
    protected Context context;

    public FileGridAdapter(Context context, List<FileAttachment> items, OnFileRemovedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void addItem(FileAttachment item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileAttachment getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so ids shift after a removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(FileAttachment file) {
        items.remove(file);
        notifyDataSetChanged();
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public void onClick(View v) {
        // Subclasses must tag each clickable view with its FileAttachment and register this
        // adapter on it; a tag of any other type throws ClassCastException.
        FileAttachment file = (FileAttachment) v.getTag();
        items.remove(file);
        notifyDataSetChanged();
        // The listener is called after the local removal and must be non-null.
        listener.onFileRemoved(file);
    }

    interface OnFileRemovedListener {
        void onFileRemoved(FileAttachment file);
    }

}
