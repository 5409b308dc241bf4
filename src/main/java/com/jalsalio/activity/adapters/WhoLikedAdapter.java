/*
 * Lists user profiles from an in-memory list as rows with an avatar and a name. getView inflates a
 * row only when no recycled view is given and keeps the avatar and name views in a holder set as
 * the row tag. It then fills them from the profile at that position, handing the image loader a
 * URL built from the profile's image.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.utils.ImageLoader;

import java.util.List;

public class WhoLikedAdapter extends BaseAdapter
{

    private List<UserProfile> items;
    private final Context context;
    /**
     * The loader is taken from an application-wide singleton when the adapter is built.
     */
    private ImageLoader imageLoader = PodioApplication.getDataStore();

    public WhoLikedAdapter(Context context, List<UserProfile> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public UserProfile getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ItemViewHolder holder;

        // Inflate the layout used by the adapter
        final View view;
        // Recycled views already carry their holder, so inflation and view lookups happen only for
        // new rows.
        if (convertView == null)
        {
            holder = new ItemViewHolder();
            view = View.inflate(context, R.layout.list_item_shared_width, null);
            holder.avatarView = view.findViewById(R.id.avatar);
            holder.nameView = view.findViewById(R.id.name);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }

        final UserProfile user = getItem(position);

        // A profile with no image passes a null URL to the loader; otherwise "/medium" is appended
        // to the thumbnail link to request the medium size.
        String imageUrl = null;

        final DownloadableFileInfo image = user.getImage();
        if (image != null)
        {
            imageUrl = image.getThumbnailLink() + "/medium";
        }

        imageLoader.loadImage(imageUrl, holder.avatarView);
        holder.nameView.setText(user.getName());

        return view;
    }

    private static class ItemViewHolder
    {
        public ImageView avatarView;
        public TextView nameView;
    }

}
