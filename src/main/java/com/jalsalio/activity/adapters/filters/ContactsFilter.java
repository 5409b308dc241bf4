/*
 * Supplies contact suggestions for a filterable list by fetching them through the contacts service
 * and blocking the filtering thread until the reply arrives. An empty constraint loads the full
 * list once into mTouchOpenContacts and reuses it afterwards, while a non-empty constraint runs a
 * fresh search every time. Contacts passed to removeItem or removeItems are kept in
 * mRemovedContacts and left out of both kinds of result. Both collections are saved to a Bundle by
 * onSaveInstanceState and restored by onCreate. initSpecifics should be called before filtering so
 * that requests use the intended space, order and contact types.
 */
package com.jalsalio.activity.adapters.filters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.jalsalio.activity.parsers.ParserUtils;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.WaitingMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class ContactsFilter extends PodioFilter {
	/**
	 * Bundle key under which the cached unprefixed contact list is saved and restored.
	 */
	private static final String ORIGINAL_CONTACTS_KEY = "original_contacts_key";

	private Context mContext;
	private Handler mHandler;
	private WaitingMonitor mWaitingMonitor;

	private int mSpaceId;
	private String mOrder;
	private boolean mExcludeSelf;
	private String mContactTypes;

	/**
	 * Cache of the full unprefixed result. It is refilled only when null or empty, so an empty
	 * server reply causes a new request on the next empty constraint.
	 */
	private ArrayList<ContactItem> mTouchOpenContacts;
	private static final String REMOVED_CONTACTS_KEY = "removed_contacts_key";

	/**
	 * Contacts excluded from results. Because this is a HashSet, exclusion depends on
	 * ContactItem's equals and hashCode.
	 */
	private HashSet<ContactItem> mRemovedContacts;

	public ContactsFilter(Context context) {
		this.mContext = context;
		mHandler = new Handler();
		mWaitingMonitor = new WaitingMonitor();

		// With -1 and no space set, the unprefixed path asks for all contacts instead of one
		// space's, until initSpecifics sets a space.
		mSpaceId = -1;
		mOrder = "assign";
		mExcludeSelf = false;
		mContactTypes = "user";

		mTouchOpenContacts = new ArrayList<ContactItem>();
		mRemovedContacts = new HashSet<ContactItem>();
	}

	public void initSpecifics(int spaceId, String order, boolean excludeSelf, String contactTypes) {
		mSpaceId = spaceId;
		mOrder = order;
		mExcludeSelf = excludeSelf;
		mContactTypes = contactTypes;
	}

	/**
	 * Restores what onSaveInstanceState wrote. The Bundle must be non-null, and the cast relies on
	 * a HashSet having been put under REMOVED_CONTACTS_KEY.
	 */
	public void onCreate(Bundle saveInstanceState) {
		mTouchOpenContacts = saveInstanceState.getParcelableArrayList(ORIGINAL_CONTACTS_KEY);
		mRemovedContacts = (HashSet<ContactItem>) saveInstanceState.getSerializable(REMOVED_CONTACTS_KEY);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(ORIGINAL_CONTACTS_KEY, mTouchOpenContacts);
		outState.putSerializable(REMOVED_CONTACTS_KEY, mRemovedContacts);
	}

	public void removeItem(ContactItem contactItem) {
		mRemovedContacts.add(contactItem);
	}

	public void unremoveItem(ContactItem contactItem) {
		mRemovedContacts.remove(contactItem);
	}

	/**
	 * Adding a contact that is already removed has no extra effect, because the set keeps one
	 * copy.
	 */
	public void removeItems(List<ContactItem> removedContacts) {
		mRemovedContacts.addAll(removedContacts);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		PodioFilterResults results = new PodioFilterResults();
		ArrayList<ContactItem> returnContacts;

		if (constraint == null || constraint.length() == 0) {
			// No prefix, get space user - or all if space is not set
			if (mTouchOpenContacts == null || mTouchOpenContacts.isEmpty()) {
				mTouchOpenContacts = new ArrayList<ContactItem>();
				LiveDataReceiver receiver = createLiveReceiver(false, mTouchOpenContacts);

				if (mSpaceId <= 0) {
					mContext.startService(API.Contacts.getContactsOrdered(mOrder, mExcludeSelf, receiver));
				} else {
					mContext.startService(API.Contacts.getSpaceContactsOrdered(mSpaceId, mContactTypes, mOrder, mExcludeSelf, receiver));
				}

				// Wait for notify from the receiver
				mWaitingMonitor.waitForNotify();
			}

			// Copying before removeAll keeps the cache whole, so a contact restored with
			// unremoveItem reappears without a new request.
			returnContacts = new ArrayList<ContactItem>(mTouchOpenContacts);
			returnContacts.removeAll(mRemovedContacts);
		} else {
			// Search user space - or all if space is not set
			returnContacts = new ArrayList<ContactItem>();
			// The prefixed receiver drops removed contacts itself, so returnContacts needs no
			// removeAll afterwards.
			LiveDataReceiver receiver = createLiveReceiver(true, returnContacts);

			if (mSpaceId < 0) {
				mContext.startService(API.Contacts.getContacts(0, constraint.toString(), mExcludeSelf, receiver));
			} else {
				mContext.startService(API.Contacts.getSpaceContacts(mSpaceId, 0, mContactTypes, mExcludeSelf, constraint.toString(), receiver));
			}

			// Wait for notify from the receiver
			mWaitingMonitor.waitForNotify();
		}

		results.values = returnContacts;
		results.count = returnContacts.size();

		return results;
	}

	private LiveDataReceiver createLiveReceiver(final boolean hasPrefix, final ArrayList<ContactItem> items) {
		return new LiveDataReceiver(mHandler, mContext) {
			@Override
			public void onServerResponse(int resultCode, String content) {
				// Do nothing as we react on the content returned in task creation
			}

			@Override
			public void onChildPostExecute(JsonNode node) {
				for (Iterator<JsonNode> nodes = node.getElements(); nodes.hasNext();) {

					JsonNode nodeItem = nodes.next();
					ContactItem contactItem = getContact(nodeItem);

					// Unprefixed results keep every contact, because exclusion happens later on a
					// copy of the cache.
					if (!hasPrefix) {
						items.add(contactItem);
					} else if (!mRemovedContacts.contains(contactItem)) {
						items.add(contactItem);
					}
				}

				// Releases the thread blocked in performFiltering. onFailure does the same, so a
				// failed request does not leave that thread waiting.
				mWaitingMonitor.setWaitDone();
			}

			@Override
			public boolean onFailure(boolean errorPropagate, JsonNode response) {
				mWaitingMonitor.setWaitDone();
				return false;
			}
		};
	}

	private ContactItem getContact(JsonNode node) {
		ContactItem contactItem = new ContactItem();
		contactItem.name = ParserUtils.getValue(node, "name");
		// Integer.parseInt throws NumberFormatException when profile_id is absent or not a whole
		// number, so this field is treated as required.
		contactItem.profileId = Integer.parseInt(ParserUtils.getValue(node, "profile_id"));

		String userId = ParserUtils.getValue(node, "user_id");
		// user_id is optional: it is parsed only when present, and otherwise the field keeps its
		// default.
		if (!AppUtils.isEmptyText(userId)) {
			contactItem.userId = Integer.parseInt(ParserUtils.getValue(node, "user_id"));
		}

		String avatarId = ParserUtils.getValue(node, "avatar");
		contactItem.avatarId = avatarId;

		return contactItem;
	}

}
