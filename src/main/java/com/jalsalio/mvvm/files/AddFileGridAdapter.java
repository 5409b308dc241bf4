/*
 * Grid adapter for files being attached, which shows each attachment's thumbnail with either a
 * progress loader or a delete button. getView reuses a recycled cell through the holder stored in
 * its tag, binds the item at that position, and makes this adapter the delete button's click
 * listener.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsalio.R;
import com.jalsalio.widget.ProgressLoader;

import java.util.List;

/**
 * Shows thumbnails of the files being added, with their upload progress
 * and an option to remove each.
 */
public class AddFileGridAdapter extends FileGridAdapter {

    /**
     * Caches the three child views of one grid_item_image_add cell, so a recycled cell skips the
     * findViewById lookups.
     */
    private static class AddItemViewHolder {
        public ImageView imageView;
        public ProgressLoader progressBar;
        public FrameLayout deleteButton;
    }

    public AddFileGridAdapter(Context context, List<FileAttachment> items, OnFileRemovedListener listener) {
        super(context, items, listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            AddItemViewHolder viewHolder = new AddItemViewHolder();
            rowView = View.inflate(context, R.layout.grid_item_image_add, null);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.file_image);
            viewHolder.progressBar = (ProgressLoader) rowView.findViewById(R.id.progressbar);
            viewHolder.deleteButton = (FrameLayout) rowView.findViewById(R.id.file_image_delete);
            rowView.setTag(viewHolder);
        }

        AddItemViewHolder viewHolder = (AddItemViewHolder) rowView.getTag();

        FileAttachment fileItem = getItem(position);

        fileItem.bindThumbnail(viewHolder.imageView);
        // A local item shows the loader and hides delete, and a remote item is the reverse. Both
        // visibilities are set on every bind because a recycled cell keeps the state of its last
        // item.
        viewHolder.progressBar.setVisibility(fileItem.isLocal() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.deleteButton.setVisibility(fileItem.isLocal() ? View.INVISIBLE : View.VISIBLE);
        // The tag tells the click listener, which is this adapter, which attachment the pressed
        // button belongs to.
        viewHolder.deleteButton.setTag(fileItem);
        viewHolder.deleteButton.setOnClickListener(this);

        return rowView;
    }

}
