/*
 * Shows the contacts picked so far in a list above an autocomplete field that offers contacts
 * still pickable through a ContactsFilter. Choosing a suggestion moves the contact from the filter
 * into the picked adapter, and removing one through the picked adapter's callback hands it back to
 * the filter; both paths notify the listener. onCreateView, then initView, must run before any
 * pick or focus change, because mOrder is only set in initView and is dereferenced there. Every
 * change ends in checkAndFixLayoutState, which resets the hint and shows or hides the adder and
 * the picked list.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.ContactPickedAdapter;
import com.jalsalio.activity.adapters.ContactsPickerAdapter;
import com.jalsalio.activity.adapters.filters.ContactsFilter;
import com.jalsalio.pojos.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactAssignerFragment extends PodioFragment implements
		ContactPickedAdapter.PickedContactRemovedCallback,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	public interface OnContactsPicked {
		public void onContactsPickedChanged(List<ContactItem> contacts);
	}

	private ListView mPickedList;

	private OnContactsPicked mContactsPickedListener;

	private String mOrder;

	private AutoCompleteTextView mPickerAdder;
	private ContactsPickerAdapter mPickerAdapter;
	private ContactPickedAdapter mPickedAdapter;

	private boolean mAllowOnlyOnePickedUser;
	private FrameLayout mPickerAdderLayout;

	private ContactsFilter mContactFilter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Passing the container with attachToRoot=false keeps the layout unattached, and v is
		// then the inflated layout itself.
		final View v = inflater.inflate(R.layout.fra_contact_assigner,
				container, false);

		// Picked
		mPickedList = (ListView) v.findViewById(R.id.contact_list);
		mPickedAdapter = new ContactPickedAdapter(getActivity(), this);
		mPickedList.setAdapter(mPickedAdapter);

		// Picker
		mPickerAdderLayout = (FrameLayout) v.findViewById(R.id.contact_picker_adder_layout);
		mPickerAdder = (AutoCompleteTextView) v.findViewById(R.id.contact_picker_adder);
		mContactFilter = new ContactsFilter(getActivity());
		mPickerAdapter = new ContactsPickerAdapter(getActivity(), mContactFilter);
		mPickerAdder.setAdapter(mPickerAdapter);
		mPickerAdder.setOnItemClickListener(this);
		mPickerAdder.setOnFocusChangeListener(this);

		// State is restored only on recreation; the filter and the picked adapter read back the
		// same bundle that onSaveInstanceState writes them into.
		if (savedInstanceState != null) {
			mContactFilter.onCreate(savedInstanceState);
			mPickedAdapter.onCreate(savedInstanceState);
		}
		return v;
	}

	/**
	 * Calls equals on order, so order must not be null. For "assign" the hint depends on the
	 * current picked count, for "message" a fixed hint is set, and any other value leaves the hint
	 * unchanged.
	 */
	public void initView(int spaceID, String ignoreValue, String order,
			boolean allowOnlyOnePickedContact, boolean showContactIcon,
			boolean disableTagAdding, boolean ignoreMyAppFilter) {
		if (!showContactIcon) {
			findViewById(R.id.contact_icon).setVisibility(View.GONE);
		}

		// With disableTagAdding true the field cannot take focus, so nothing can be typed into it.
		mPickerAdder.setFocusable(!disableTagAdding);

		mOrder = order;
		if (mOrder.equals("assign")) {
			if (mPickedAdapter.getCount() > 0) {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.hint));
				mPickerAdder.setHint(R.string.assign_to_dot);
			} else {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.text_beast));
				mPickerAdder.setHint(R.string.assign_to_myself);
			}
		} else if (mOrder.equals("message")) {
			mPickerAdder.setHint(R.string.add_a_participant_dot);
		}
		mContactFilter.initSpecifics(spaceID, order, ignoreMyAppFilter, ignoreValue);

		mAllowOnlyOnePickedUser = allowOnlyOnePickedContact;
	}

	/**
	 * Acts only in "assign" mode. Gaining focus always shows the neutral hint; losing focus with
	 * nothing picked restores the "assign to myself" hint, and losing it with contacts picked
	 * keeps the current hint.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (mOrder.equals("assign")) {
			if (hasFocus) {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.hint));
				mPickerAdder.setHint(R.string.assign_to_dot);
			} else if (mPickedAdapter.getCount() == 0) {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.text_beast));
				mPickerAdder.setHint(R.string.assign_to_myself);
			}
		}
	}

	public void setOnContactsPickedListener(OnContactsPicked listener) {
		mContactsPickedListener = listener;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The child state goes into outState before super, so it is stored together with the
		// fragment's own state.
		mContactFilter.onSaveInstanceState(outState);
		mPickedAdapter.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * With onlyRemoveFromPickable true the contact is only passed to the filter's removeItem and
	 * is not added to the picked list. The listener is not called here, only on user picks and
	 * removals.
	 */
	public void setPickedContact(ContactItem contact,
			boolean onlyRemoveFromPickable) {
		if (!onlyRemoveFromPickable) {
			mPickedAdapter.addContact(contact);
		}
		mContactFilter.removeItem(contact);
		checkAndFixLayoutState();
	}

	public void setPickedContacts(List<ContactItem> contacts,
			boolean onlyRemoveFromPickable) {
		if (!onlyRemoveFromPickable) {
			mPickedAdapter.addContacts(contacts);
		}
		mContactFilter.removeItems(contacts);
		checkAndFixLayoutState();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the picker adapter's current suggestions. Only user picks are flagged
		// removableFromList here; contacts passed to setPickedContact(s) keep their own flag.
		ContactItem contactItem = mPickerAdapter.getItem(position);
		contactItem.removableFromList = true;
		mContactFilter.removeItem(contactItem);
		mPickedAdapter.addContact(contactItem);

		if (mContactsPickedListener != null) {
			mContactsPickedListener.onContactsPickedChanged(mPickedAdapter
					.getPickedContacts());
		}

		checkAndFixLayoutState();
	}

	@Override
	public void onContactRemoved(ContactItem contactItem) {
		mContactFilter.unremoveItem(contactItem);

		if (mContactsPickedListener != null) {
			mContactsPickedListener.onContactsPickedChanged(mPickedAdapter.getPickedContacts());
		}

		checkAndFixLayoutState();
	}

	/**
	 * In single-pick mode one picked contact hides the adder layout; after that contact is removed
	 * the count is 0 and the layout is shown again.
	 */
	private void checkAndFixLayoutState() {
		if (mOrder.equals("assign")) {
			if (mPickedAdapter.getCount() > 0) {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.hint));
				mPickerAdder.setHint(R.string.assign_to_dot);
			} else {
				mPickerAdder.setHintTextColor(getResources().getColor(R.color.text_beast));
				mPickerAdder.setHint(R.string.assign_to_myself);
			}
		}

		if (mAllowOnlyOnePickedUser) {
			if (mPickedAdapter.getCount() >= 1) {
				mPickerAdderLayout.setVisibility(View.GONE);
			} else {
				mPickerAdderLayout.setVisibility(View.VISIBLE);
			}
		}
		checkPickedMargin();
	}

	private void checkPickedMargin() {
		// Update the top margin for the ListView
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPickedList.getLayoutParams();
		if (mPickedAdapter.getCount() > 0) {
			// Used when there are contacts that needs to be shown (a bigger
			// margin to ListView)
			mPickedList.setVisibility(View.VISIBLE);

			// Adding 0.5 before the cast rounds the dimension to the nearest pixel, e.g. 12.6
			// becomes 13.1 and then 13.
			params.topMargin = (int) (getResources().getDimension(R.dimen.contact_picker_extra_margin) + 0.5f);
		} else {
			mPickedList.setVisibility(View.GONE);

			params.topMargin = 0;
		}
		// The adapter is notified before the new layout params are applied, so the list redraws
		// its rows in the same pass.
		mPickedAdapter.notifyDataSetChanged();
		mPickedList.setLayoutParams(params);
		mPickedList.requestLayout();
	}

	/**
	 * Function for returning the ArrayList with all picked contacts.
	 */
	public ArrayList<ContactItem> getPickedContacts() {
		return mPickedAdapter.getPickedContacts();
	}

}
