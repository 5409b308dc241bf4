/*
 * Adapts a contact field for editing. The constructor turns the field's values into contact list
 * items and builds a reference search presenter with those items preselected. addContact and
 * removeContact keep three things in step: the item list, the field's values (through a conversion
 * by item type) and the changed flag. The views read the list and the presenter from here.
 */
package com.jalsalio.mvvm.item.field.contact;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPresenter;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.sdk.domain.field.ContactDetail;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.reference.Reference2;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactListItem;
import app.contacts.PhoneContact;
import app.contacts.SpaceItem;

public class ContactFieldModel extends FieldViewModel {

	private ContactField field;

	/**
	 * Set by addContact and removeContact and never cleared here, so one add followed by its
	 * removal still reports a change.
	 */
	private boolean changed = false;

	private ReferenceSearchPresenter search;

	/**
	 * Holds one entry per field value in field order, plus any items added later.
	 */
	private ArrayList<ContactListItem> contacts;

	public ContactFieldModel(long spaceId, ContactField field) {
		super(field);
		this.field = field;

		// Load the contacts
		List<ContactField.ContactFieldValue> values = field.getValues();
		// Must run before setupSearch, which receives the list this fills.
		loadContacts(values);

		// Setup the desired search presenter
		setupSearch(spaceId, field.getFieldId(), contacts, field.getConfiguration());
	}

	/**
	 * Builds a field value from a list item. A contact becomes a value from its profile and a
	 * space a value from the space. An email uses the item's title as the address. A phone uses
	 * the phone contact's number. Any other type returns null.
	 */
	private ContactField.ContactFieldValue toValue(ContactListItem item) {
		ContactField.ContactFieldValue fieldValue = null;
		switch (item.getType()) {
		case contact:
			// Assumes every contact-type item is a ContactItem; another implementation reporting
			// that type throws ClassCastException.
			UserProfile contact = ((ContactItem) item).getContact();
			fieldValue = new ContactField.ContactFieldValue(contact);
			break;
		case space:
			Space2 space = ((SpaceItem) item).getSpace();
			fieldValue = new ContactField.ContactFieldValue(space);
			break;
		case email:
			String email = item.getTitle();
			fieldValue = new ContactDetail.Detail(email, ContactDetail.Detail.Kind.Channel.mail);
			break;
		case phone:
			String phone = ((PhoneContact) item).getPhoneNumber();
			fieldValue = new ContactDetail.Detail(phone, ContactDetail.Detail.Kind.Channel.phone);
		}

		return fieldValue;
	}

	private void loadContacts(List<ContactField.ContactFieldValue> values) {
		contacts = new ArrayList<ContactListItem>();
		for (ContactField.ContactFieldValue value : values) {
			// Each value is wrapped through its profile, so every loaded entry is a contact item
			// whatever the value held; no values gives an empty list.
			contacts.add(new ContactItem(value.getProfile()));
		}
	}

	private void setupSearch(long spaceId, long fieldId, ArrayList<ContactListItem> contacts,
			ContactField.Configuration configuration) {

		// External profiles are allowed only for the all_users type, and space-contact search only
		// for space_contacts; any other type gets neither.
		boolean externalProfiles = configuration.getType() == ContactField.Configuration.Type.all_users;

		ReferenceSearchPresenter.SearchMode searchMode = ReferenceSearchPresenter.SearchMode.NONE;
		if (configuration.getType() == ContactField.Configuration.Type.space_contacts) {
			searchMode = ReferenceSearchPresenter.SearchMode.SPACE_CONTACT;
		}

		// The query is keyed on this field's id.
		Reference2.ItemFieldQuery query = new Reference2.ItemFieldQuery(3, fieldId);

		this.search = new ReferenceSearchPresenter(query, externalProfiles, searchMode, spaceId,
				null);

		// Preselects the field's current contacts so the presenter starts with the same selection
		// the field holds.
		this.search.selectAll(contacts);
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_CONTACT;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public void addContact(ContactListItem item) {
		changed = true;
		contacts.add(item);
		// The item is appended to the list before it is converted, so a type that converts to null
		// still appears in the list.
		ContactField.ContactFieldValue newValue = toValue(item);
		field.addValue(newValue);
	}

	public List<ContactItem> getContacts() {
		// Returns a new list each call, so changes by callers don't reach this model's items.
		return new ArrayList(contacts);
	}

	public ReferenceSearchPresenter getSearch() {
		return search;
	}

	public void removeContact(ContactListItem item) {
		changed = true;
		// List removal uses equals; for contact items two entries match when their ids are equal.
		this.contacts.remove(item);
		ContactField.ContactFieldValue value = toValue(item);
		field.removeValue(value);
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return field.getConfiguration();
	}

}
