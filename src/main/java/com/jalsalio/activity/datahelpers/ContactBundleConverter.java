/*
 * Saves the state of a contact edit screen into an Android Bundle and reads it back as an
 * EditState. writeState stores three flags and two ids under fixed keys, then calls writeContact
 * twice to store two ContactProfile objects, each under its own key prefix. readState reads the
 * same keys and calls readContact with the same two prefixes. Both directions work on the caller's
 * Bundle, and writeState fills and returns that same object.
 */
package com.jalsalio.activity.datahelpers;

import android.os.Bundle;

import view.StateSerializer;
import com.jalsalio.pojos.ContactProfile;
import com.jalsalio.pojos.EditState;

public class ContactBundleConverter implements StateSerializer<EditState> {
	
	/**
	 * Key names for the Bundle entries. The contact field keys are only ever used as suffixes
	 * after a prefix such as CREATED_SO_FAR_KEY or ORIGINAL_CONTACT_KEY, while the flag and id
	 * keys are used as they stand. Changing any value means bundles saved before the change read
	 * back as defaults.
	 */
	public class BundleKeys {
		
		public static final String CREATING_CONTACT_KEY = "is_creating_contact_key";

		public static final String SAVING_KEY = "is_saving_key";
		
		private static final String SPACE_ID_KEY = "space_id_key";

		private static final String PROFILE_ID_KEY = "profile_id_key";

		private static final String NAME_KEY = "name_key";
		
		private static final String ORGANIZATION_KEY = "organization_key";
		
		private static final String SKYPE_KEY = "skype_key";
		
		private static final String NOTES_KEY = "notes_key";

		private static final String TITLE_KEY = "title_key";

		private static final String EMAIL_KEY = "email_key";

		private static final String PHONE_KEY = "phone_key";

		private static final String WEBSITE_KEY = "website_key";

		private static final String STREET_ADDRESS_KEY = "streetaddress_key";

		private static final String POSTCODE_KEY = "postcode_key";
		
		private static final String STATE_KEY = "state_key";

		private static final String COUNTRY_KEY = "country_key";

		private static final String CITY_KEY = "city_key";
		
		private static final String AVATAR_KEY = "avatar_key";

		private static final String AVATAR_URL_KEY = "avatar_url_key";
		
		private static final String AVATAR_UPLOADING_KEY = "is_avatar_uploading";

		private static final String CREATED_SO_FAR_KEY = "contact_created_so_far";
		
		private static final String ORIGINAL_CONTACT_KEY = "original_contact";
		
	}

	/**
	 * Builds a new ContactProfile from the entries whose keys start with extension, for example
	 * "contact_created_so_far" + "name_key" gives "contact_created_so_farname_key". A key that is
	 * absent reads back as null. writeContact leaves a key absent for a null field or an empty
	 * array, so an empty array comes back as null, not as a zero-length array.
	 */
	private ContactProfile readContact(final Bundle bundle, final String extension) {
		ContactProfile contactReadSoFar = new ContactProfile();
		contactReadSoFar.avatar = bundle.getString(extension + BundleKeys.AVATAR_KEY);
		contactReadSoFar.avatarUrl = bundle.getString(extension + BundleKeys.AVATAR_URL_KEY);
		contactReadSoFar.name = bundle.getString(extension + BundleKeys.NAME_KEY);
		contactReadSoFar.organization = bundle.getString(extension + BundleKeys.ORGANIZATION_KEY);
		contactReadSoFar.skype = bundle.getString(extension + BundleKeys.SKYPE_KEY);
		contactReadSoFar.about = bundle.getString(extension + BundleKeys.NOTES_KEY);
		contactReadSoFar.title = bundle.getStringArray(extension + BundleKeys.TITLE_KEY);
		contactReadSoFar.mail = bundle.getStringArray(extension + BundleKeys.EMAIL_KEY);
		contactReadSoFar.phone = bundle.getStringArray(extension + BundleKeys.PHONE_KEY);
		contactReadSoFar.url = bundle.getStringArray(extension + BundleKeys.WEBSITE_KEY);
		contactReadSoFar.address = bundle.getStringArray(extension + BundleKeys.STREET_ADDRESS_KEY);
		contactReadSoFar.zip = bundle.getString(extension + BundleKeys.POSTCODE_KEY);
		contactReadSoFar.state = bundle.getString(extension + BundleKeys.STATE_KEY);
		contactReadSoFar.country = bundle.getString(extension + BundleKeys.COUNTRY_KEY);
		contactReadSoFar.city = bundle.getString(extension + BundleKeys.CITY_KEY);
		
		return contactReadSoFar;
	}
	
	/**
	 * Adds each non-null field of contactSoFar to inBundle under extension plus its key, and
	 * returns that same Bundle. Null strings and null or empty arrays are skipped rather than
	 * stored. ContactProfile fields with no key here, such as linkedin, twitter and location, are
	 * not saved.
	 */
	private Bundle writeContact(ContactProfile contactSoFar, final Bundle inBundle, String extension) {
		Bundle bundle = inBundle;
		if (contactSoFar.avatar != null) {
			bundle.putString(extension + BundleKeys.AVATAR_KEY, contactSoFar.avatar);
		}
		if (contactSoFar.avatarUrl != null) {
			bundle.putString(extension + BundleKeys.AVATAR_URL_KEY, contactSoFar.avatarUrl);
		}
		if (contactSoFar.name != null) {
			bundle.putString(extension + BundleKeys.NAME_KEY, contactSoFar.name);
		}
		if (contactSoFar.organization != null) {
			bundle.putString(extension + BundleKeys.ORGANIZATION_KEY, contactSoFar.organization);
		}
		if (contactSoFar.skype != null) {
			bundle.putString(extension + BundleKeys.SKYPE_KEY, contactSoFar.skype);
		}
		if (contactSoFar.about != null) {
			bundle.putString(extension + BundleKeys.NOTES_KEY, contactSoFar.about);
		}
		if (contactSoFar.title != null && contactSoFar.title.length > 0) {
			bundle.putStringArray(extension + BundleKeys.TITLE_KEY, contactSoFar.title);
		}
		if (contactSoFar.mail != null && contactSoFar.mail.length > 0) {
			bundle.putStringArray(extension + BundleKeys.EMAIL_KEY, contactSoFar.mail);
		}
		if (contactSoFar.phone != null && contactSoFar.phone.length > 0) {
			bundle.putStringArray(extension + BundleKeys.PHONE_KEY, contactSoFar.phone);
		}
		if (contactSoFar.url != null && contactSoFar.url.length > 0) {
			bundle.putStringArray(extension + BundleKeys.WEBSITE_KEY, contactSoFar.url);
		}
		if (contactSoFar.address != null && contactSoFar.address.length > 0) {
			bundle.putStringArray(extension + BundleKeys.STREET_ADDRESS_KEY, contactSoFar.address);
		}
		if (contactSoFar.zip != null) {
			bundle.putString(extension + BundleKeys.POSTCODE_KEY, contactSoFar.zip);
		}
		if (contactSoFar.state != null) {
			bundle.putString(extension + BundleKeys.STATE_KEY, contactSoFar.state);
		}
		if (contactSoFar.country != null) {
			bundle.putString(extension + BundleKeys.COUNTRY_KEY, contactSoFar.country);
		}
		if (contactSoFar.city != null) {
			bundle.putString(extension + BundleKeys.CITY_KEY, contactSoFar.city);
		}
		return bundle;
	}
	
	@Override
	public EditState readState(Bundle bundle) {
		ContactProfile contactReadSoFar = readContact(bundle, BundleKeys.CREATED_SO_FAR_KEY);
		ContactProfile contactBeforeChanges = readContact(bundle, BundleKeys.ORIGINAL_CONTACT_KEY);
		// -1 marks an id that was never written, and each flag reads as false when its key is
		// absent.
		int spaceId = bundle.getInt(BundleKeys.SPACE_ID_KEY, -1);
		int profileId = bundle.getInt(BundleKeys.PROFILE_ID_KEY, -1);
		boolean creatingContact = bundle.getBoolean(BundleKeys.CREATING_CONTACT_KEY);
		boolean saving = bundle.getBoolean(BundleKeys.SAVING_KEY);
		boolean isAvatarUploading = bundle.getBoolean(BundleKeys.AVATAR_UPLOADING_KEY);
		
		// The profile id is passed before the space id, the reverse of the order they were read
		// in.
		EditState result = new EditState(contactReadSoFar, 
				contactBeforeChanges, 
				creatingContact, 
				saving, 
				isAvatarUploading, 
				profileId, 
				spaceId);
		
		return result;
	}

	@Override
	public Bundle writeState(EditState toWrite, Bundle inBundle) {
		Bundle out = inBundle;
		
		out.putBoolean(BundleKeys.AVATAR_UPLOADING_KEY, toWrite.isRequired());
		out.putBoolean(BundleKeys.CREATING_CONTACT_KEY, toWrite.isHidden());
		out.putBoolean(BundleKeys.SAVING_KEY, toWrite.isLocked());
		out.putInt(BundleKeys.SPACE_ID_KEY, toWrite.getCount());
		out.putInt(BundleKeys.PROFILE_ID_KEY, toWrite.getPosition());
		// Both calls share one Bundle, and the different prefixes keep the two contacts' entries
		// from overwriting each other. Both prefixes must match the ones readState uses.
		out = writeContact(toWrite.getOriginal(), out, BundleKeys.CREATED_SO_FAR_KEY);
		out = writeContact(toWrite.getEdited(), out, BundleKeys.ORIGINAL_CONTACT_KEY);
		
		
		return out;
	}
	

}
