/*
 * Builds the grid cells for files being added, recycling inflated views through a holder stored in
 * each view's tag. Each cell shows the attachment's thumbnail and name, and a switcher picks a
 * child by whether the file is still local. The delete button is tagged with its attachment and
 * has this adapter as its click listener, so a click can tell which attachment it belongs to.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;

import java.util.List;

/**
 * Grid adapter that adapts to FileAttachment items
 */
public class AddFileAdapter extends FileGridAdapter {

    private static class AddFileViewHolder {
        public ImageView icon;

        public ViewSwitcher progressSwitcher;

        public ImageView deleteButton;

        public TextView nameView;
    }

    public AddFileAdapter(Context ctx, List<FileAttachment> objects, OnFileRemovedListener onFileRemovedListener) {
        super(ctx, objects, onFileRemovedListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddFileViewHolder holder;

        if (convertView == null) {
            holder = new AddFileViewHolder();
            convertView = View.inflate(context, R.layout.list_item_file_add, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.progressSwitcher = (ViewSwitcher) convertView.findViewById(R.id.progress_switcher);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.file_delete);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);

            convertView.setTag(holder);
        }

        // Read back from the tag on both paths, so a fresh view and a recycled one are bound the
        // same way.
        holder = (AddFileViewHolder) convertView.getTag();

        FileAttachment item = getItem(position);
        item.bindThumbnail(holder.icon);
        // Child 0 while the attachment has no remote file, which holds until its upload succeeds;
        // child 1 once it has one.
        holder.progressSwitcher.setDisplayedChild(item.isLocal() ? 0 : 1);
        holder.nameView.setText(item.getName());

        // Re-tagged on every bind, because a recycled view's button still carries the attachment
        // it showed before.
        holder.deleteButton.setTag(item);
        holder.deleteButton.setOnClickListener(this);
        return convertView;
    }
}
