/*
 * Grid adapter with two cell types: a thumbnail for a FileAttachment, and a "more" cell showing a
 * FileItem's name. getView inflates the layout that matches the position's view type, stores a
 * holder in the tag, and on reuse binds through that holder.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

/**
 * Shows file images as thumbnails, plus an item with the count of the
 * remaining files.
 */
public class ImageGridAdapter extends FileItemAdapter {

    /**
     * Caches the thumbnail ImageView of a grid_item_image cell.
     */
    private static class ImageViewHolder {
        public ImageView imageView;
    }

    public ImageGridAdapter(Context context, List<FileItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled convertView is expected to match this type, since its tag is cast to the
        // holder class for this type.
        final int viewType = getItemViewType(position);

        if (rowView == null) {
            if (viewType != FileItem.VIEW_TYPE_MORE) {
                ImageViewHolder viewHolder = new ImageViewHolder();
                rowView = View.inflate(context, R.layout.grid_item_image, null);
                viewHolder.imageView = (ImageView) rowView.findViewById(R.id.file_image);
                rowView.setTag(viewHolder);

            } else {
                // The "more" layout uses the ViewHolder with a textView that this adapter
                // inherits.
                ViewHolder viewHolder = new ViewHolder();
                rowView = View.inflate(context, R.layout.grid_item_image_show_more, null);
                viewHolder.textView = (TextView) rowView.findViewById(R.id.more_amount);
                rowView.setTag(viewHolder);
            }
        }

        FileItem fileItem = getItem(position);

        if (viewType == FileItem.VIEW_TYPE_MORE) {
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            viewHolder.textView.setText(fileItem.getName());
        } else {
            // Every item whose type is not MORE must be a FileAttachment, or this cast throws.
            ImageViewHolder viewHolder = (ImageViewHolder) rowView.getTag();
            ((FileAttachment) fileItem).bindThumbnail(viewHolder.imageView);
        }

        return rowView;
    }

}
