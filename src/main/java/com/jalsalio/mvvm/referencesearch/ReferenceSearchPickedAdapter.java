package com.jalsalio.mvvm.referencesearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contacts.ContactListItem;
import com.jalsalio.R;

import java.util.List;

/**
 * Lists picked items with a remove button; removing tells the listener first, then drops the item
 * from the shared list.
 */
public class ReferenceSearchPickedAdapter extends BaseAdapter implements
        View.OnClickListener {

    private final Context context;
    private List<ContactListItem> items;
    private ReferenceSearchPickedView.OnItemRemovedListener listener;

    /**
     * View holder when there is no description field supported.
     */
    private static class ViewHolder {

        /**
         * Stores the displayed icon for each list item
         */
        public ImageView iconView;

        /**
         * Stores the displayed title for each list item
         */
        public TextView titleView;

        /**
         * Stores the displayed image for removing the item
         */
        public LinearLayout removeView;
    }

    /**
     * View holder when description is supported.
     */
    private static class DescribedViewHolder extends ViewHolder {
        /**
         * Stores the displayed description text for each list item of this type
         */
        public TextView descriptionView;
    }

    /**
     * Initializes the adapter with a context, list of items and a listener.
     * @param context needed to create views
     * @param items initial items
     * @param listener when each item is clicked.
     */
    public ReferenceSearchPickedAdapter(Context context,
            List<ContactListItem> items, ReferenceSearchPickedView.OnItemRemovedListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Creates a view for the given list item, used in getView(). Each row could
     * have its own custom layout that has to be created dynamically, based on
     * the item type.
     * 
     * @param type
     *            the type of list item that must be supported by this view
     * @return a new unpopulated view
     */
    private View createView(int type) {

        View view;
        ViewHolder holder;

        switch (type) {

            // Type code 4 and 1 rows use a DescribedViewHolder; bindView casts to it for these
            // codes, so both switches must agree.
            case 4:
                // Space item
                view = View
                          .inflate(context,
                                      R.layout.list_item_reference_search_space_picked,
                                        null);

                holder = new DescribedViewHolder();

                ViewHolder titleHolder = holder;

                titleHolder.iconView = (ImageView) view.findViewById(R.id.icon);
                titleHolder.titleView = (TextView) view.findViewById(R.id.title);

                ((DescribedViewHolder) titleHolder).descriptionView = (TextView) view
                        .findViewById(R.id.description);

                titleHolder.removeView = (LinearLayout) view.findViewById(R.id.remove);

                break;

            case 1:
                // Relationship item
                view = View
                        .inflate(context,
                                R.layout.list_item_reference_search_relationship_picked,
                                null);

                holder = new DescribedViewHolder();

                titleHolder = holder;

                titleHolder.iconView = (ImageView) view.findViewById(R.id.icon);
                titleHolder.titleView = (TextView) view.findViewById(R.id.title);

                ((DescribedViewHolder) titleHolder).descriptionView = (TextView) view
                        .findViewById(R.id.description);

                titleHolder.removeView = (LinearLayout) view.findViewById(R.id.remove);

                break;

            default:
                // Items without description
                view = View
                        .inflate(context,
                                R.layout.list_item_reference_search_picked,
                                null);
                holder = new ViewHolder();

                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.removeView = (LinearLayout) view.findViewById(R.id.remove);

                break;
        }

        // Tag the view with the holder and return
        view.setTag(holder);
        return view;
    }

    /**
     * Adds an item to this adapter.
     * 
     * @param item
     *            the item to add
     */
    public void addItem(ContactListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ContactListItem getItem(int position) {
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
        // Type codes must stay below getViewTypeCount, 5, for view recycling to work.
        return getItem(position).getTypeCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Create view if needed
        ContactListItem item = getItem(position);
        if (convertView == null) {
            // Recycled views always come from the same type code, so the holder type matches what
            // bindView expects.
            convertView = createView(item.getTypeCode());
        }

        // Bind data
        bindView(item, convertView);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Binds the list item to the view. The provided view might be other list
     * items of similar types, whose views will be directly reused from this
     * method.
     * 
     * @param item
     *            the list item whose content must be polled
     * @param view
     *            the view that needs to be populated
     */
    private void bindView(ContactListItem item, View view) {

        // Get the fetched data stored in the attached view holder
        ViewHolder holder = (ViewHolder) view.getTag();

        // Set item title
        holder.titleView.setText(item.getTitle());

        // Set extra data and image
        switch (item.getTypeCode()) {
            case 1:
            case 4:
                // Relationship and space items have a description
                DescribedViewHolder describedViewHolder = (DescribedViewHolder) holder;
                item.bindImage(describedViewHolder.iconView);
                describedViewHolder.descriptionView.setText(item.getDescription());
                break;
            default:
                item.bindImage(holder.iconView);
                break;
        }

        // Set the remove item functionality
        holder.removeView.setTag(item);
        // The item is stored on the remove view so one listener can serve every row.
        holder.removeView.setOnClickListener(this);
    }

    /**
     * When an item is clicked.
     * @param view of item.
     */
    @Override
    public void onClick(View view) {
        ContactListItem item = (ContactListItem) view.getTag();
        if (listener != null) {
            listener.onItemRemoved(item);
        }
        // Removes from the list passed to the constructor, so the caller's list changes too.
        items.remove(item);
        notifyDataSetChanged();
    }

}
