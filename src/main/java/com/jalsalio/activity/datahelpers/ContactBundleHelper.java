/*
 * Saves and restores the state of a contact-editing form in an Android Bundle. toBundle writes the
 * flags and ids, then writes two contacts into the same Bundle under different key prefixes: the
 * one being edited and the one the form started from. fromBundle reads them back with the same
 * prefixes. Both directions must use the same keys, which are all held in StateKeys, and each
 * contact key is its prefix joined directly to a field key.
 */
package com.jalsalio.activity.datahelpers;

import android.os.Bundle;

import com.jalsalio.activity.interfacas.IBundleHandler;
import com.jalsalio.pojos.Contact;
import com.jalsalio.pojos.ContactAddFragmentState;

public class ContactBundleHelper implements IBundleHandler<ContactAddFragmentState> {

	@Override
	public ContactAddFragmentState fromBundle(Bundle inState) {
		// Fields absent from the Bundle come back as null, because getString and getStringArray
		// return null for missing keys; restoring from an empty Bundle yields contacts with every
		// field null.
		final Contact currentContact = getContactFromBundle(inState, StateKeys.CONTACT_KEY_PREFIX_CURRENT_CONTACT);
		final Contact startContact = getContactFromBundle(inState, StateKeys.CONTACT_KEY_PREFIX_START_CONTACT);
		// Missing ids come back as -1 and missing flags as false.
		final int spaceId = inState.getInt(StateKeys.SPACE_ID_KEY, -1);
		final int profileId = inState.getInt(StateKeys.PROFILE_ID_KEY, -1);
		final boolean isCreatingContact = inState.getBoolean(StateKeys.IS_CREATING_CONTACT);
		final boolean isSaving = inState.getBoolean(StateKeys.IS_SAVING);
		final boolean isAvatarUploading = inState.getBoolean(StateKeys.IS_AVATAR_UPLOADING);
		
		return new ContactAddFragmentState(currentContact,startContact,isCreatingContact,isSaving,isAvatarUploading,profileId,spaceId);
	}

	@Override
	public Bundle toBundle(ContactAddFragmentState state, Bundle outState) {
		outState.putBoolean(StateKeys.IS_AVATAR_UPLOADING, state.isAvatarUploading());
		outState.putBoolean(StateKeys.IS_CREATING_CONTACT, state.isCreatingContact());
		outState.putBoolean(StateKeys.IS_SAVING, state.isSaving());
		outState.putInt(StateKeys.SPACE_ID_KEY, state.getSpaceId());
		outState.putInt(StateKeys.PROFILE_ID_KEY, state.getProfileId());
		// Both contacts are written into outState itself, and the helper returns that same Bundle,
		// so the chain passes one object through.
		final Bundle currentContacBundle = setContactToBundle(state.getContact(),outState, StateKeys.CONTACT_KEY_PREFIX_CURRENT_CONTACT);
		return setContactToBundle(state.getStartContact(),currentContacBundle, StateKeys.CONTACT_KEY_PREFIX_START_CONTACT);
	}

	private Contact getContactFromBundle(Bundle inState, String keyPrefix) {

		// A new Contact is built on every call, so the current and start contacts are separate
		// objects.
		Contact contact = new Contact();
		contact.avatarId = inState.getString(keyPrefix + StateKeys.AVATAR_ID);
		contact.imageUrl = inState.getString(keyPrefix + StateKeys.AVATAR_URL);
		contact.name = inState.getString(keyPrefix + StateKeys.NAME_KEY);
		contact.organization = inState.getString(keyPrefix + StateKeys.ORGANIZATION_KEY);
		contact.skype = inState.getString(keyPrefix + StateKeys.SKYPE_KEY);
		contact.about = inState.getString(keyPrefix + StateKeys.NOTES_KEY);

		contact.titles = inState.getStringArray(keyPrefix + StateKeys.TITLE_KEY);
		contact.emails = inState.getStringArray(keyPrefix + StateKeys.EMAIL_KEY);
		contact.phones = inState.getStringArray(keyPrefix + StateKeys.PHONE_KEY);
		contact.urls = inState.getStringArray(keyPrefix + StateKeys.WEBSITE_KEY);
		contact.address = inState.getStringArray(keyPrefix + StateKeys.ADDRESS_KEY);
		contact.zip = inState.getString(keyPrefix + StateKeys.POSTCODE_KEY);
		contact.state = inState.getString(keyPrefix + StateKeys.STATE_KEY);
		contact.country = inState.getString(keyPrefix + StateKeys.COUNTRY_KEY);
		contact.city = inState.getString(keyPrefix + StateKeys.CITY_KEY);

		return contact;
	}

	private Bundle setContactToBundle(Contact contact, Bundle outState, String keyPrefix) {
		// Null fields are skipped rather than stored, and they read back as null in
		// getContactFromBundle.
		if (contact.avatarId != null) {
			outState.putString(keyPrefix + StateKeys.AVATAR_ID, contact.avatarId);
		}
		if (contact.imageUrl != null) {
			outState.putString(keyPrefix + StateKeys.AVATAR_URL, contact.imageUrl);
		}
		if (contact.name != null) {
			outState.putString(keyPrefix + StateKeys.NAME_KEY, contact.name);
		}
		if (contact.organization != null) {
			outState.putString(keyPrefix + StateKeys.ORGANIZATION_KEY, contact.organization);
		}
		if (contact.skype != null) {
			outState.putString(keyPrefix + StateKeys.SKYPE_KEY, contact.skype);
		}
		if (contact.about != null) {
			outState.putString(keyPrefix + StateKeys.NOTES_KEY, contact.about);
		}
		// Arrays are stored only when non-empty, so an empty array comes back as null after a
		// round trip.
		if (contact.titles!=null && contact.titles.length>0) {
			outState.putStringArray(keyPrefix + StateKeys.TITLE_KEY, contact.titles);
		}
		if (contact.emails!=null && contact.emails.length>0) {
			outState.putStringArray(keyPrefix + StateKeys.EMAIL_KEY, contact.emails);
		}
		if (contact.phones!=null && contact.phones.length>0) {
			outState.putStringArray(keyPrefix + StateKeys.PHONE_KEY, contact.phones);
		}
		if (contact.urls!=null && contact.urls.length>0) {
			outState.putStringArray(keyPrefix + StateKeys.WEBSITE_KEY, contact.urls);
		}
		if (contact.address!=null && contact.address.length>0) {
			outState.putStringArray(keyPrefix + StateKeys.ADDRESS_KEY, contact.address);
		}
		if (contact.zip != null) {
			outState.putString(keyPrefix + StateKeys.POSTCODE_KEY, contact.zip);
		}
		if (contact.state != null) {
			outState.putString(keyPrefix + StateKeys.STATE_KEY, contact.state);
		}
		if (contact.country != null) {
			outState.putString(keyPrefix + StateKeys.COUNTRY_KEY, contact.country);
		}
		if (contact.city != null) {
			outState.putString(keyPrefix + StateKeys.CITY_KEY, contact.city);
		}
		return outState;
	}
	/**
	 * Keys shared by both directions. Changing one means state saved under the old string is no
	 * longer read back.
	 */
	public class StateKeys {
		public static final String IS_CREATING_CONTACT = "is_creating_contact_key";
		
		public static final String IS_SAVING = "is_saving_key";
		private static final String IS_AVATAR_UPLOADING = "is_avatar_uploading";

		private static final String AVATAR_ID = "avatar_key";
		private static final String AVATAR_URL = "avatar_url_key";
		private static final String NAME_KEY = "name_key";
		private static final String ORGANIZATION_KEY = "organization_key";
		private static final String SKYPE_KEY = "skype_key";
		private static final String NOTES_KEY = "notes_key";
		private static final String TITLE_KEY = "title_key";
		private static final String EMAIL_KEY = "email_key";
		private static final String PHONE_KEY = "phone_key";
		private static final String WEBSITE_KEY = "website_key";
		private static final String ADDRESS_KEY = "streetaddress_key";
		private static final String POSTCODE_KEY = "postcode_key";
		private static final String STATE_KEY = "state_key";
		private static final String COUNTRY_KEY = "country_key";
		private static final String CITY_KEY = "city_key";

		/**
		 * Prefixes are joined to field keys with no separator, so original_contact plus name_key
		 * gives "original_contactname_key".
		 */
		private static final String CONTACT_KEY_PREFIX_START_CONTACT = "original_contact";
		private static final String CONTACT_KEY_PREFIX_CURRENT_CONTACT = "contact_created_so_far";
		private static final String SPACE_ID_KEY="space_id_key";
		private static final String PROFILE_ID_KEY="profile_id_key";

	}
}
