/*
 * Backs an AutoCompleteTextView with contacts fetched from the server, optionally limited to one
 * space. Its ContactFilter runs on the Filter worker thread. An empty query loads the full ordered
 * list once and caches it in originalContacts, while a non-empty query runs a new search each
 * time. Both block on a ContactFilterMonitor until the LiveDataReceiver has parsed the JSON and
 * signalled. publishResults then replaces presentContacts and opens the drop-down. Contacts passed
 * to removeItem or removeItems go into removedContacts and are left out of both kinds of result.
 * All three collections can be saved to and restored from a Bundle.
 */
package com.jalsalio.activity.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.parsers.ParserUtils;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class ContactsPickerAdapterOld extends BaseAdapter implements Filterable {

    private final static String ORIGINAL_CONTACTS_KEY = "original_contacts_key";
    private final static String PRESENT_CONTACTS_KEY = "present_contacts_key";
    private final static String REMOVED_CONTACTS_KEY = "removed_contacts_key";

    private ContactFilter filter;
    /**
     * Handler bound to the Looper of the thread that builds the adapter. It is given to every
     * LiveDataReceiver the filter creates.
     */
    private Handler handler = new Handler();

    protected final API api;
    protected final AutoCompleteTextView autoText;

    private final PodioActivity activity;

    protected int spaceId;
    private String contactTypes;
    protected String order;
    private boolean mExcludeSelf;

    private ArrayList<ContactItem> originalContacts;
    protected ArrayList<ContactItem> presentContacts;
    private HashSet<ContactItem> removedContacts;

    protected ImageFetcher mImageFetcher = PodioApplication.getImageFetcher();

    public ContactsPickerAdapterOld(PodioActivity context, AutoCompleteTextView autoText) {
        this.activity = context;
        // With spaceId at -1, performFiltering uses the endpoints that take no space. These
        // defaults hold until initSpecifics replaces them.
        this.spaceId = -1;
        this.contactTypes = "user";
        this.order = "assign";
        this.autoText = autoText;

        this.presentContacts = new ArrayList<ContactItem>();
        this.originalContacts = new ArrayList<ContactItem>();
        this.api = PodioApplication.getAPI();

        this.removedContacts = new HashSet<ContactItem>();
    }

    /**
     * Initiate the adapter specifically for the given needs.
     * 
     * @param spaceId
     * @param contactTypes
     * @param order
     * @param excludeSelf
     */
    public void initSpecifics(int spaceId, String contactTypes, String order, boolean excludeSelf) {
        // originalContacts is fetched only while it is null or empty. Values set here after the
        // first empty-query fetch therefore do not change the cached full list.
        this.spaceId = spaceId;
        this.contactTypes = contactTypes;
        this.order = order;
        this.mExcludeSelf = excludeSelf;
    }

    /**
     * Used to restore the state saved across orientation and application
     * restart
     * 
     * @param saveInstanceState
     */
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle saveInstanceState) {
        // Each field is overwritten with the Bundle's value. The keys must match those written by
        // onSaveInstanceState.
        originalContacts = (ArrayList<ContactItem>) saveInstanceState
                .<ContactItem>getParcelableArrayList(ORIGINAL_CONTACTS_KEY);
        presentContacts = (ArrayList<ContactItem>) saveInstanceState
                .<ContactItem>getParcelableArrayList(PRESENT_CONTACTS_KEY);
        // The set was stored with putSerializable, so it comes back through getSerializable and a
        // cast to HashSet.
        removedContacts = (HashSet<ContactItem>) saveInstanceState
                .getSerializable(REMOVED_CONTACTS_KEY);
    }

    /**
     * Used to save the state across orientation and application restart
     * 
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(ORIGINAL_CONTACTS_KEY, originalContacts);
        outState.putParcelableArrayList(PRESENT_CONTACTS_KEY, presentContacts);
        outState.putSerializable(REMOVED_CONTACTS_KEY, removedContacts);
    }

    @Override
    public int getCount() {
        return presentContacts == null ? 0 : presentContacts.size();
    }

    public ContactItem getContactItem(int position) {
        return presentContacts.get(position);
    }

    @Override
    public ContactItem getItem(int position) {
        return presentContacts.get(position);
    }

    /**
     * Moves a contact from the visible list into removedContacts, matching it through
     * ContactItem's equals and hashCode. No notifyDataSetChanged happens here, so the shown rows
     * change only on the next refresh.
     */
    public void removeItem(ContactItem contactItem) {
        presentContacts.remove(contactItem);
        removedContacts.add(contactItem);
    }

    public void unremoveItem(ContactItem contactItem) {
        // Appends the contact to the end of the visible list, not at its earlier position, and
        // lets it appear again in later results.
        presentContacts.add(contactItem);
        removedContacts.remove(contactItem);
    }

    /**
     * The parameter has the same name as the field, so the field is reached through
     * this.removedContacts.
     */
    public void removeItems(List<ContactItem> removedContacts) {
        presentContacts.removeAll(removedContacts);
        this.removedContacts.addAll(removedContacts);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(activity, R.layout.list_item_reference_search, null);
        }
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);

        ContactItem contactItem = presentContacts.get(position);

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
        if (filter == null)
            filter = new ContactFilter();
        return filter;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ContactFilterMonitor monitorHelper = new ContactFilterMonitor();

            // A null or empty query means the full list. That list is fetched only when the cache
            // is null or empty, so an empty response leads to a new fetch on every empty query.
            if (prefix == null || prefix.length() == 0) {
                if (originalContacts == null || originalContacts.isEmpty()) {
                    // The new list is assigned before the request, so the receiver fills the same
                    // object that the cache field points to.
                    originalContacts = new ArrayList<ContactItem>();
                    LiveDataReceiver receiver = createLiveReceiver(monitorHelper, false,
                            originalContacts);
                    // A negative spaceId selects the ordered contact endpoint for the whole
                    // account. Otherwise the space endpoint is used, which also takes
                    // contactTypes.
                    if (spaceId < 0) {

                        activity.startAPIService(api.getContactsOrdered(order, mExcludeSelf,
                                receiver));
                    } else {
                        activity.startAPIService(api.getSpaceContactsOrdered(spaceId, contactTypes,
                                order, mExcludeSelf, receiver));
                    }
                    // performFiltering runs on the Filter's worker thread, and blocking here is
                    // what lets it return filled results. The wait ends when onChildPostExecute or
                    // onFailure calls setHasAPICallFinished.
                    monitorHelper.waitUntilAPICallHasfinished();
                }

                // Works on a copy so that taking out removed contacts does not shrink the cache.
                // With cache [A, B, C] and removed {B}, the result is [A, C] and the cache keeps
                // all three.
                ArrayList<ContactItem> returnContacts = new ArrayList<ContactItem>(originalContacts);

                returnContacts.removeAll(removedContacts);
                results.values = returnContacts;
                results.count = returnContacts.size();
            } else {

                ArrayList<ContactItem> newItems = new ArrayList<ContactItem>();
                // With hasPrefix true, the receiver skips removed contacts while parsing, because
                // search results are not filtered again here.
                LiveDataReceiver receiver = createLiveReceiver(monitorHelper, true, newItems);

                if (spaceId < 0) {
                    activity.startAPIService(api.getContacts(0, prefix.toString(), mExcludeSelf,
                            receiver));
                } else {
                    activity.startAPIService(api.getSpaceContacts(spaceId, 0, contactTypes,
                            mExcludeSelf, prefix.toString(), receiver));
                }
                monitorHelper.waitUntilAPICallHasfinished();

                results.values = newItems;
                results.count = newItems.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected synchronized void publishResults(CharSequence prefix, FilterResults results) {
            // When values is null, the old list stays in place. The drop-down opens only if the
            // list it then holds has entries.
            if (results.values != null) {
                presentContacts = (ArrayList<ContactItem>) results.values;
                notifyDataSetChanged();
            }

            // showDropDown throws BadTokenException when the window can no longer host a popup.
            // That case is swallowed and no list is shown.
            try {
                if (!presentContacts.isEmpty()) {
                    autoText.showDropDown();
                }
            } catch (WindowManager.BadTokenException e) {
                // We cannot show drop down.
            }
        }

        /**
         * The receiver parses each element of the response into a ContactItem and appends it to
         * items, then releases the waiting filter thread. A failure also releases it and returns
         * false, leaving items as it was.
         */
        private LiveDataReceiver createLiveReceiver(final ContactFilterMonitor monitorHelper,
                final boolean hasPrefix, final ArrayList<ContactItem> items) {
            LiveDataReceiver receiver = new LiveDataReceiver(handler, activity) {

                @Override
                public void onServerResponse(int resultCode, String content) {
                }

                @Override
                public void onChildPostExecute(JsonNode node) {
                    Iterator<JsonNode> nodes = node.getElements();
                    while (nodes.hasNext()) {
                        JsonNode nodeItem = nodes.next();
                        ContactItem contactItem = getContact(nodeItem);
                        if (!hasPrefix) {
                            items.add(contactItem);
                        } else {
                            if (!removedContacts.contains(contactItem)) {
                                items.add(contactItem);
                            }
                        }

                    }
                    // The signal comes only after the loop, so items is complete before
                    // performFiltering reads it.
                    monitorHelper.setHasAPICallFinished();
                }

                @Override
                public boolean onFailure(boolean errorPropagate, JsonNode response) {
                    monitorHelper.setHasAPICallFinished();
                    return false;
                }
            };

            return receiver;
        }

        /**
         * A one-shot latch made fresh for each performFiltering call. Its flag starts false and is
         * never reset.
         */
        private class ContactFilterMonitor {
            private volatile boolean hasAPICallFinished = false;

            public synchronized void waitUntilAPICallHasfinished() {

                try {
                    // The loop re-checks the flag after every wakeup. An interrupt ends the wait
                    // early, and the filter goes on with whatever items holds at that moment.
                    while (!hasAPICallFinished) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // Wakeup
                }
            }

            public synchronized void setHasAPICallFinished() {
                this.hasAPICallFinished = true;
                notifyAll();
            }

        }
    }

    /**
     * Maps one JSON element to a ContactItem. profile_id is always parsed as an int, user_id is
     * parsed only when it is non-empty, and avatar is copied as text.
     */
    private ContactItem getContact(JsonNode node) {
        ContactItem contactItem = new ContactItem();
        contactItem.name = ParserUtils.getValue(node, "name");
        // Integer.parseInt throws NumberFormatException if profile_id is not numeric.
        contactItem.profileId = Integer.parseInt(ParserUtils.getValue(node,
                "profile_id"));
        String userId = ParserUtils.getValue(node, "user_id");
        if (!AppUtils.isEmptyText(userId)) {
            contactItem.userId = Integer.parseInt(ParserUtils.getValue(node,
                    "user_id"));
        }

        String avatarId = ParserUtils.getValue(node, "avatar");
        contactItem.avatarId = avatarId;

        return contactItem;
    }

}
