package com.jalsalio.auth.contactsync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalsalio.contactsync.BatchOperation;
import com.jalsalio.pojos.ContactProfile;
import com.jalsalio.pojos.PhoneContact;
import com.jalsalio.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Class for managing contacts sync related operations
 */
public class ContactManager {

    public static final String CUSTOM_IM_PROTOCOL = "SampleSyncAdapter";
    private static final String GROUP_NAME = "Podio";

    /**
     * Adds a (raw) contact to the Contacts provider.
     * 
     * @param context the Context
     * @param account the account to add contacts to
     * @param contact the contact to add
     * @param groupId the contacts group ID
     * @param batchOperation allow us to batch together several operations into a single call
     */
    private static void addContact(Context context, Account account,
            ContactProfile contact, long groupId,
            boolean inSync, BatchOperation batchOperation) {

        // The raw contact is keyed by profileId, which is the same value lookupRawContact later
        // searches for.
        final ContactOperations contactOp =
                ContactOperations.createNewContact(context, contact.profileId, account, inSync,
                        batchOperation);
        // Only the first address line is stored. When "address" was absent, parseJSONToContact
        // supplies a one-element array whose only entry is null.
        String address = null;
        if (contact.address.length > 0)
            address = contact.address[0];
        contactOp.addName(contact.name, null, null)
                .addEmails(contact.mail)
                .addPhones(contact.phone)
                .addTitle(contact.title)
                .addUrls(contact.url)
                .addSkype(contact.skype)
                .addAbout(contact.about)
                .addAddress(address, contact.zip, contact.city, contact.state, contact.country)
                .addGroupMembership(groupId)
                .addAvatar(contact.avatar);
        // Runs after the chained data rows, as its own step on the same operations object.
        contactOp.addProfileAction(contact.profileId);
    }

    /**
     * Adds or updates contacts into the repository.
     * 
     * @param context the Context
     * @param account the account the contacts belongs to
     * @param contacts the list of contacts
     * @param groupId the ID of the sample group
     */
    private static synchronized void addOrUpdateContacts(Context context, Account account,
            List<ContactProfile> contacts, long groupId) {
        // Synchronized on the class, so two syncs never interleave their lookups and batches.
        // Lookups read the provider directly, while adds and updates sit in the batch until it is
        // executed.
        ContentResolver resolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(context, resolver);
        // Each contact either updates the raw contact found by its profile id or adds a new one. A
        // zero id from the lookup means there is no usable raw contact yet.
        for (ContactProfile contact : contacts) {
            long rawContactId = lookupRawContact(resolver, contact.profileId);
            if (rawContactId != 0) {
                updateContact(context, resolver, contact, true, true, true,
                        rawContactId, groupId, batchOperation);
            } else {
                addContact(context, account, contact, groupId, true, batchOperation);
            }

            // A sync adapter should batch operations on multiple contacts,
            // because it will make a dramatic performance difference.
            if (batchOperation.size() >= 50) {
                batchOperation.apply();
            }
        }
        // Flushes whatever is left after the loop. This call also runs when the list is empty.
        batchOperation.apply();
    }

    /**
     * Adds or updates contacts into the repository.
     * 
     * @param jsonContacts the JSON array of contacts
     * @param context the Context
     * @param account the account the contacts belongs to
     * @param groupId the ID of the sample group
     */
    public static void addOrUpdateContacts(JsonNode jsonContacts, Context context,
            Account account, long groupId) {
        List<ContactProfile> contacts = new ArrayList<ContactProfile>();
        // Every array element becomes a Contact, in array order. Nothing is skipped or
        // de-duplicated, so duplicate profile ids are each looked up and written.
        for (int i = 0; i < jsonContacts.size(); i++) {
            JsonNode node = jsonContacts.get(i);
            ContactProfile contact = parseJSONToContact(node);
            contacts.add(contact);
        }
        addOrUpdateContacts(context, account, contacts, groupId);
    }

    /**
     * Create and fill list of {@link PhoneContact} items with the relevant information for each
     * contact found in the supplied cursor.
     * 
     * @param resolver The {@link ContentResolver} to use for querying.
     * @param cursor The cursor containing a list of contacts along with profile photo data.
     * @return The list of {@link PhoneContact} items.
     */
    @SuppressLint("InlinedApi")
    private static List<PhoneContact> createPhoneContactList(ContentResolver resolver,
            Cursor cursor) {
        // DISPLAY_NAME_PRIMARY exists only from Honeycomb on. Older devices fall back to
        // DISPLAY_NAME.
        final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        PhoneContact phoneContact;
        int contactRank = 0;
        List<PhoneContact> nonePodioPhonebookContactsWithEmail = new ArrayList<PhoneContact>();
        if (cursor.moveToFirst()) {
            // The cursor has one row per email, so one contact can span several rows. The map
            // folds those rows into a single PhoneContact. The list keeps first-seen order, which
            // is the query's sort order.
            SparseArray<PhoneContact> phonebookContactMap = new SparseArray<PhoneContact>();
            do {
                int contactId = cursor.getInt(cursor
                        .getColumnIndex(Data.CONTACT_ID));
                int timesContacted = cursor.getInt(cursor
                        .getColumnIndex(Data.TIMES_CONTACTED));
                phoneContact = phonebookContactMap.get(contactId);
                if (phoneContact == null) {
                    phoneContact = new PhoneContact(contactId, timesContacted);
                    phonebookContactMap.put(contactId, phoneContact);
                    nonePodioPhonebookContactsWithEmail.add(phoneContact);
                }
                int index = cursor
                        .getColumnIndex(hasHoneycomb ? Data.DISPLAY_NAME_PRIMARY
                                : Data.DISPLAY_NAME);
                String name = cursor.getString(index);
                // Name, email and avatar are overwritten on every row. A contact with several
                // emails ends up with the values from its last row.
                phoneContact.setName(name);
                index = cursor.getColumnIndex(Email.DATA);
                String email = cursor.getString(index);
                phoneContact.setEmail(email);
                int photoId = cursor.getInt(cursor.getColumnIndex(Data.PHOTO_ID));
                // Builds a Data row URI from the contact's photo id. The photo bytes are read from
                // that row.
                Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
                Cursor photoCursor = resolver.query(uri, new String[] {
                        Photo.PHOTO
                }, null, null, null);
                // A row with no stored image leaves the avatar bitmap unset.
                if (photoCursor.moveToFirst()) {
                    byte[] imageStream = photoCursor.getBlob(photoCursor.getColumnIndex(Photo.PHOTO));
                    if (imageStream != null) {
                        Bitmap avatarBitmap = BitmapFactory.decodeByteArray(
                                imageStream, 0, imageStream.length);
                        phoneContact.setAvatarBitmap(avatarBitmap);
                    }
                }
                photoCursor.close();
                // The rank counts cursor rows, not contacts. Example: contact A on rows 0 and 1
                // and contact B on row 2 gives A rank 1 and B rank 2.
                phoneContact.setRelevanceRank(contactRank++);
            } while (cursor.moveToNext());
        }
        // Closes the caller's cursor, so the caller must not use it after this call.
        cursor.close();
        return nonePodioPhonebookContactsWithEmail;
    }

    /**
     * Obtains the contact list group for the currently selected account.
     * 
     * @param context the Context
     * @param account the account the contacts belongs to
     * @return the group ID
     */
    @SuppressLint("InlinedApi")
    public static long ensureSampleGroupExists(Context context, Account account) {
        final ContentResolver resolver = context.getContentResolver();
        // Look up the account group
        long groupId = 0;
        // The group is identified by account name, account type and title together. Another
        // account's group of the same title does not match.
        final Cursor cursor = resolver.query(
                Groups.CONTENT_URI,
                new String[] {
                    Groups._ID
                },
                Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=?" +
                        " AND " + Groups.TITLE + "=?",
                new String[] {
                        account.name, account.type, GROUP_NAME
                }, null);
        try {
            if (cursor != null && cursor.moveToFirst())
                groupId = cursor.getLong(0);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Zero means no matching group was found.
        if (groupId == 0) {
            // Group doesn't exist yet, so create it
            final ContentValues contentValues = new ContentValues();
            contentValues.put(Groups.ACCOUNT_NAME, account.name);
            contentValues.put(Groups.ACCOUNT_TYPE, account.type);
            contentValues.put(Groups.TITLE, GROUP_NAME);
            contentValues.put(Groups.GROUP_VISIBLE, 1);
            // GROUP_IS_READ_ONLY only exists from API 11. Older devices create the group without
            // it.
            if (Build.VERSION.SDK_INT >= 11) {
                contentValues.put(Groups.GROUP_IS_READ_ONLY, 1);
            }
            final Uri newGroupUri = resolver.insert(Groups.CONTENT_URI, contentValues);
            // If the insert returns no URI, 0 is returned. Callers then get no group.
            if (newGroupUri != null) {
                groupId = ContentUris.parseId(newGroupUri);
            }
        }
        return groupId;
    }

    /**
     * Return {@link PhoneContact} list with ready information for each contacts,
     * fill the list only with relevant information for each contact, means contacts which has email
     * address.
     * 
     * @param resolver The {@link ContentResolver} to use for querying.
     * @return The list of PhoneContact items.
     */
    @SuppressLint("InlinedApi")
    public static List<PhoneContact> getGoogleContactsWithEmail(ContentResolver resolver, int limit) {
        final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        // Placeholder containing the data we want from the content provider
        final String[] projection = new String[] {
                Email.CONTACT_ID,
                Data.MIMETYPE,
                hasHoneycomb ? Data.DISPLAY_NAME_PRIMARY : Data.DISPLAY_NAME,
                hasHoneycomb ? Email.DATA : Email.DATA,
                Data.PHOTO_ID,
                Data.TIMES_CONTACTED,
                RawContacts.ACCOUNT_TYPE
        };
        // Only rows from Google accounts whose email data contains an "@" are selected.
        String selection = RawContacts.ACCOUNT_TYPE + "=? AND " +
                (hasHoneycomb ? Email.DATA : Email.DATA) +
                " LIKE ?";
        // LIMIT rides on the sort order, which the provider appends to its SQL. Twice the limit in
        // rows is fetched because one contact can take several rows. Example: limit 10 gives LIMIT
        // 20, and the list is then cut back to at most 10 contacts.
        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection,
                new String[] {
                        "com.google", "%@%"
                }, Data.TIMES_CONTACTED + " DESC, " + Data.CONTACT_ID + " ASC LIMIT " + limit * 2);
        List<PhoneContact> nonePodioPhonebookContactsWithEmail = createPhoneContactList(resolver,
                cursor);
        if (nonePodioPhonebookContactsWithEmail.size() > limit) {
            // subList returns a view of the longer list, not a copy.
            nonePodioPhonebookContactsWithEmail = nonePodioPhonebookContactsWithEmail.subList(0,
                    limit);
        }
        return nonePodioPhonebookContactsWithEmail;
    }

    /**
     * Return {@link PhoneContact} list with ready information for each contacts,
     * fill the list only with relevant information for each contact, means contacts which has email
     * address, and match the given query.
     * 
     * @param resolver The {@link ContentResolver} to use for querying.
     * @param query The query to match with the list contacts.
     * @return The list of PhoneContact items.
     */
    @SuppressLint("InlinedApi")
    public static List<PhoneContact> getGoogleContactsWithEmailQuery(
            ContentResolver resolver, int limit, String query) {
        final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        // Placeholder containing the data we want from the content provider
        final String[] projection = new String[] {
                Email.CONTACT_ID,
                Data.MIMETYPE,
                hasHoneycomb ? Data.DISPLAY_NAME_PRIMARY : Data.DISPLAY_NAME,
                hasHoneycomb ? Email.DATA : Email.DATA,
                Data.PHOTO_ID,
                Data.TIMES_CONTACTED,
                RawContacts.ACCOUNT_TYPE
        };
        // Matches the query against either the display name or the email. In both cases the email
        // must still contain an "@".
        String selection = RawContacts.ACCOUNT_TYPE + "=? AND (" +
                (hasHoneycomb ? Data.DISPLAY_NAME_PRIMARY : Data.DISPLAY_NAME) +
                " LIKE ? OR " +
                (hasHoneycomb ? Email.DATA : Email.DATA) +
                " LIKE ?) AND " +
                (hasHoneycomb ? Email.DATA : Email.DATA) +
                " LIKE ?";
        // The query is wrapped in % for a substring match. Any % or _ inside it also acts as a
        // LIKE wildcard.
        Cursor cursor = resolver
                .query(Data.CONTENT_URI,
                        projection,
                        selection,
                        new String[] {
                                "com.google", "%" + query + "%", "%" + query + "%", "%@%"
                        },
                        Data.TIMES_CONTACTED + " DESC, " + Data.CONTACT_ID + " ASC LIMIT "
                                + limit * 2);
        List<PhoneContact> nonePodioPhonebookContactsWithEmail = createPhoneContactList(resolver,
                cursor);
        if (nonePodioPhonebookContactsWithEmail.size() > limit) {
            nonePodioPhonebookContactsWithEmail = nonePodioPhonebookContactsWithEmail.subList(0,
                    limit);
        }
        return nonePodioPhonebookContactsWithEmail;
    }

    /**
     * Lookup the profile id for a specified raw contact
     * 
     * @param resolver a content resolver
     * @param rawContactUri the raw contact to lookup the profile id for
     * @return the corresponding profile id
     */
    public static int lookupProfileIdFromRawContact(ContentResolver resolver,
            Uri rawContactUri) {
        // Stays 0 when the URI yields no row.
        int userId = 0;
        Cursor c =
                resolver.query(rawContactUri, null, null, null, null);
        try {
            if ((c != null) && c.moveToFirst()) {
                // The profile id is read from DATA1 of the first row only.
                userId = c.getInt(c.getColumnIndex(Data.DATA1));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userId;
    }

    /**
     * Looks up the raw contact for a specified user and system ID and returns the ID for this raw
     * contact (or zero if the supplied user hasn't been added to the contacts database).
     * 
     * @param resolver a content resolver
     * @param userId the ID for the raw profile
     * @return the raw contact's ID, or zero if the supplied user hasn't been added to the contacts
     *         database
     */
    private static long lookupRawContact(ContentResolver resolver, long userId) {
        // Finds raw contacts of this app's account type whose SOURCE_ID equals userId.
        final Cursor c =
                resolver.query(UserIdQuery.CONTENT_URI, UserIdQuery.PROJECTION,
                        UserIdQuery.SELECTION,
                        new String[] {
                            String
                                    .valueOf(userId)
                        }, null);
        // Stays 0 if the cursor is empty.
        long rawContactId = 0;
        try {
            if (c != null && c.moveToFirst()) {
                ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                do {
                    rawContactId = c.getLong(0);
                    int user_id =
                            c.getInt(c.getColumnIndex(RawContacts.SYNC1));
                    // A row whose SYNC1 equals a positive userId has its raw contact and all Data
                    // rows of that raw contact queued for deletion, and the result is reset to 0.
                    // A profile id of 0 never triggers these deletions.
                    if (userId > 0 && user_id == userId) {
                        Uri rawContactUri =
                                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);

                        operations.add(ContentProviderOperation.newDelete(
                                rawContactUri.buildUpon()
                                        .appendQueryParameter(
                                                ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                        .build())
                                .withYieldAllowed(false)
                                .build());

                        operations.add(ContentProviderOperation.newDelete(
                                Data.CONTENT_URI.buildUpon()
                                        .appendQueryParameter(
                                                ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                        .build())
                                .withYieldAllowed(false)
                                .withSelection(Data.RAW_CONTACT_ID + "=?",
                                        new String[] {
                                            String.valueOf(rawContactId)
                                        })
                                .build());
                        // The returned id is the _ID of the last row read, unless that row was
                        // queued for deletion. In that case 0 is returned and the caller adds a
                        // fresh contact.
                        rawContactId = 0;
                    }

                } while (c.moveToNext());
                try {
                    // Runs even when nothing was queued. Deletion failures leave the result
                    // unchanged.
                    resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (RemoteException e) {
                    // Failed deletions are ignored
                } catch (OperationApplicationException e) {
                    // Failed deletions are ignored
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rawContactId;
    }

    /**
     * Parse the supplied JSON node into a {@link ContactProfile}.
     */
    private static ContactProfile parseJSONToContact(JsonNode jsonContactRepresentation) {
        ContactProfile contact = new ContactProfile();
        // Missing text fields read as an empty string, and missing numeric fields read as 0.
        contact.about = jsonContactRepresentation.path("about").asText();
        // Ensures address always has at least one element when the key is absent. updateContact
        // reads address[0] without a length check.
        if (jsonContactRepresentation.has("address"))
            contact.address = AppUtils.getNodeAsArray(jsonContactRepresentation, "address");
        else
            contact.address = new String[1];
        // zip, city, state and country keep the ContactProfile defaults when their keys are absent.
        if (jsonContactRepresentation.has("zip"))
            contact.zip = jsonContactRepresentation.path("zip").asText();
        if (jsonContactRepresentation.has("city"))
            contact.city = jsonContactRepresentation.path("city").asText();
        if (jsonContactRepresentation.has("state"))
            contact.state = jsonContactRepresentation.path("state").asText();
        if (jsonContactRepresentation.has("country"))
            contact.country = jsonContactRepresentation.path("country").asText();
        contact.avatar = jsonContactRepresentation.path("avatar").asText();
        contact.im = AppUtils.getNodeAsArray(jsonContactRepresentation, "im");
        contact.location = AppUtils.getNodeAsArray(jsonContactRepresentation, "location");
        contact.mail = AppUtils.getNodeAsArray(jsonContactRepresentation, "mail");
        // The name is capitalised before it is stored, so the update path compares the capitalised
        // form.
        contact.name = AppUtils.capitalise(jsonContactRepresentation.path("name").asText());
        contact.organization = jsonContactRepresentation.path("organization").asText();
        contact.profileId = jsonContactRepresentation.path("profile_id").asInt();
        contact.phone = AppUtils.getNodeAsArray(jsonContactRepresentation, "phone");
        contact.skype = jsonContactRepresentation.path("skype").asText();
        contact.linkedin = jsonContactRepresentation.path("linkedin").asText();
        contact.twitter = jsonContactRepresentation.path("twitter").asText();
        contact.title = AppUtils.getNodeAsArray(jsonContactRepresentation, "title");
        contact.url = AppUtils.getNodeAsArray(jsonContactRepresentation, "url");
        contact.userId = jsonContactRepresentation.path("user_id").asInt();
        contact.type = jsonContactRepresentation.path("type").asText();
        return contact;
    }

    /**
     * Sets whether the ungrouped contacts of the account are visible
     * 
     * @param context the Context
     * @param visible whether contacts should be visible
     */
    public static void setAccountContactsVisibility(Context context, Account account,
            boolean visible) {
        ContentValues values = new ContentValues();
        values.put(Settings.ACCOUNT_NAME, account.name);
        values.put(Settings.ACCOUNT_TYPE, account.type);
        // Sets whether this account's contacts that belong to no group are shown.
        values.put(Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
        context.getContentResolver().insert(Settings.CONTENT_URI, values);
    }

    /**
     * Updates the contact details for an existing contact from the supplied Contact
     * 
     * @param resolver the content resolver to use
     * @param contact the contact which contains the latest set of data
     * @param updateStatus whether to update the profile status update for the contact
     * @param updateAvatar whether to update the avatar image for the contact
     * @param inSync whether the operations are part of a sync
     * @param rawContactId the unique Id for this rawContact in contacts provider
     * @param batchOperation allow us to batch together multiple operations into a single provider
     *            call
     */
    private static void updateContact(Context context, ContentResolver resolver, ContactProfile contact,
            boolean updateStatus, boolean updateAvatar, boolean inSync,
            long rawContactId,
            long groupId,
            BatchOperation batchOperation) {
        boolean existingAbout = false;
        boolean existingSkype = false;
        boolean existingGroupMembership = false;
        boolean existingAvatar = false;
        boolean existingTitle = false;
        boolean existingStructuredPostal = false;
        String address = null;
        if (contact.address.length > 0)
            address = contact.address[0];
        // Fetches every Data row of this raw contact. Each row is matched against the incoming
        // contact by its MIME type.
        final Cursor c = resolver.query(DataQuery.CONTENT_URI, DataQuery.PROJECTION,
                DataQuery.SELECTION,
                new String[] {
                    String.valueOf(rawContactId)
                }, null);
        final ContactOperations contactOp =
                ContactOperations.updateExistingContact(context, rawContactId, inSync,
                        batchOperation);

        // The counters pair existing rows, in cursor order, with list entries. Entries left over
        // after the loop are added as new rows.
        int emailCounter = 0;
        String[] emails = contact.mail;
        int phoneCounter = 0;
        String[] phones = contact.phone;
        int urlCounter = 0;
        String[] urls = contact.url;
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                final String mimeType = c.getString(2);
                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    contactOp.updateName(uri,
                            c.getString(DataQuery.COLUMN_GIVEN_NAME),
                            c.getString(DataQuery.COLUMN_FAMILY_NAME),
                            c.getString(DataQuery.COLUMN_FULL_NAME),
                            contact.name, null, null);
                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    // An empty incoming list deletes every existing row of that kind.
                    if (emails.length == 0)
                        contactOp.addDeleteOp(uri);
                    else if (emailCounter < emails.length) {
                        contactOp.updateEmail(emails[emailCounter++], uri);
                    }
                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    if (phones.length == 0)
                        contactOp.addDeleteOp(uri);
                    else if (phoneCounter < phones.length) {
                        contactOp.updatePhone(phones[phoneCounter++], uri);
                    }
                } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                    // Only the first title is used. An empty or blank first title deletes the
                    // Organization row.
                    if (contact.title.length == 0 || AppUtils.isEmptyText(contact.title[0]))
                        contactOp.addDeleteOp(uri);
                    else {
                        existingTitle = true;
                        contactOp.updateTitle(contact.title[0], uri);
                    }
                } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                    if (urls.length == 0)
                        contactOp.addDeleteOp(uri);
                    else if (urlCounter < urls.length) {
                        contactOp.updateUrl(urls[urlCounter++], uri);
                    }
                } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                    final int protocol = c.getInt(DataQuery.COLUMN_IM_PROTOCOL);
                    // Only Skype rows are managed here. IM rows for other protocols are left
                    // untouched.
                    if (protocol == Im.PROTOCOL_SKYPE) {
                        if (TextUtils.isEmpty(contact.skype))
                            contactOp.addDeleteOp(uri);
                        else {
                            existingSkype = true;
                            contactOp.updateIm(contact.skype, uri);
                        }
                    }
                } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                    // Update note if we have one
                    if (!TextUtils.isEmpty(contact.about) && !existingAbout) {
                        existingAbout = true;
                        contactOp.updateAbout(contact.about, uri);
                    } else {
                        contactOp.addDeleteOp(uri);
                    }
                } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                    // The postal row is deleted only when every address part is empty.
                    if (TextUtils.isEmpty(address)
                            && TextUtils.isEmpty(contact.zip)
                            && TextUtils.isEmpty(contact.city)
                            && TextUtils.isEmpty(contact.state)
                            && TextUtils.isEmpty(contact.country))
                        contactOp.addDeleteOp(uri);
                    else {
                        existingStructuredPostal = true;
                        contactOp.updateAddress(address, contact.zip, contact.city,
                                contact.state, contact.country, uri);
                    }
                } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                    // An existing photo row is always updated, even when avatarId is empty.
                    existingAvatar = true;
                    contactOp.updateAvatar(contact.avatar, uri);
                } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                    // Only the presence of a membership row counts. Its group id is not compared
                    // with groupId.
                    existingGroupMembership = true;
                }
            }
        } finally {
            c.close();
        }

        // Add missing entry
        if (!existingGroupMembership) {
            contactOp.addGroupMembership(groupId);
        }

        // Add phone numbers
        String[] newPhones = new String[phones.length - phoneCounter];
        for (int i = phoneCounter; i < phones.length; i++) {
            newPhones[i - phoneCounter] = phones[i];
        }
        contactOp.addPhones(newPhones);

        // Add email address
        String[] newEmails = new String[emails.length - emailCounter];
        for (int i = emailCounter; i < emails.length; i++) {
            newEmails[i - emailCounter] = emails[i];
        }
        contactOp.addEmails(newEmails);

        // Add title
        if (!existingTitle) {
            contactOp.addTitle(contact.title);
        }

        // Add urls
        String[] newUrls = new String[urls.length - urlCounter];
        for (int i = urlCounter; i < urls.length; i++) {
            newUrls[i - urlCounter] = urls[i];
        }
        contactOp.addUrls(newUrls);

        // Add Skype
        if (!existingSkype) {
            contactOp.addSkype(contact.skype);
        }

        // Add note
        if (!existingAbout) {
            contactOp.addAbout(contact.about);
        }

        // Add structured postal
        if (!existingStructuredPostal) {
            contactOp.addAddress(address, contact.zip, contact.city,
                    contact.state, contact.country);
        }
        // Add avatar
        if (!existingAvatar) {
            contactOp.addAvatar(contact.avatar);
        }
    }

    /**
     * Constants for a query to find a contact given a particular user ID and account type.
     */
    private static final class UserIdQuery {

        /**
         * Restricts matches to raw contacts of the "com.jalsalio" account type. The profile id is
         * compared as text against SOURCE_ID.
         */
        public static final String SELECTION =
                RawContacts.ACCOUNT_TYPE + "='" + "com.jalsalio" + "'" +
                        " AND " + RawContacts.SOURCE_ID + "=?";

        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

        // Contact record query parameters
        public static final String[] PROJECTION = new String[] {
                RawContacts._ID,
                RawContacts.CONTACT_ID,
                RawContacts.SYNC1
        };

        // The column in the cursor that contains the raw contact ID
        public static final int COLUMN_RAW_CONTACT_ID = 0;
    }

    /**
     * Constants for a query to get contact data for a given rawContactId
     */
    private static final class DataQuery {
        /**
         * The COLUMN_* indices below depend on this order. COLUMN_FULL_NAME is DATA1,
         * COLUMN_GIVEN_NAME is DATA2, COLUMN_FAMILY_NAME is DATA3 and COLUMN_IM_PROTOCOL is DATA5,
         * so reordering this array breaks them.
         */
        public static final String[] PROJECTION = new String[] {
                Data._ID,
                RawContacts.SOURCE_ID,
                Data.MIMETYPE,
                Data.DATA1,
                Data.DATA2,
                Data.DATA3,
                Data.DATA5,
                Data.DATA6,
                Data.DATA15,
                Data.SYNC1
        };

        // The column index for the _ID column
        public static final int COLUMN_ID = 0;
        // The column index for the MIMETYPE column
        public static final int COLUMN_MIMETYPE = 2;
        // The column index for the DATA1 column
        public static final int COLUMN_DATA1 = 3;
        // The column index for the DATA2 column
        public static final int COLUMN_DATA2 = 4;
        // The column index for the DATA3 column
        public static final int COLUMN_DATA3 = 5;
        // The column index for the DATA5 column
        public static final int COLUMN_DATA5 = 6;
        // The column index for the family (last) name.
        public static final int COLUMN_FAMILY_NAME = 5;
        // The column index for the given (first) name.
        public static final int COLUMN_GIVEN_NAME = 4;
        // The column index for the full name.
        public static final int COLUMN_FULL_NAME = 3;

        // The column index for the IM protocol
        public static final int COLUMN_IM_PROTOCOL = 6;

        /**
         * Selects all Data rows belonging to one raw contact.
         */
        public static final String SELECTION = Data.RAW_CONTACT_ID + "=?";

        public static final Uri CONTENT_URI = Data.CONTENT_URI;
    }

    /**
     * Constants for the query to get a contact ID and display name
     */
    public static final class ContactQuery {
        public static final String[] PROJECTION = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        /**
         * These indices follow the order of PROJECTION above.
         */
        public static final int COLUMN_ID = 0;

        public static final int COLUMN_DISPLAY_NAME = 1;

        /*
         * Prevents instantiation
         */
        private ContactQuery() {
        }
    }
}
