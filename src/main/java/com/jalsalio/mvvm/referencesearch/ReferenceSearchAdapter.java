/*
 * Backs the reference-search drop-down list. Rows come only from the ReferenceSearchFilter, which
 * calls publishResults with a list that replaces the current one. Each ContactListItem's integer
 * item type picks both the row layout in createView and the binding in bindView. A view holder is
 * stored in each row's tag, so recycled rows skip findViewById. Types 1 to 7 have their own
 * layouts (relationship, email contact, typed email, space, create button, section header, org
 * tag), and every other type uses a default icon row.
 */
package com.jalsalio.mvvm.referencesearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.ContactListItem;
import app.contacts.EmailContact;
import app.contacts.SpaceItem;
import com.jalsalio.R;
import com.jalsalio.activity.adapters.filters.BaseFilter;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSearchAdapter extends BaseAdapter implements Filterable, BaseFilter.FilterListener {
    /**
     * The holders mirror the layouts. BaseViewHolder has the title every row shows, IconViewHolder
     * adds the icon, and the email and relationship holders extend it with their extra views.
     * bindView casts to the subtype for the item type, so a holder built for one type must only be
     * bound to that type.
     */
    private static class EmailViewHolder extends IconViewHolder {
        public ImageView emailIcon;
    }

    private static class IconViewHolder extends BaseViewHolder {
        public ImageView iconView;
    }

    private static class RelationshipViewHolder extends IconViewHolder {
        public TextView descriptionView;
    }

    private static class SpaceViewHolder extends BaseViewHolder {
        public TextView descriptionView;
        public TextView membersCountView;
    }

    private static class BaseViewHolder {
        public TextView titleView;
    }

    private final Context context;
    /**
     * Replaced as a whole by publishResults; clearItems empties whichever list is current, in
     * place.
     */
    private List<ContactListItem> items;
    private ReferenceSearchFilter filter;

    public ReferenceSearchAdapter(Context context, ReferenceSearchFilter filter) {
        this.context = context;
        this.filter = filter;
        // The adapter registers itself, so filter results come back through publishResults.
        this.filter.setFilterListener(this);
        this.items = new ArrayList<ContactListItem>();
    }

    /**
     * Assumes the view was built by createView for the same item type. ListView only passes back
     * recycled views of the same view type, which keeps the casts below valid.
     */
    private void bindView(ContactListItem item, View view) {
        BaseViewHolder holder = (BaseViewHolder)view.getTag();

        // Every type sets the title, including headers and buttons.
        holder.titleView.setText(item.getTitle());

        int type = item.getItemType();

        switch (type) {
            case 1: // relationship
                RelationshipViewHolder relationshipViewHolder = (RelationshipViewHolder)holder;
                item.bindIcon(relationshipViewHolder.iconView);

                relationshipViewHolder.descriptionView.setText(item.getDescription());
                break;
            case 2: { // email contact
                EmailContact contactItem = (EmailContact)item;
                EmailViewHolder emailViewHolder = (EmailViewHolder)holder;
                contactItem.bindIcon(emailViewHolder.iconView);
                // The email contact decides whether the email icon shows, unlike type 3, which
                // always shows it.
                contactItem.updateVisibility(emailViewHolder.emailIcon);
                break;
            }
            case 3: { // typed email address
                item.bindIcon(((EmailViewHolder)holder).iconView);

                ((EmailViewHolder)holder).emailIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 4: // space
                SpaceViewHolder spaceViewHolder = (SpaceViewHolder)holder;
                spaceViewHolder.descriptionView.setText(item.getDescription());
                spaceViewHolder.membersCountView.setText(((SpaceItem)item).getMemberCountText());
                break;
            // These rows need only the title set above.
            case 5: // create button
            case 6: // section header
            case 7: // org tag
                break;
            // Unknown types bind an icon, matching the IconViewHolder that createView builds by
            // default.
            default:
                item.bindIcon(((IconViewHolder)holder).iconView);

                break;
        }
    }

    /**
     * Inflates the layout for the type and builds a holder whose child views are looked up only
     * once, here.
     */
    private View createView(int type) {
        View view;
        BaseViewHolder holder;

        switch (type) {
            case 1:
                view = View.inflate(context, R.layout.list_item_reference_search_relationship, null);

                RelationshipViewHolder relationshipViewHolder = new RelationshipViewHolder();
                relationshipViewHolder.iconView = (ImageView)view.findViewById(R.id.icon);
                relationshipViewHolder.titleView = (TextView)view.findViewById(R.id.title);
                relationshipViewHolder.descriptionView = (TextView)view.findViewById(R.id.description);

                holder = relationshipViewHolder;

                break;

            // Both email variants share one layout and one holder; bindView decides how the email
            // icon shows.
            case 2:
            case 3:
                view = View.inflate(context, R.layout.list_item_reference_search_email, null);

                EmailViewHolder emailViewHolder = new EmailViewHolder();
                emailViewHolder.iconView = (ImageView)view.findViewById(R.id.icon);
                emailViewHolder.titleView = (TextView)view.findViewById(R.id.title);
                emailViewHolder.emailIcon = (ImageView)view.findViewById(R.id.email_icon);

                holder = emailViewHolder;

                break;

            case 4:
                view = View.inflate(context, R.layout.list_item_reference_search_space, null);

                SpaceViewHolder spaceViewHolder = new SpaceViewHolder();
                spaceViewHolder.titleView = (TextView)view.findViewById(R.id.title);
                spaceViewHolder.descriptionView = (TextView)view.findViewById(R.id.description);
                spaceViewHolder.membersCountView = (TextView)view.findViewById(R.id.members_count);

                holder = spaceViewHolder;

                break;

            // The section header, create button and org tag rows hold only a title.
            case 6:
                view = View.inflate(context, R.layout.list_item_reference_search_section, null);

                holder = new BaseViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.title);

                break;
            case 5:
                view = View.inflate(context, R.layout.list_item_reference_search_button, null);

                holder = new BaseViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.title);

                break;

            case 7:
                view = View.inflate(context, R.layout.list_item_reference_search_org_tag, null);

                holder = new BaseViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.title);

                break;

            default:
                view = View.inflate(context, R.layout.list_item_reference_search_default, null);

                IconViewHolder viewHolder = new IconViewHolder();
                viewHolder.iconView = (ImageView)view.findViewById(R.id.icon);
                viewHolder.titleView = (TextView)view.findViewById(R.id.title);

                holder = viewHolder;
                break;
        }

        // bindView finds the holder of a recycled view through this tag.
        view.setTag(holder);

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because isEnabled turns some rows off.
        return false;
    }

    @Override
    public void publishResults(BaseFilter.FilterResult results) {
        // The adapter keeps the list object it is handed, through an unchecked cast.
        this.items = (List<ContactListItem>)results.values;

        notifyDataSetChanged();
    }

    @Override
    public ContactListItem getItem(int position) {
        return items.get(position);
    }

    public void clearItems() {
        // Empties the list object that the last publishResults stored, in place.
        items.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an item across filter results.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is returned as is; ListView uses it to choose which recycled rows to
        // pass back as convertView.
        ContactListItem item = getItem(position);

        return item.getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItem item = getItem(position);

        // A recycled view is reused as it is; its view type matches, so its holder fits.
        View view = convertView == null ? createView(item.getItemType()) : convertView;

        bindView(item, view);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Eight slots cover item types 0 through 7.
        return 8;
    }

    @Override
    public boolean isEnabled(int position) {
        ContactListItem item = getItem(position);

        int type = item.getItemType();

        // section headers are not selectable, email contacts only when valid
        if (type == 6) {
            return false;
        } else if (type == 2) {
            EmailContact emailContactItem = (EmailContact)item;
            // Example: an email contact whose address fails isValidEmail is shown but cannot be
            // clicked. Every other type, the create button included, is enabled.
            return emailContactItem.isValidEmail();
        }

        return true;
    }
}
