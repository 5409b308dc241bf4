/*
 * Keeps the same picked-contacts list and autocomplete picker as the newer assigner, but its
 * ContactsPickerAdapterOld holds the text view itself and does the filtering, and "assign" mode
 * shows a separate "assign to myself" TextView instead of a recoloured hint. initView fills
 * mHintMessage and mIsAssign, which checkAndFixLayoutState and onFocusChange read, so it must run
 * after onCreateView and before any pick. Picks and removals notify the listener and end in
 * checkAndFixLayoutState. Programmatic and user picks request focus for the list, which can take
 * it away from the field.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.adapters.ContactPickedAdapter;
import com.jalsalio.activity.adapters.ContactsPickerAdapterOld;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.widget.PodioAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactAssignerFragmentOld extends PodioFragment implements ContactPickedAdapter.PickedContactRemovedCallback, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	public interface OnContactsPicked {
		public void onContactsPickedChanged(List<ContactItem> contacts);
	}

	private ListView mPickedList;

	private OnContactsPicked mContactsPickedListener;

	private PodioAutoCompleteTextView mPickerAdder;
	private TextView mAssignMyself;
	private ContactsPickerAdapterOld mPickerAdapter;
	private ContactPickedAdapter mPickedAdapter;

	private boolean mAllowOnlyOnePickedUser;
	private FrameLayout mPickerAdderLayout;
	private boolean mIsAssign;
	private String mHintMessage;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The container is passed with attachToRoot=false, so the layout gets its layout params
		// but is not attached to it.
		final View v = inflater.inflate(R.layout.fra_contact_assigner_old, container, false);

		// Picked
		mPickedList = ((ListView) v.findViewById(R.id.contact_list));
		mPickedAdapter = new ContactPickedAdapter(getActivity(), this);
		mPickedList.setAdapter(mPickedAdapter);

		// Picker
		mPickerAdderLayout = ((FrameLayout) v.findViewById(R.id.contact_picker_adder_layout));
		mPickerAdder = ((PodioAutoCompleteTextView) v.findViewById(R.id.contact_picker_adder));
		mPickerAdder.setOnFocusChangeListener(this);
		mAssignMyself = ((TextView) v.findViewById(R.id.assign_to_myself));
		// The host activity is cast to PodioActivity, so hosting this fragment in any other
		// activity throws ClassCastException.
		mPickerAdapter = new ContactsPickerAdapterOld((PodioActivity) getActivity(), mPickerAdder);
		mPickerAdder.setAdapter(mPickerAdapter);
		mPickerAdder.setOnItemClickListener(this);

		if (savedInstanceState != null) {
			mPickerAdapter.onCreate(savedInstanceState);
			mPickedAdapter.onCreate(savedInstanceState);
		}

		return v;
	}

	public void initView(int spaceID, String ignoreValue, String order, boolean allowOnlyOnePickedContact, boolean showContactIcon, boolean disableTagAdding, boolean ignoreMyAppFilter) {

		if (!showContactIcon) {
			findViewById(R.id.contact_icon).setVisibility(View.GONE);
		}

		mPickerAdder.setFocusable(!disableTagAdding);

		// In "assign" mode no hint is set yet; the "assign to myself" TextView is shown instead,
		// and mHintMessage only appears once a contact is picked. For any order other than
		// "assign" or "message", mHintMessage stays null.
		if (order.equals("assign")) {
			mIsAssign = true;
			mAssignMyself.setVisibility(View.VISIBLE);
			mHintMessage = getResources().getString(R.string.assign_to_dot);
		} else if (order.equals("message")) {
			mHintMessage = getResources().getString(R.string.add_a_participant_dot);
			mPickerAdder.setHint(mHintMessage);
		}
		mPickerAdapter.initSpecifics(spaceID, ignoreValue, order, ignoreMyAppFilter);

		mAllowOnlyOnePickedUser = allowOnlyOnePickedContact;
	}

	public void setOnContactsPickedListener(OnContactsPicked listener) {
		mContactsPickedListener = listener;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		mPickerAdapter.onSaveInstanceState(outState);
		mPickedAdapter.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public void setPickedContact(ContactItem contact, boolean onlyRemoveFromPickable) {
		if (!onlyRemoveFromPickable) {
			mPickedAdapter.addContact(contact);
		}
		mPickerAdapter.removeItem(contact);
		// Focus is requested for the list after the picker adapter's removeItem, so leaving the
		// field goes through onFocusChange with the updated count.
		mPickedList.requestFocus();
		checkAndFixLayoutState();
	}

	public void setPickedContacts(List<ContactItem> contacts, boolean onlyRemoveFromPickable) {
		if (!onlyRemoveFromPickable) {
			mPickedAdapter.addContacts(contacts);
		}
		mPickerAdapter.removeItems(contacts);
		mPickedList.requestFocus();
		checkAndFixLayoutState();
	}

	@Override
	public void refresh() {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactItem contactItem = mPickerAdapter.getItem(position);
		contactItem.removableFromList = true;
		// The typed query is cleared before the item is removed from the picker adapter, so the
		// field is empty once the pick is done.
		mPickerAdder.setText("");
		mPickerAdapter.removeItem(contactItem);
		mPickedAdapter.addContact(contactItem);
		mPickedList.requestFocus();

		if (mContactsPickedListener != null) {
			mContactsPickedListener.onContactsPickedChanged(mPickedAdapter.getPickedContacts());
		}

		checkAndFixLayoutState();
	}

	@Override
	public void onContactRemoved(ContactItem contactItem) {
		mPickerAdapter.unremoveItem(contactItem);

		if (mContactsPickedListener != null) {
			mContactsPickedListener.onContactsPickedChanged(mPickedAdapter.getPickedContacts());
		}

		checkAndFixLayoutState();
	}

	/**
	 * With at least one contact the field is cleared and the stored hint shown; with none in
	 * "assign" mode the hint is emptied and the TextView shown. With none in other modes the hint
	 * and text are left as they are.
	 */
	private void checkAndFixLayoutState() {
		if (mPickedAdapter.getCount() > 0) {
			mPickerAdder.setText("");
			mPickerAdder.setHint(mHintMessage);
			mAssignMyself.setVisibility(View.GONE);
		} else if (mIsAssign && mPickedAdapter.getCount() == 0) {
			mPickedList.requestFocus();
			mPickerAdder.setHint("");
			mAssignMyself.setVisibility(View.VISIBLE);
		}

		// In single-pick mode one picked contact hides the adder layout and removing it shows the
		// layout again.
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
			params.topMargin = (int) (getResources().getDimension(R.dimen.contact_picker_extra_margin) + 0.5f);
		} else {
			params.topMargin = 0;
		}

		mPickedList.setLayoutParams(params);
		mPickedList.requestLayout();
	}

	/**
	 * Acts only in "assign" mode. Gaining focus hides the TextView so typing starts in the field.
	 * Losing focus clears the text and then shows the stored hint if contacts are picked, or an
	 * empty hint plus the TextView if none are.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (mIsAssign) {
			if (hasFocus) {
				mAssignMyself.setVisibility(View.GONE);
			} else if (mPickedAdapter.getCount() > 0) {
				mPickerAdder.setHint(mHintMessage);
				mPickerAdder.setText("");
				mAssignMyself.setVisibility(View.GONE);
			} else if (mPickedAdapter.getCount() == 0) {
				mPickerAdder.setHint("");
				mPickerAdder.setText("");
				mAssignMyself.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Function for returning the ArrayList with all picked contacts.
	 */
	public ArrayList<ContactItem> getPickedContacts() {
		// Returns whatever list the picked adapter hands out; this fragment keeps no list of its
		// own.
		return mPickedAdapter.getPickedContacts();
	}
}
