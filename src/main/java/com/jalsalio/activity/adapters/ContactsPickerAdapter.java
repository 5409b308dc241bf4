/*
 * Shows the contacts produced by a ContactsFilter as rows with an avatar and a name. The
 * constructor registers the adapter as a results listener on the filter, and getFilter hands out
 * that same filter. When a widget runs the filter, onFilterResults swaps in the new result list
 * and refreshes the rows. The adapter keeps no contact data beyond the latest result list.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.ContactsFilter;
import com.jalsalio.activity.adapters.filters.PodioFilter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;

public class ContactsPickerAdapter extends BaseAdapter implements Filterable,
        PodioFilter.FilterResultsListener {

    private final Context mContext;

    private ContactsFilter mFilter;

    /**
     * Image loader taken from the application object, used to put avatar images into the row
     * icons.
     */
    protected ImageFetcher mImageFetcher = PodioApplication.getImageFetcher();

    protected ArrayList<ContactItem> mPresentContacts;

    public ContactsPickerAdapter(Context context, ContactsFilter filter) {
        this.mContext = context;
        this.mFilter = filter;
        filter.addFilterResultsListener(this);
        this.mPresentContacts = new ArrayList<ContactItem>();
    }

    @Override
    public int getCount() {
        // The null check covers a filter result whose values were null, because onFilterResults
        // assigns results.values without checking it.
        return mPresentContacts == null ? 0 : mPresentContacts.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return mPresentContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A view is inflated only when no recycled one is passed in. The icon and name are looked
        // up on every call, because no holder is cached.
        if (v == null) {
            v = View.inflate(mContext, R.layout.list_item_reference_search, null);
        }
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);

        ContactItem contactItem = mPresentContacts.get(position);

        // A contact with no avatar id gets the bundled default picture. Otherwise a signed image
        // URL is built from the avatar id and loaded into the icon.
        if (AppUtils.isEmptyText(contactItem.avatarId)) {
            icon.setImageResource(R.drawable.default_profile);
        } else {
            String url = API.Links.getSignedImageUrl(contactItem.avatarId, 1);
            mImageFetcher.loadImage(url, icon);
        }
        name.setText(contactItem.name);

        return v;
    }

    @Override
    public Filter getFilter() {
        return this.mFilter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFilterResults(PodioFilter.PodioFilterResults results) {
        // Replaces the whole list with the filter's output. The cast assumes that the filter puts
        // an ArrayList of ContactItem into values.
        this.mPresentContacts = (ArrayList<ContactItem>) results.values;
        notifyDataSetChanged();
    }

}
