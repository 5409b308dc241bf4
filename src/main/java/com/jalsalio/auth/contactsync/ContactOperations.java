/*
 * Builds ContentProviderOperation entries that create or change one raw contact and its data rows
 * in the Android contacts provider, appending them to a shared BatchOperation instead of applying
 * them. A contact is started through createNewContact, whose constructor queues the raw-contact
 * insert at once, or through updateExistingContact, which only records an existing raw contact id.
 * The add and update methods are then chained on the returned instance, each refilling the one
 * mValues scratch map and passing it to addInsertOp or addUpdateOp. Data inserts for a new contact
 * point back at the raw-contact insert by its batch index, while inserts for an existing contact
 * carry its id directly.
 */
package com.jalsalio.auth.contactsync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.contactsync.BatchOperation;
import com.jalsalio.service.API;

import java.io.ByteArrayOutputStream;

public class ContactOperations {
	
	/**
	 * Batch index of this contact's raw-contact insert, used as the back reference that fills
	 * RAW_CONTACT_ID on every data insert of a new contact; it stays 0 for existing contacts.
	 */
	private int mBackReference;
	private final BatchOperation mBatchOperation;
	private final Context mContext;
	/**
	 * Decides in addInsertOp between a back reference and the explicit mRawContactId.
	 */
	private boolean mIsNewContact;
	/**
	 * When true, every operation URI built here gets the caller-is-sync-adapter query parameter.
	 */
	private boolean mIsSyncOperation;
	/**
	 * Only the first operation queued through addDeleteOp, addInsertOp or addUpdateOp is marked as
	 * a yield point, since each of them then sets this false. The raw-contact insert in the
	 * new-contact constructor passes true directly and leaves this flag set, so the first data row
	 * after it is also a yield point.
	 */
	private boolean mIsYieldAllowed = true;
	/**
	 * Set only for existing contacts, and then written into each data insert's RAW_CONTACT_ID.
	 */
	private long mRawContactId;
	/**
	 * One scratch value set reused by every builder call, so each method clears it before filling
	 * it.
	 */
	private final ContentValues mValues = new ContentValues();

	/**
	 * With CALLER_IS_SYNCADAPTER=true the contacts provider treats the change as coming from a
	 * sync adapter and does not mark the rows dirty for upload; when false the URI is returned
	 * unchanged.
	 */
	private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
		if (isSyncOperation) {
			return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		}

		return uri;
	}

	/**
	 * When this returns, the constructor has already queued the raw-contact insert, so the batch
	 * has grown by one.
	 */
	public static ContactOperations createNewContact(Context context, long lUserId, Account account, boolean isSyncOperation, BatchOperation batchOperation) {
		return new ContactOperations(context, lUserId, account, isSyncOperation, batchOperation);
	}

	/**
	 * These static builders apply the sync-adapter parameter and the yield flag only; values or a
	 * selection are added by the caller.
	 */
	public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
		return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
	}

	public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
		return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
	}

	public static ContentProviderOperation.Builder newUpdateCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
		return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
	}

	/**
	 * Nothing is queued until an add, update or delete method is called on the result.
	 */
	public static ContactOperations updateExistingContact(Context context, long rawContactId, boolean isSyncOperation, BatchOperation batchOperation) {
		return new ContactOperations(context, rawContactId, isSyncOperation, batchOperation);
	}

	/**
	 * Shared base for the other two constructors; used alone it leaves the instance treated as an
	 * existing contact with raw contact id 0.
	 */
	public ContactOperations(Context context, boolean isSyncCall, BatchOperation batchOperation) {
		mIsSyncOperation = isSyncCall;
		mContext = context;
		mBatchOperation = batchOperation;
	}

	public ContactOperations(Context context, long usedId, Account account, boolean isSyncCall, BatchOperation batchOperation) {
		this(context, isSyncCall, batchOperation);
		// Read before the insert is added, so it is the index that insert takes: with 4 operations
		// already queued the raw contact sits at index 4 and every data row for it back-references
		// result 4.
		mBackReference = mBatchOperation.size();
		mIsNewContact = true;
		// SOURCE_ID ties the raw contact to the given user id within the account.
		mValues.put(ContactsContract.RawContacts.SOURCE_ID, usedId);
		mValues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
		mValues.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
		// Yield is always allowed for this insert, whatever mIsYieldAllowed holds.
		final ContentProviderOperation.Builder builderCPO = newInsertCpo(ContactsContract.RawContacts.CONTENT_URI, mIsSyncOperation, true).withValues(mValues);

		mBatchOperation.add(builderCPO.build());
	}

	public ContactOperations(Context context, long rawContactId, boolean isSyncCall, BatchOperation batchOperation) {
		this(context, isSyncCall, batchOperation);
		mIsNewContact = false;
		mRawContactId = rawContactId;
	}

	/**
	 * Adds a note row; null or empty text queues nothing.
	 */
	public ContactOperations addAbout(String about) {
		mValues.clear();
		if (!TextUtils.isEmpty(about)) {
			mValues.put(ContactsContract.Data.DATA1, about);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			addInsertOp();
		}
		return this;
	}

	/**
	 * All given parts go into one work postal row. DATA2 and MIMETYPE are only set next to a
	 * non-empty part, so an all-empty address leaves mValues empty and the size check skips the
	 * insert; with only city "Oslo" the row holds CITY, the work type and the postal MIME type.
	 */
	public ContactOperations addAddress(String street, String zip, String city, String state, String country) {
		mValues.clear();
		if (!TextUtils.isEmpty(street)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (!TextUtils.isEmpty(zip)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (!TextUtils.isEmpty(city)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (!TextUtils.isEmpty(state)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (!TextUtils.isEmpty(country)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		}

		if (mValues.size() > 0) {
			addInsertOp();
		}
		return this;
	}

	/**
	 * Downloads the image synchronously on the calling thread into memory through the
	 * application's image fetcher, then inserts the bytes into DATA15 as a photo row. mValues is
	 * cleared only after the download, inside the check.
	 */
	public ContactOperations addAvatar(String imageId) {
		if (!TextUtils.isEmpty(imageId)) {
			final String src = getImageUrl(imageId);
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			PodioApplication.getImageFetcher().downloadUrlToStream(src, os);
			final byte[] photoBytes = os.toByteArray();
			if (photoBytes != null) {
				mValues.clear();
				mValues.put(ContactsContract.Data.DATA15, photoBytes);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				addInsertOp();
			}
		}
		return this;
	}

	/**
	 * Deletes whatever the URI selects; neither mValues nor the raw contact id is used.
	 */
	public ContactOperations addDeleteOp(Uri uri) {
		final ContentProviderOperation.Builder builderCPO = newDeleteCpo(uri, mIsSyncOperation, mIsYieldAllowed);
		mIsYieldAllowed = false;
		mBatchOperation.add(builderCPO.build());
		return this;
	}

	/**
	 * One work email row per non-empty entry; null or empty entries are skipped, and a null array
	 * throws NullPointerException at the loop.
	 */
	public ContactOperations addEmails(String emailAddress[]) {
		for (String eMail : emailAddress) {
			mValues.clear();
			if (!TextUtils.isEmpty(eMail)) {
				mValues.put(ContactsContract.CommonDataKinds.Email.DATA, eMail);
				mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				addInsertOp();
			}
		}
		return this;
	}

	/**
	 * Always queues the membership row, with no check on groupId.
	 */
	public ContactOperations addGroupMembership(long groupId) {
		mValues.clear();
		mValues.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
		mValues.put(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
		addInsertOp();
		return this;
	}

	/**
	 * Finishes every insert. Existing contacts get their raw contact id as a plain value, while
	 * new ones get RAW_CONTACT_ID filled at apply time from the result of the insert at
	 * mBackReference, because that id does not exist until the batch runs.
	 */
	private void addInsertOp() {
		if (!mIsNewContact) {
			mValues.put(ContactsContract.Data.RAW_CONTACT_ID, mRawContactId);
		}
		final ContentProviderOperation.Builder builderCPO = newInsertCpo(ContactsContract.Data.CONTENT_URI, mIsSyncOperation, mIsYieldAllowed);

		builderCPO.withValues(mValues);
		if (mIsNewContact) {
			// Phone.RAW_CONTACT_ID is the same raw_contact_id column as Data.RAW_CONTACT_ID, so
			// this works for every data kind.
			builderCPO.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, mBackReference);
		}
		mIsYieldAllowed = false;
		mBatchOperation.add(builderCPO.build());
	}

	/**
	 * A non-empty full name wins and is stored only as DISPLAY_NAME; otherwise the given and
	 * family names are used, so (null, "Ann", "Lee") gives GIVEN_NAME Ann and FAMILY_NAME Lee. If
	 * all three are empty, nothing is queued.
	 */
	public ContactOperations addName(String fullName, String firstName, String lastName) {
		mValues.clear();
		if (!TextUtils.isEmpty(fullName)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		}
		else {
			if (!TextUtils.isEmpty(firstName)) {
				mValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			}
			if (!TextUtils.isEmpty(lastName)) {
				mValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			}
		}

		if (mValues.size() > 0) {
			addInsertOp();
		}
		return this;
	}

	/**
	 * One work phone row per non-empty number; null or empty entries are skipped.
	 */
	public ContactOperations addPhones(String phones[]) {
		for (String phoneNumber : phones) {
			mValues.clear();
			if (!TextUtils.isEmpty(phoneNumber)) {
				mValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
				mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				addInsertOp();
			}
		}
		return this;
	}

	/**
	 * A user id of 0 counts as absent. The row uses a custom MIME type, with the id in DATA1 and
	 * two resource strings in DATA2 and DATA3.
	 */
	public ContactOperations addProfileAction(long userId) {
		mValues.clear();
		if (userId != 0) {
			mValues.put(ContactsContract.Data.DATA1, userId);
			mValues.put(ContactsContract.Data.DATA2, mContext.getString(R.string.podio_profile));
			mValues.put(ContactsContract.Data.DATA3, mContext.getString(R.string.view_on_podio));
			mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.podio.profile");
			addInsertOp();
		}
		return this;
	}

	/**
	 * Adds an instant-messaging row of work type, with the handle in DATA1 and DATA5 set as shown;
	 * an empty handle is skipped.
	 */
	public ContactOperations addSkype(String skype) {
		mValues.clear();
		if (!TextUtils.isEmpty(skype)) {
			mValues.put(ContactsContract.Data.DATA5, ContactsContract.CommonDataKinds.Im.TYPE_OTHER);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Im.TYPE_WORK);
			mValues.put(ContactsContract.Data.DATA1, skype);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
			addInsertOp();
		}
		return this;
	}

	/**
	 * Only the first array element is used, as a work organization title; an empty array or an
	 * empty first element queues nothing.
	 */
	public ContactOperations addTitle(String[] jobTitle) {
		mValues.clear();
		if (jobTitle.length > 0) {
			if (!TextUtils.isEmpty(jobTitle[0])) {
				mValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle[0]);
				mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				addInsertOp();
			}
		}
		return this;
	}

	/**
	 * Adds no RAW_CONTACT_ID or selection, so the target rows come from the URI alone.
	 */
	private void addUpdateOp(Uri uri) {
		final ContentProviderOperation.Builder builderCPO = newUpdateCpo(uri, mIsSyncOperation, mIsYieldAllowed).withValues(mValues);
		mIsYieldAllowed = false;
		mBatchOperation.add(builderCPO.build());
	}

	/**
	 * One work website row per non-empty entry.
	 */
	public ContactOperations addUrls(String[] urls) {
		for (String url : urls) {
			mValues.clear();
			if (!TextUtils.isEmpty(url)) {
				mValues.put(ContactsContract.CommonDataKinds.Website.DATA1, url);
				mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				addInsertOp();
			}
		}
		return this;
	}

	// Picks the avatar size variant matching the screen density
	private String getImageUrl(String imageId) {
		// Size 1 is the default and thresholds are checked from the highest down: densityDpi 480
		// gives 3, 240 gives 2 and 160 gives 1.
		int imageSize = 1;
		if (mContext.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			imageSize = 3;
		}
		else if (mContext.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			imageSize = 2;
		}
		return API.Links.getSignedImageUrl(imageId, imageSize);
	}

	/**
	 * Changes only DATA1 of the row the URI selects; empty text leaves the row unchanged rather
	 * than clearing it.
	 */
	public ContactOperations updateAbout(String about, Uri uri) {
		mValues.clear();
		if (!TextUtils.isEmpty(about)) {
			mValues.put(ContactsContract.Data.DATA1, about);
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * LABEL is put as null before any part is checked, so mValues is never empty here and an
	 * update is always queued, at least clearing the label. Unlike addAddress, MIMETYPE is not
	 * written.
	 */
	public ContactOperations updateAddress(String street, String zip, String city, String state, String country, Uri uri) {
		mValues.clear();
		mValues.putNull(ContactsContract.CommonDataKinds.StructuredPostal.LABEL);
		if (!TextUtils.isEmpty(street)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(zip)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(city)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(state)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(country)) {
			mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
			mValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}

		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * Same download as addAvatar, but the photo bytes update the row the URI selects.
	 */
	public ContactOperations updateAvatar(String imageId, Uri uri) {
		if (!TextUtils.isEmpty(imageId)) {
			final String src = getImageUrl(imageId);
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			PodioApplication.getImageFetcher().downloadUrlToStream(src, os);
			final byte[] photoBytes = os.toByteArray();
			if (photoBytes != null) {
				mValues.clear();
				mValues.put(ContactsContract.Data.DATA15, photoBytes);
				mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				addUpdateOp(uri);
			}
		}
		return this;
	}

	/**
	 * Queues the update unconditionally, writing the given address even when it is null or empty.
	 */
	public ContactOperations updateEmail(String email, Uri uri) {
		mValues.clear();
		mValues.put(ContactsContract.CommonDataKinds.Email.DATA, email);
		addUpdateOp(uri);
		return this;
	}

	/**
	 * Changes only DATA1; an empty handle queues nothing.
	 */
	public ContactOperations updateIm(String im, Uri uri) {
		mValues.clear();
		if (!TextUtils.isEmpty(im)) {
			mValues.put(ContactsContract.Data.DATA1, im);
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * Writes only the fields that differ from the local ones, always using the server value.
	 * Without a server full name it compares given and family names, so local Ann/Lee against
	 * server Anna/Lee writes only GIVEN_NAME Anna; with one it compares and writes DISPLAY_NAME
	 * only. If nothing differs, nothing is queued.
	 */
	public ContactOperations updateName(Uri uri, String firstName, String lastName, String fullName, String serverFirstName, String serverLastName, String serverFullName) {
		mValues.clear();
		if (TextUtils.isEmpty(serverFullName)) {
			if (!TextUtils.equals(firstName, serverFirstName)) {
				mValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, serverFirstName);
			}
			if (!TextUtils.equals(lastName, serverLastName)) {
				mValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, serverLastName);
			}
		}
		else {
			if (!TextUtils.equals(fullName, serverFullName)) {
				mValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, serverFullName);
			}
		}
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * Queues the update unconditionally, like updateEmail.
	 */
	public ContactOperations updatePhone(String phone, Uri uri) {
		mValues.clear();
		mValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		addUpdateOp(uri);
		return this;
	}

	/**
	 * Rewrites every profile-action column, MIMETYPE included, without the zero check that
	 * addProfileAction makes.
	 */
	public ContactOperations updateProfileAction(Integer userId, Uri uri) {
		mValues.clear();
		mValues.put(ContactsContract.Data.DATA1, userId);
		mValues.put(ContactsContract.Data.DATA2, mContext.getString(R.string.podio_profile));
		mValues.put(ContactsContract.Data.DATA3, mContext.getString(R.string.view_on_podio));
		mValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.podio.profile");
		addUpdateOp(uri);
		return this;
	}

	/**
	 * mValues is cleared only when the title is non-empty; an empty title queues nothing.
	 */
	public ContactOperations updateTitle(String title, Uri uri) {
		if (!TextUtils.isEmpty(title)) {
			mValues.clear();
			mValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * Writes Website.URL; an empty URL queues nothing.
	 */
	public ContactOperations updateUrl(String url, Uri uri) {
		mValues.clear();
		if (!TextUtils.isEmpty(url)) {
			mValues.put(ContactsContract.CommonDataKinds.Website.URL, url);
			addUpdateOp(uri);
		}
		return this;
	}
}
