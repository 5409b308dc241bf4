/*
 * Holds the list of contacts the user has already picked and shows each one as a row with its name
 * and a remove control. Callers add contacts through addContact or addContacts, and both refresh
 * the list. Tapping remove on a row takes that contact out of the list, hands it to the
 * PickedContactRemovedCallback and refreshes again. onSaveInstanceState and onCreate carry the
 * list across a Bundle under one key.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactPickedAdapter extends BaseAdapter {

    private final static String PICKED_CONTACTS_KEY = "allready_picked_contacts_key";

    private static final class ViewHolder {
        private TextView contactName;
        private LinearLayout remove;
    }

    public interface PickedContactRemovedCallback {
        void onContactRemoved(ContactItem contact);
    }

    /**
     * This is the only list behind getCount, getItem and getView. getPickedContacts returns this
     * same instance, not a copy.
     */
    private ArrayList<ContactItem> mPickedContacts;

    private final Context mContext;
    private final PickedContactRemovedCallback mPickedContactRemovedCallback;

    public ContactPickedAdapter(Context context,
            PickedContactRemovedCallback pickedContactRemovedCallback) {
        this.mContext = context;
        this.mPickedContactRemovedCallback = pickedContactRemovedCallback;
        this.mPickedContacts = new ArrayList<ContactItem>();
    }

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle saveInstanceState) {
        // Replaces the empty list made in the constructor with the one that onSaveInstanceState
        // stored under the same key.
        this.mPickedContacts = (ArrayList<ContactItem>) saveInstanceState
                .<ContactItem>getParcelableArrayList(PICKED_CONTACTS_KEY);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(PICKED_CONTACTS_KEY, this.mPickedContacts);
    }

    public void addContact(ContactItem contact) {
        this.mPickedContacts.add(contact);
        this.notifyDataSetChanged();
    }

    public void addContacts(List<ContactItem> contacts) {
        this.mPickedContacts.addAll(contacts);
        this.notifyDataSetChanged();
    }

    public ArrayList<ContactItem> getPickedContacts() {
        return this.mPickedContacts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.list_item_contact_picked, null);
            holder = new ViewHolder();
            holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
            holder.remove = (LinearLayout) convertView.findViewById(R.id.remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactItem contact = this.mPickedContacts.get(position);
        holder.contactName.setText(contact.name);
        // The row's position is stored on the remove view, so the click listener reads the
        // position from the most recent bind, even after the row view is recycled for another
        // item.
        holder.remove.setTag(position);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                ContactPickedAdapter.this.mPickedContactRemovedCallback
                        .onContactRemoved(ContactPickedAdapter.this.mPickedContacts.remove(pos));
                ContactPickedAdapter.this.notifyDataSetChanged();
            }
        });
        // INVISIBLE, unlike GONE, keeps the control's space in the row layout for contacts that
        // cannot be removed.
        int visibility = contact.removableFromList ? View.VISIBLE : View.INVISIBLE;
        holder.remove.setVisibility(visibility);
        return convertView;
    }

    @Override
    public int getCount() {
        return this.mPickedContacts.size();
    }

    @Override
    public ContactItem getItem(int pos) {
        return this.mPickedContacts.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
