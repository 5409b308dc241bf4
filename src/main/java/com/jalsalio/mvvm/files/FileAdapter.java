/*
 * Binds a list of file items to two row layouts chosen by view type. Rows of type 1 use a footer
 * layout whose single text view shows the item's name. All other rows are treated as file
 * attachments and show a thumbnail and a name with a theme-dependent background. A recycled view
 * is only reused for the same view type, so the tag cast in each branch matches the layout that
 * was inflated for it.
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
 * Adapter for FileAttachment items. Items of view type 1 show a footer
 * presenting how many more files there are.
 */
public class FileAdapter extends FileItemAdapter {


    /**
     * Holds the two child views of a file row so that findViewById runs only once, when the row is
     * first inflated. All access goes through the static getters and setters.
     */
    private static class FileViewHolder {
        private ImageView icon;

        private TextView nameView;

        static ImageView getIcon(FileViewHolder fileViewHolder) {
            return fileViewHolder.icon;
        }

        static TextView getNameView(FileViewHolder fileViewHolder) {
            return fileViewHolder.nameView;
        }

        static void setIcon(FileViewHolder fileViewHolder, ImageView icon) {
            fileViewHolder.icon = icon;
        }

        static void setNameView(FileViewHolder fileViewHolder, TextView nameView) {
            fileViewHolder.nameView = nameView;
        }
    }


    public FileAdapter(Context ctx, List<FileItem> objects) {
        super(ctx, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read before anything is inflated because it decides both which layout to inflate and how
        // the tag is cast back later on.
        int type = getItemViewType(position);

        if (convertView == null) {
            if (type != 1) {
                convertView = View.inflate(context, R.layout.list_item_file, null);
                FileViewHolder viewHolder = new FileViewHolder();
                FileViewHolder.setIcon(viewHolder, (ImageView) convertView.findViewById(R.id.file_icon));
                FileViewHolder.setNameView(viewHolder, (TextView) convertView.findViewById(R.id.file_name));
                convertView.setTag(viewHolder);
            } else {
                // Show more
                ViewHolder footerViewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.list_item_file_show_more, null);
                footerViewHolder.textView = (TextView) convertView.findViewById(R.id.more_amount);
                convertView.setTag(footerViewHolder);
            }
        }

        FileItem item = getItem(position);

        if (type != 1) {
            FileViewHolder holder2 = (FileViewHolder) convertView.getTag();

            // This cast holds only if every item whose view type is not 1 is a FileAttachment.
            // FileAttachment always reports view type 0.
            FileAttachment fileAttachment = (FileAttachment) item;
            fileAttachment.bindThumbnail(FileViewHolder.getIcon(holder2));

            FileViewHolder.getNameView(holder2).setText(fileAttachment.getName());
            // The color comes from the attachment's own theme, so rows in one list can differ if
            // their attachments were built with different themes.
            FileViewHolder.getNameView(holder2).setBackgroundColor(fileAttachment.getBackgroundColor(context.getResources()));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The footer shows the item's name as its text, so that footer item's name must
            // already hold the text for the extra files.
            holder.textView.setText(item.getName());
        }

        return convertView;
    }


}
