package com.jalsalio.contactsync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.service.ApiIntents;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

/**
 * Helper class to manage the creation and update of new ContactOperations data
 * rows. The builder uses the specified values when building the operation.
 * Yielding is only allowed for the first operation created.
 */
public class ContactDataBuilder {

	/**
	 * True when this builder inserted its own raw contact; data rows then resolve their
	 * RAW_CONTACT_ID through a back reference instead of rawContactId.
	 */
	private boolean newRawContact;
	private final Context context;
	private long rawContactId;
	/**
	 * Index in the batch of the raw contact insert, captured before that insert is added, so back
	 * references point at it.
	 */
	private int rawContactRef;
	private final BatchOperation batch;
	private boolean callerIsSyncAdapter;
	private final ContentValues values = new ContentValues();
	/**
	 * Only the first operation this builder adds to the batch may yield; every add clears this
	 * flag.
	 */
	private boolean yieldAllowed = true;

	public ContactDataBuilder(Context context, boolean callerIsSyncAdapter,
							  BatchOperation batch) {
		this.callerIsSyncAdapter = callerIsSyncAdapter;
		this.context = context;
		this.batch = batch;
	}

	public static ContactDataBuilder createWithAccount(Context context,
													   long sourceId, Account account, boolean callerIsSyncAdapter,
													   BatchOperation batch) {
		return new ContactDataBuilder(context, sourceId, account,
				callerIsSyncAdapter, batch);
	}

	public static ContactDataBuilder ofRawContact(Context context,
												  long rawContactId, boolean callerIsSyncAdapter,
												  BatchOperation batch) {
		return new ContactDataBuilder(context, rawContactId,
				callerIsSyncAdapter, batch);
	}

	public ContactDataBuilder(Context context, long sourceId, Account account,
							  boolean callerIsSyncAdapter, BatchOperation batch) {
		this(context, callerIsSyncAdapter, batch);
		// Read batch.size() before adding the insert: that size is the index the insert will
		// occupy. For a batch already holding 5 operations, the raw contact lands at index 5 and
		// later rows reference 5.
		this.rawContactRef = batch.size();
		newRawContact = true;

		// Build a new RawContact operation
		values.put(ContactsContract.RawContacts.SOURCE_ID, sourceId);
		values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
		values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);

		// The raw contact insert always allows yielding, since it starts this contact's group of
		// operations.
		Builder builder = newInsertBuilder(
				ContactsContract.RawContacts.CONTENT_URI,
				this.callerIsSyncAdapter, true).withValues(values);
		batch.add(builder.build());
	}

	public ContactDataBuilder(Context context, long rawContactId,
							  boolean callerIsSyncAdapter, BatchOperation batch) {
		this(context, callerIsSyncAdapter, batch);
		newRawContact = false;
		this.rawContactId = rawContactId;
	}

	/**
	 * Adds the {@link ContactsContract#CALLER_IS_SYNCADAPTER} query parameter
	 * to the content URI.
	 *
	 * @param existingUri The base URI to add the flag to.
	 * @return The URI passed in, with the flag added if
	 * {@code isSyncAdapter} is {@code true}.
	 */
	private static Uri withSyncAdapterFlag(Uri existingUri,
										   boolean isSyncAdapter) {
		return isSyncAdapter ? existingUri.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
						"true").build() : existingUri;
	}

	/**
	 * Builds and inserts the current row into the current batch.
	 */
	private void insertDataRow() {
		// An existing raw contact has a known id; a new one has none until the batch runs, so the
		// id is filled in below from the earlier insert's result.
		if (!newRawContact) {
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		}

		Builder builder = newInsertBuilder(ContactsContract.Data.CONTENT_URI,
				callerIsSyncAdapter, yieldAllowed);
		builder.withValues(values);
		if (newRawContact) {
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactRef);
		}
		// Cleared after the first row so the provider can only yield before this contact's
		// operations, never between them.
		yieldAllowed = false;
		batch.add(builder.build());
	}

	/**
	 * Adds an update of the given row with the current values to the batch.
	 */
	private void updateRow(Uri uri) {
		Builder builder = newUpdateBuilder(uri, callerIsSyncAdapter,
				yieldAllowed).withValues(values);
		yieldAllowed = false;
		batch.add(builder.build());
	}

	/**
	 * The returned callback writes a photo row when the image arrives, sharing the values field
	 * with the other methods. It adds to the batch only if the load finishes before the batch is
	 * applied. A null photoUri inserts a new row; otherwise that row is updated.
	 */
	private Target createPhotoTarget(@Nullable final Uri photoUri) {
		return new Target() {

			@Override
			public void onPrepareLoad(Drawable db) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom arg1) {
				// Encode bitmap as JPEG
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				// Quality 100 keeps the JPEG at full quality; the whole image is kept in memory as
				// a byte array.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				byte[] data = ostream.toByteArray();

				if (data != null) {
					// Clears whatever other fields were pending, so the photo row carries only the
					// photo and its MIME type.
					values.clear();
					values.put(
							ContactsContract.CommonDataKinds.Photo.PHOTO,
							data);
					values.put(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					if (photoUri == null) {
						insertDataRow();
					} else {
						updateRow(photoUri);
					}
				}
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable db) {
			}
		};
	}

	private String scaleImageUrl(String url) {
		int scale;
		// Densities of 320 dpi and above ask for scale 3, 240 to 319 for scale 2, and lower ones
		// for 1. A 480 dpi screen gets 3 and a 160 dpi screen gets 1.
		if (context.getResources().getDisplayMetrics().densityDpi >= 320) {
			scale = 3;
		} else if (context.getResources().getDisplayMetrics().densityDpi >= 240) {
			scale = 2;
		} else {
			scale = 1;
		}
		return ApiIntents.ImageUrls.getImageUrl(url, scale);
	}

	/**
	 * Creates a generic ContentProviderOperation Builder for a delete on the
	 * given URI, with the given yield setting.
	 */
	public static Builder newDeleteBuilder(Uri uri,
										   boolean callerIsSyncAdapter, boolean isYieldAllowed) {
		return ContentProviderOperation.newDelete(
				withSyncAdapterFlag(uri, callerIsSyncAdapter)).withYieldAllowed(
				isYieldAllowed);
	}

	/**
	 * Creates a generic ContentProviderOperation Builder for an insert on the
	 * given URI, with the given yield setting.
	 */
	public static Builder newInsertBuilder(Uri uri,
										   boolean callerIsSyncAdapter, boolean isNewRawContact) {
		return ContentProviderOperation.newInsert(
				withSyncAdapterFlag(uri, callerIsSyncAdapter)).withYieldAllowed(
				isNewRawContact);
	}

	/**
	 * Creates a generic ContentProviderOperation Builder for an update on the
	 * given URI, with the given yield setting.
	 */
	public static Builder newUpdateBuilder(Uri uri,
										   boolean callerIsSyncAdapter, boolean isYieldAllowed) {
		return ContentProviderOperation.newUpdate(
				withSyncAdapterFlag(uri, callerIsSyncAdapter)).withYieldAllowed(
				isYieldAllowed);
	}

	/**
	 * Replaces the contents of the Data1 column of the specified row by
	 * adding an update operation to the batch.
	 */
	public ContactDataBuilder replaceData1(String value, Uri uri) {
		values.clear();
		values.put(ContactsContract.Data.DATA1, value);
		updateRow(uri);
		return this;
	}

	/**
	 * Replaces the contents of the Data1 column of the specified row by
	 * adding an update operation to the batch.
	 * Will not do anything if the new value is empty.
	 */
	public ContactDataBuilder setData1IfNotEmpty(String value, Uri uri) {
		values.clear();
		if (!TextUtils.isEmpty(value)) {
			values.put(ContactsContract.Data.DATA1, value);
			updateRow(uri);
		}
		return this;
	}

	/**
	 * Set values to update structured name. If display name has also been
	 * changed, we want to update this instead of the given and family names.
	 */
	public ContactDataBuilder updateNameFields(Uri uri, String oldGivenName,
											   String oldFamilyName, String oldDisplayName, String newGivenName,
											   String newFamilyName, String newDisplayName) {
		// Keys from an earlier call are cleared first so they are not sent again in this update.
		values.clear();

		// A non-empty display name wins: only DATA1 is compared and written, and the given and
		// family names are ignored. With no display name, each name part is written only if it
		// changed.
		if (TextUtils.isEmpty(newDisplayName)) {
			if (!TextUtils.equals(oldGivenName, newGivenName)) {
				values.put(ContactsContract.Data.DATA2, newGivenName);
			}
			if (!TextUtils.equals(oldFamilyName, newFamilyName)) {
				values.put(ContactsContract.Data.DATA3, newFamilyName);
			}
		} else {
			if (!TextUtils.equals(oldDisplayName, newDisplayName)) {
				values.put(ContactsContract.Data.DATA1, newDisplayName);
			}
		}

		// An update is added only if at least one field changed, so an unchanged name adds nothing
		// to the batch.
		if (values.size() > 0) {
			updateRow(uri);
		}

		return this;
	}

	/**
	 * Replaces the Data1 field without checking if the existing and new values
	 * are same.
	 */
	public ContactDataBuilder replaceData1Unchecked(String value, Uri uri) {
		values.clear();
		values.put(ContactsContract.Data.DATA1, value);
		updateRow(uri);
		return this;
	}

	public ContactDataBuilder updatePodioProfile(Integer newValue, Uri uri) {
		values.clear();
		values.put(ContactsContract.Data.DATA1, newValue);
		values.put(ContactsContract.Data.DATA2,
				context.getString(R.string.podio_profile));
		values.put(ContactsContract.Data.DATA3,
				context.getString(R.string.view_on_podio));
		values.put(
				ContactsContract.Data.MIMETYPE,
				"vnd.android.cursor.item/vnd.com.podio.profile");
		updateRow(uri);
		return this;
	}

	/**
	 * Replaces value in the Data4 column of the specified row by adding an
	 * update operation to the batch, only if the value is not empty.
	 */
	public ContactDataBuilder setData4IfNotEmpty(String value, Uri uri) {
		// Unlike its siblings, this clears values only when it writes, so an empty value leaves
		// earlier keys in place.
		if (!TextUtils.isEmpty(value)) {
			values.clear();
			values.put(ContactsContract.Data.DATA4, value);
			updateRow(uri);
		}
		return this;
	}

	/**
	 * Replaces value in the Data1 column of the specified row by adding an
	 * update operation to the batch, only if the value is not empty.
	 */
	public ContactDataBuilder setDataIfNotEmpty(String data, Uri uri) {
		values.clear();
		if (!TextUtils.isEmpty(data)) {
			values.put(ContactsContract.Data.DATA1, data);
			updateRow(uri);
		}
		return this;
	}

	/**
	 * Inserts a note row into the batch.
	 */
	public ContactDataBuilder insertNote(String value) {
		values.clear();
		if (!TextUtils.isEmpty(value)) {
			values.put(ContactsContract.Data.DATA1, value);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			insertDataRow();
		}
		return this;
	}

	/**
	 * Inserts a new Postal Address ContentValues object into the batch for all
	 * non empty fields.
	 */
	public ContactDataBuilder insertPostalAddress(String street, String zip,
												  String city, String state, String country) {

		// Each non-empty part adds its own column and repeats the same type and MIME type. A row
		// is inserted if any single part is present, and none if all are empty.
		values.clear();

		if (!TextUtils.isEmpty(street)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					street);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}
		if (!TextUtils.isEmpty(city)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					city);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}
		if (!TextUtils.isEmpty(state)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					state);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}
		if (!TextUtils.isEmpty(zip)) {
			values.put(
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					zip);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}
		if (!TextUtils.isEmpty(country)) {
			values.put(
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					country);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			values.put(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (values.size() > 0) {
			insertDataRow();
		}
		return this;
	}

	/**
	 * Adds a delete operation for the specified row to the batch.
	 */
	public ContactDataBuilder deleteRow(Uri uri) {
		Builder builder = newDeleteBuilder(uri, callerIsSyncAdapter,
				yieldAllowed);
		yieldAllowed = false;
		batch.add(builder.build());
		return this;
	}

	/**
	 * Inserts an email row into the batch.
	 */
	public ContactDataBuilder insertEmails(String[] emails) {
		// Every non-empty entry becomes a separate work email row; empty entries are skipped.
		for (String email : emails) {
			values.clear();
			if (!TextUtils.isEmpty(email)) {
				values.put(ContactsContract.Data.DATA1, email);
				values.put(ContactsContract.Data.DATA2, Email.TYPE_WORK);
				values.put(ContactsContract.Data.MIMETYPE,
						Email.CONTENT_ITEM_TYPE);
				insertDataRow();
			}
		}
		return this;
	}

	public ContactDataBuilder insertGroupMembership(long groupRowId) {
		values.clear();
		values.put(ContactsContract.Data.DATA1, groupRowId);
		values.put(ContactsContract.Data.MIMETYPE,
				GroupMembership.CONTENT_ITEM_TYPE);
		insertDataRow();
		return this;
	}

	/**
	 * Inserts a name ContentValues object into the batch, constructed from the
	 * given individual name fields.
	 */
	public ContactDataBuilder insertName(String displayName, String givenName,
										 String familyName) {
		values.clear();
		// A non-empty display name is stored alone. Given and family names are used only when the
		// display name is empty.
		if (!TextUtils.isEmpty(displayName)) {
			values.put(StructuredName.DISPLAY_NAME, displayName);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		} else {
			if (!TextUtils.isEmpty(givenName)) {
				values.put(StructuredName.GIVEN_NAME, givenName);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			}
			if (!TextUtils.isEmpty(familyName)) {
				values.put(StructuredName.FAMILY_NAME, familyName);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			}
		}
		if (values.size() > 0) {
			insertDataRow();
		}

		return this;
	}

	/**
	 * Inserts an phone number row into the batch.
	 */
	public ContactDataBuilder insertPhones(String[] phones) {
		for (String phone : phones) {
			values.clear();
			if (!TextUtils.isEmpty(phone)) {
				values.put(ContactsContract.Data.DATA1, phone);
				values.put(ContactsContract.Data.DATA2, Phone.TYPE_WORK);
				values.put(ContactsContract.Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				insertDataRow();
			}
		}
		return this;
	}

	/**
	 * Inserts a Podio Profile link ContentValues object into the batch,
	 * constructed from the given Podio user id.
	 */
	public ContactDataBuilder insertPodioProfile(long podioUserId) {
		values.clear();
		// A user id of zero means there is no profile, so no row is added.
		if (podioUserId != 0) {
			values.put(ContactsContract.Data.DATA1, podioUserId);
			values.put(ContactsContract.Data.DATA2,
					context.getString(R.string.podio_profile));
			values.put(ContactsContract.Data.DATA3,
					context.getString(R.string.view_on_podio));
			values.put(ContactsContract.Data.MIMETYPE,
					"vnd.android.cursor.item/vnd.com.podio.profile");
			insertDataRow();
		}
		return this;
	}

	/**
	 * Inserts an IM handle into the batch.
	 */
	public ContactDataBuilder insertIm(String data) {
		values.clear();
		if (!TextUtils.isEmpty(data)) {
			values.put(ContactsContract.Data.DATA5, Im.PROTOCOL_SKYPE);
			values.put(ContactsContract.Data.DATA2, Im.TYPE_WORK);
			values.put(ContactsContract.Data.DATA1, data);
			values.put(ContactsContract.Data.MIMETYPE,
					Im.CONTENT_ITEM_TYPE);
			insertDataRow();
		}
		return this;
	}

	/**
	 * Inserts an organization into the batch.
	 */
	public ContactDataBuilder insertOrganization(String[] organizations) {
		values.clear();
		// Only the first entry is used, stored as the organization title; an empty array or empty
		// first entry adds nothing.
		if (organizations.length > 0) {
			String org = organizations[0];
			if (!TextUtils.isEmpty(org)) {
				values.put(
						ContactsContract.CommonDataKinds.Organization.TITLE,
						org);
				values.put(ContactsContract.Data.DATA2,
						ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				insertDataRow();
			}
		}
		return this;
	}

	/**
	 * Inserts an URL row into the batch.
	 */
	public ContactDataBuilder insertWebsites(String[] websites) {
		for (String webSite : websites) {
			values.clear();
			if (!TextUtils.isEmpty(webSite)) {
				values.put(ContactsContract.Data.DATA1, webSite);
				values.put(ContactsContract.Data.DATA2,
						ContactsContract.CommonDataKinds.Website.TYPE_WORK);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				insertDataRow();
			}
		}
		return this;
	}

	public ContactDataBuilder ignoreField(String newValue, @Nullable Uri uri) {
		// We intentionally ignore this field
		return this;
	}

	public ContactDataBuilder setData1IfPresent(String newValue, Uri uri) {
		values.clear();
		if (!TextUtils.isEmpty(newValue)) {
			values.put(ContactsContract.Data.DATA1, newValue);
			updateRow(uri);
		}
		return this;
	}

	public ContactDataBuilder updatePostalAddress(String street, String zip,
												  String city, String state, String country, Uri uri) {
		values.clear();
		// DATA3 is always set to null, so values is never empty and the size check below always
		// passes. An update is added even when every part is empty.
		values.putNull(ContactsContract.Data.DATA3);
		if (!TextUtils.isEmpty(street)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					street);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(city)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					city);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(state)) {
			values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					state);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(zip)) {
			values.put(
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					zip);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(country)) {
			values.put(
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					country);
			values.put(
					ContactsContract.Data.DATA2,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}

		if (values.size() > 0) {
			updateRow(uri);
		}
		return this;
	}
}
