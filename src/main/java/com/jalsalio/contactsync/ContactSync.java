/*
 * Mirrors a JSON list of remote profiles into the Android contacts provider under one sync
 * account, and reads the device's Google-account data rows to build ranked contact lists. On the
 * sync path, syncContactsFromJson parses each element with parseProfile and hands the list to
 * syncAccountContacts. For each profile, deleteStaleContacts removes matching raw contacts and
 * reports a surviving raw contact id, which selects updateContactData or addRawContact; both queue
 * work in one shared BatchOperation that is flushed every 50 operations and at the end. On the
 * read path, queryAllContacts or queryContactsByName fetch rows containing '@', and
 * loadContactSuggestions or loadRankedContacts fold them per contact id and attach photos before
 * the public getters trim to the limit. The groupId passed into the sync comes from
 * getOrCreateGroupId.
 */
package com.jalsalio.contactsync;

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
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalsalio.pojos.Contact;
import com.jalsalio.pojos.ContactProfile;
import com.jalsalio.utils.AppUtils;

import app.contacts.PhoneContact;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class ContactSync {
    public static final String TAG = "SampleSyncAdapter";
    // name of the sync group the contact belongs to
    private static final String GROUP_TITLE = "Podio";

    /**
     * Builds a brand-new raw contact for the account, keyed by profileId, by chaining one insert
     * per profile field; only the first address element is used as the street.
     */
    private static void addRawContact(Context context, Account account, ContactProfile profile, long groupId, boolean fullSync, BatchOperation batchOperation) {
        ContactDataBuilder builder = ContactDataBuilder.createWithAccount(context, profile.profileId, account, fullSync, batchOperation);
        String streetName = null;
        // An empty address array leaves streetName null, so the postal insert receives null
        // instead of reading past the end.
        if (profile.address.length > 0) {
            streetName = profile.address[0];
        }

        builder.insertName(profile.name, null, null).insertEmails(profile.mail)
                .insertPhones(profile.phone).insertOrganization(profile.title).insertWebsites(profile.url)
                .insertIm(profile.skype).insertNote(profile.about)
                .insertPostalAddress(streetName, profile.zip, profile.city, profile.state, profile.country).insertGroupMembership(groupId)
                .ignoreField(profile.avatar, null);
        // Runs after the chained inserts, with profile.profileId passed in.
        builder.insertPodioProfile(profile.profileId);
    }

    /**
     * Being static synchronized, calls run one at a time on the class lock, so one sync's stale
     * scan and queued writes are not interleaved with another sync's.
     */
    private static synchronized void syncAccountContacts(Context context, Account account, List<ContactProfile> profiles, long groupId) {
        ContentResolver resolver = context.getContentResolver();
        // A single BatchOperation collects the queued writes for every profile in the list.
        BatchOperation batchOperation = new BatchOperation(context, resolver);

        for (ContactProfile profile : profiles) {
            // deleteStaleContacts applies its deletes at once, before anything queued here; a
            // return of 0 means no raw contact survived for this profile.
            long rawId = deleteStaleContacts(resolver, profile.profileId);
            if (rawId != 0) {
                updateContactData(context, resolver, profile, true, true, true, rawId, groupId, batchOperation);
            } else {
                addRawContact(context, account, profile, groupId, true, batchOperation);
            }

            // The size is checked only after a whole profile is queued, so a flushed batch can
            // exceed 50 by up to one profile's operations.
            if (batchOperation.size() >= 50) {
                batchOperation.apply();
            }
        }
        // Flushes whatever remains after the loop; with an empty profile list, nothing has been
        // queued.
        batchOperation.apply();
    }

    /**
     * Jackson's size() is 0 for non-container nodes, so a non-array input yields an empty list,
     * and the sync then runs with no profiles.
     */
    public static void syncContactsFromJson(JsonNode profileJson, Context context, Account account, long groupId) {
        List<ContactProfile> profiles = new ArrayList<ContactProfile>();

        for(int i = 0; i < profileJson.size(); i++) {
            profiles.add(parseProfile(profileJson.get(i)));
        }

        syncAccountContacts(context, account, profiles, groupId);
    }

    /**
     * The index constants must match the position of each column in PROJECTION: 0 for _ID, 1 for
     * DISPLAY_NAME.
     */
    public static final class ContactsQuery {
        private ContactsQuery() {
        }

        public static final String[] PROJECTION = {Contacts._ID, Contacts.DISPLAY_NAME,};


        public static final int ID_INDEX = 0;
        public static final int DISPLAY_NAME_INDEX = 1;

    }


    /**
     * Folds phone data rows into one PhoneContact per contact id, keeping first-seen order, which
     * follows the cursor's sort order. It closes the cursor before returning, so callers must not
     * reuse it.
     */
    private static List<PhoneContact> loadRankedContacts(ContentResolver resolver, Cursor phones) {
        List<PhoneContact> contacts = new ArrayList<PhoneContact>();

        if (phones.moveToFirst()) {
            // The SparseArray finds an already-seen contact by its int id, and the list holds the
            // same objects in order.
            SparseArray<PhoneContact> phonesParsed = new SparseArray<PhoneContact>();

            do {
                final int id = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                final int timesContacted = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED));


                PhoneContact phone = phonesParsed.get(id);

                // timesContacted is taken from the first row of a contact; later rows for the same
                // id only call setName, setPhoneNumber and setAvatar again.
                if (phone == null) {
                    phone = new PhoneContact(id, timesContacted);
                    phonesParsed.put(id, phone);
                    contacts.add(phone);
                }

                phone.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                phone.setPhoneNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                // A separate photo query runs for every row, including repeated rows of the same
                // contact.
                final int photoId = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                // The photo id is used as a Data row id, and only that row's PHOTO blob is read.
                Cursor photoQuery = resolver.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                        new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);

                if (photoQuery.moveToFirst()) {
                    byte[] data = photoQuery.getBlob(photoQuery.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                    if (data != null) {
                        // BitmapFactory returns null for bytes it cannot decode, and that null is
                        // passed on as the avatar.
                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                        phone.setAvatar(photo);
                    }
                }

                // Each photo cursor is closed inside the loop so that cursors do not pile up
                // across rows.
                photoQuery.close();
            } while (phones.moveToNext());
        }

        phones.close();
        return contacts;
    }

    @SuppressLint("InlinedApi")
    private static List<Contact> loadContactSuggestions(ContentResolver resolver, Cursor suggestions) {
        List<Contact> contacts = new ArrayList<Contact>();
        // Counts cursor rows, not contacts, so gaps appear in the ranks when one contact has
        // several rows.
        int i = 0;

        if (suggestions.moveToFirst()) {
            SparseArray<Contact> contactsParsed = new SparseArray<Contact>();

            do {
                final int id = suggestions.getInt(suggestions.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                final int timeContacted = suggestions.getInt(suggestions.getColumnIndex(ContactsContract.CommonDataKinds.Email.TIMES_CONTACTED));

                Contact contact = contactsParsed.get(id);

                if (contact == null) {
                    contact = new Contact(id, timeContacted);
                    contactsParsed.put(id, contact);
                    contacts.add(contact);
                }

                contact.setName(suggestions.getString(suggestions.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
                contact.setEmail(suggestions.getString(suggestions.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));

                final int photoId = suggestions.getInt(suggestions.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_ID));

                Cursor photoQuery = resolver.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                        new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);

                if (photoQuery.moveToFirst()) {
                    byte[] data = photoQuery.getBlob(photoQuery.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                    if (data != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                        contact.setIconBitmap(photo);
                    }
                }

                photoQuery.close();
                // Runs on every row, so a contact keeps the index of its last row: rows for ids 7,
                // 7, 9 give contact 7 rank 1 and contact 9 rank 2.
                contact.setRelevanceRank(i++);
            } while (suggestions.moveToNext());
        }

        suggestions.close();
        return contacts;
    }

    /**
     * given a context and an account return the local sync groupId
     *
     * @param context App Context
     * @param account Any Account
     * @return group Id
     */
    @SuppressLint("InlinedApi")
    public static long getOrCreateGroupId(Context context, Account account) {
        // 0 stands for "not found", which assumes real group row ids are never 0.
        long groupId = 0;

        ContentResolver resolver = context.getContentResolver();
        Uri groupsUri = Groups.CONTENT_URI;

        // Looks up the group by account name, account type and the fixed GROUP_TITLE.
        Cursor cursor = resolver.query(groupsUri,
                new String[]{Groups._ID},
                Groups.ACCOUNT_NAME + "=? AND " +
                        Groups.ACCOUNT_TYPE + "=? AND " +
                        Groups.TITLE + "=?",
                new String[]{account.name, account.type, GROUP_TITLE}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is Groups._ID from the projection; if several groups match, the first
                // row returned is used.
                groupId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // no group found create and return the id
        if (groupId == 0) {
            // Creates the group as visible and read-only for the same account and title, so the
            // next lookup finds it.
            ContentValues values = new ContentValues();
            values.put(Groups.ACCOUNT_NAME, account.name);
            values.put(Groups.ACCOUNT_TYPE, account.type);
            values.put(Groups.TITLE, GROUP_TITLE);
            values.put(Groups.GROUP_VISIBLE, 1);
            values.put(Groups.GROUP_IS_READ_ONLY, 1);

            Uri resultUri = resolver.insert(groupsUri, values);

            // If the insert returns no URI, the method returns 0.
            if (resultUri != null) {
                // parseId takes the numeric last path segment of the new group's URI.
                groupId = ContentUris.parseId(resultUri);
            }
        }

        return groupId;
    }

    /**
     * Retrieve the most contacted e-mail contacts from the native contact db.
     *
     * @param resolver content resolver to query
     * @param limit maximum number of contacts
     * @return list of contacts
     */
    public static List<Contact> getTopContacts(ContentResolver resolver, int limit) {

        // The query asks for limit*2 rows, because one contact can span several rows; for example,
        // limit 5 fetches up to 10 rows, and if those fold into 7 contacts, the first 5 are kept.
        Cursor emailCursor = queryAllContacts(resolver, limit);
        List<Contact> accounts = loadContactSuggestions(resolver, emailCursor);

        if (accounts.size() > limit) {
            // subList returns a view backed by the folded list; lists shorter than the limit are
            // returned whole.
            accounts = accounts.subList(0, limit);
        }

        return accounts;
    }

    /**
     * Matches the constraint against the display name or data1, then folds the rows into
     * PhoneContacts and trims the result to limit.
     */
    public static List<PhoneContact> searchRankedContacts(ContentResolver resolver, int limit, String constraint) {
        Cursor emailCursor = queryContactsByName(resolver, limit, constraint);
        List<PhoneContact> contacts = loadRankedContacts(resolver, emailCursor);

        if (contacts.size() > limit) {
            contacts = contacts.subList(0, limit);
        }

        return contacts;
    }

    /**
     * Same name search as searchRankedContacts, but folds the rows into Contacts carrying
     * relevance ranks.
     */
    public static List<Contact> searchContactSuggestions(ContentResolver resolver, int limit, String constraint) {
        Cursor emailCursor = queryContactsByName(resolver, limit, constraint);
        List<Contact> contacts = loadContactSuggestions(resolver, emailCursor);

        if (contacts.size() > limit) {
            contacts = contacts.subList(0, limit);
        }

        return contacts;
    }


    /**
     * Ranks all email-bearing Google-account rows, with no name filter, into PhoneContacts trimmed
     * to limit.
     */
    public static List<PhoneContact> getRankedContacts(ContentResolver resolver, int limit) {

        Cursor emailCursor = queryAllContacts(resolver, limit);
        List<PhoneContact> contacts = loadRankedContacts(resolver, emailCursor);

        if (contacts.size() > limit) {
            contacts = contacts.subList(0, limit);
        }

        return contacts;
    }

    /**
     * Query data1 from the first row of Contacts Db.
     *
     * @param resolver content resolver to query
     * @param dataUri uri of the rows to read
     * @return data1 value or 0 if no result.
     */
    public static int queryFirstDataInt(ContentResolver resolver, Uri dataUri) {
        // 0 is returned both when no row exists and when DATA1 itself holds 0, so callers cannot
        // tell these apart.
        int result = 0;
        // A null projection loads every column, and DATA1 is then located by name.
        Cursor c = resolver.query(dataUri, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                result = c.getInt(c.getColumnIndex(Contacts.Data.DATA1));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }



    /**
     * Finds the raw contacts that carry a profile id as SOURCE_ID, limited to the hard-coded
     * account type; SYNC1 is read by column name rather than by index.
     */
    private static final class RawContactQuery {
        private RawContactQuery() {
        }

        public static final String[] PROJECTION = {
                RawContacts._ID,
                RawContacts.CONTACT_ID,
                RawContacts.SYNC1
        };

        public static final String SELECTION = RawContacts.ACCOUNT_TYPE + "='com.jalsalio' AND " + RawContacts.SOURCE_ID + "=?";

        public static final int ID_INDEX = 0;

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    }

    /**
     * Each DATA*_INDEX constant and the matching DATA*_COLUMN constant hold the same position in
     * PROJECTION (3 for DATA1, 4 for DATA2, 5 for DATA3, 6 for DATA5), so reordering PROJECTION
     * means updating both sets.
     */
    private static final class DataQuery {
        private DataQuery() {
        }

        public static final String[] PROJECTION = {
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

        /**
         * Bound with the raw contact id, so only that raw contact's data rows are returned.
         */
        public static final String SELECTION = Data.RAW_CONTACT_ID + "=?";

        public static final int ID_INDEX = 0;

        public static final int MIMETYPE_INDEX = 2;

        public static final int DATA1_INDEX = 3;

        public static final int DATA2_INDEX = 4;

        public static final int DATA3_INDEX = 5;

        public static final int DATA5_INDEX = 6;


        // Constants for the data columns, shortcuts for the data1 - data5 fields

        public static final int DATA1_COLUMN = 3;

        public static final int DATA2_COLUMN = 4;

        public static final int DATA3_COLUMN = 5;

        public static final int DATA5_COLUMN = 6;


        public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
    }

    /**
     * Scans raw contacts inside the db to remove outdated and items to be deleted.
     *
     * @param resolver content resolver to query
     * @param profileVersion profile id stored as source id of the raw contact
     * @return raw id of left over node, for edition and update
     */
    private static long deleteStaleContacts(ContentResolver resolver, long profileVersion) {
        // Scans every raw contact whose SOURCE_ID equals the profile id. Rows whose SYNC1 also
        // equals it are deleted together with their data rows; any other row becomes the candidate
        // for updating. Because rawId follows cursor order, the last row decides: a kept row and
        // then a deleted row return 0, while a deleted row and then a kept row return the kept
        // row's id.
        Cursor c = resolver.query(RawContactQuery.CONTENT_URI,
                RawContactQuery.PROJECTION, RawContactQuery.SELECTION,
                new String[]{String.valueOf(profileVersion)}, null);
        long rawId = 0;
        try {
            if (c != null && c.moveToFirst()) {
                // Prepare to remove dangling raw contacts
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                do {
                    long contactId = c.getLong(RawContactQuery.ID_INDEX);
                    // SYNC1 is read as an int and compared with the long profile id.
                    int sync1 = c.getInt(c.getColumnIndex(RawContacts.SYNC1));

                    // A profile id of 0 or less never deletes anything, so every row survives and
                    // the id of the last row is returned.
                    if (profileVersion > 0 && sync1 == profileVersion) { // is old data delete it
                        // CALLER_IS_SYNCADAPTER=true makes the provider remove the raw contact
                        // outright instead of only flagging it as deleted.
                        ops.add(ContentProviderOperation.newDelete(
                                        ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId)
                                                .buildUpon()
                                                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                                .build()
                                )
                                        .withYieldAllowed(false)
                                        .build()
                        );

                        // Removes the data rows that belong to the deleted raw contact, selected
                        // by RAW_CONTACT_ID.
                        ops.add(ContentProviderOperation.newDelete(
                                ContactsContract.Data.CONTENT_URI.buildUpon()
                                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                        .build()
                        )
                                .withYieldAllowed(false)
                                .withSelection(Data.RAW_CONTACT_ID + "=?",
                                        new String[]{String.valueOf(contactId)})
                                .build()
                        );
                        rawId = 0; // ignore as it has to be removed.
                    } else {
                        rawId = contactId;
                    }
                } while (c.moveToNext());

                try {
                    // Runs at once and independently of BatchOperation, even when ops is empty;
                    // failures are swallowed, and rawId is returned either way.
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException ignored) {
                }

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        // Returns 0 when the query gives no cursor or no rows.
        return rawId;

    }


    /**
     * Converts JsonNode to Contact Profile
     *
     * @param userJson json of a single profile
     * @return the parsed profile
     */
    private static ContactProfile parseProfile(JsonNode userJson) {
        // path() gives a missing node instead of null for absent keys; in Jackson, asText() on
        // such a node yields "" and asInt() yields 0.
        ContactProfile contact = new ContactProfile();

        contact.about = userJson.path("about").asText();
        if (userJson.has("address")) {
            contact.address = AppUtils.parseStringArrayField(userJson, "address");
        } else {
            // When "address" is absent, address gets one null element rather than none, so
            // address[0] reads in updateContactData stay in bounds. TextUtils.isEmpty treats that
            // null as empty.
            contact.address = new String[1];
        }
        // zip, city, state and country are set only when their key exists; otherwise they keep
        // whatever value ContactProfile gives them.
        if (userJson.has("zip")) {
            contact.zip = userJson.path("zip").asText();
        }
        if (userJson.has("city")) {
            contact.city = userJson.path("city").asText();
        }
        if (userJson.has("state")) {
            contact.state = userJson.path("state").asText();
        }
        if (userJson.has("country")) {
            contact.country = userJson.path("country").asText();
        }
        contact.avatar = userJson.path("avatar").asText();

        contact.im = AppUtils.parseStringArrayField(userJson, "im");
        contact.location = AppUtils.parseStringArrayField(userJson, "location");
        contact.mail = AppUtils.parseStringArrayField(userJson, "mail");
        // The name is capitalized before storage, so it is compared and written in that form.
        contact.name = AppUtils.capitalize(userJson.path("name").asText());
        contact.organization = userJson.path("organization").asText();
        // An absent profile_id becomes 0, which makes deleteStaleContacts skip all deletes for
        // that profile.
        contact.profileId = userJson.path("profile_id").asInt();
        contact.phone = AppUtils.parseStringArrayField(userJson, "phone");
        contact.skype = userJson.path("skype").asText();
        contact.linkedin = userJson.path("linkedin").asText();
        contact.twitter = userJson.path("twitter").asText();
        contact.title = AppUtils.parseStringArrayField(userJson, "title");
        contact.url = AppUtils.parseStringArrayField(userJson, "url");

        contact.userId = userJson.path("user_id").asInt();
        contact.type = userJson.path("type").asText();


        return contact;
    }

    /**
     * Selects Google-account data rows whose display name or data1 contains the constraint and
     * whose data1 contains '@', without filtering on mimetype. LIMIT is appended to the sort
     * clause as limit*2. The constraint is bound as a LIKE argument, so any '%' or '_' in it still
     * acts as a wildcard.
     */
    private static Cursor queryContactsByName(ContentResolver resolver, int limit, String constraint) {
        return resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        "contact_id",
                        "mimetype",
                        "display_name",
                        "data1",
                        "photo_id",
                        "times_contacted",
                        "account_type"
                },
                RawContacts.ACCOUNT_TYPE + "=? AND (" + Contacts.DISPLAY_NAME + " LIKE ? OR " + "data1 LIKE ?)" + " AND data1 LIKE ?",
                new String[]{"com.google", "%" + constraint + "%", "%" + constraint + "%", "%@%"},
                "times_contacted DESC, contact_id ASC LIMIT " + limit * 2);

    }

    /**
     * Same query as queryContactsByName without the name filter: Google-account rows whose data1
     * contains '@', sorted by times_contacted.
     */
    private static Cursor queryAllContacts(ContentResolver resolver, int limit) {
        return resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        "contact_id",
                        "mimetype",
                        "display_name",
                        "data1",
                        "photo_id",
                        "times_contacted",
                        "account_type"
                },
                RawContacts.ACCOUNT_TYPE + "=?" + " AND data1 LIKE ?",
                new String[]{"com.google", "%@%"},
                "times_contacted DESC, contact_id ASC LIMIT " + limit * 2);
    }

    /**
     * Inserts a Settings row for the account that sets whether contacts outside any group are
     * shown, stored as 1 or 0.
     */
    public static void setUngroupedVisible(Context context, Account account, boolean visible) {
        ContentValues v = new ContentValues();
        v.put(Settings.ACCOUNT_NAME, account.name);
        v.put(Settings.ACCOUNT_TYPE, account.type);
        v.put(Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);

        context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, v);
    }


    /**
     * Walks the raw contact's existing data rows and matches each to profile values by mimetype.
     * Email, phone and URL rows take new values in order; when a list is empty, its rows are
     * deleted, and when a list is shorter than its rows, the extra rows are left untouched. Items
     * without a row are inserted afterwards. For example, 1 email row and 3 mails replaces the row
     * with mail[0] and inserts mail[1] and mail[2].
     */
    private static void updateContactData(Context context, ContentResolver resolver, ContactProfile profile, boolean groupUpdate, boolean photoUpdate, boolean noteUpdate, long rawId, long groupId, BatchOperation batchOperation) {
        String data;
        String streetName = null;
        if (profile.address.length > 0) {
            streetName = profile.address[0];
        }
        Cursor u = resolver.query(DataQuery.CONTENT_URI, DataQuery.PROJECTION, DataQuery.SELECTION,
                new String[]{String.valueOf(rawId)}, null);
        // Of the three boolean flags passed in, only noteUpdate is forwarded to the builder.
        ContactDataBuilder builder = ContactDataBuilder.ofRawContact(context, rawId, noteUpdate, batchOperation);

        // new data for the raw contact
        String[] newEmails = profile.mail;
        String[] newPhones = profile.phone;
        String[] newUrls = profile.url;


        try {
            // future emails
            int newEmailIndex = 0;
            // future phones
            int newPhoneIndex = 0;
            // future urls
            int newUrlIndex = 0;
            // future org
            boolean updateOrg = false;
            // These flags record which kinds were updated in place or found; a false flag triggers
            // an insert after the loop.
            boolean updateIm = false;
            boolean updateNote = false;
            boolean updateAddress = false;
            boolean updatePhoto = false;
            boolean updateGroup = false;
            // The cursor starts before the first row, so moveToNext visits every row, starting
            // with the first.
            while (u.moveToNext()) {
                long rId = u.getLong(DataQuery.ID_INDEX);
                String mimeType = u.getString(DataQuery.MIMETYPE_INDEX);
                Uri dataUri = ContentUris.withAppendedId(Data.CONTENT_URI, rId);


                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    // The existing given, family and display names (DATA2, DATA3, DATA1) are
                    // passed along with the new profile name.
                    builder.updateNameFields(dataUri, u.getString(DataQuery.DATA2_COLUMN),
                            u.getString(DataQuery.DATA3_COLUMN), u.getString(DataQuery.DATA1_COLUMN), profile.name, null, null);

                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {

                    if (newEmails.length == 0) {
                        builder.deleteRow(dataUri);
                    } else if (newEmailIndex < newEmails.length) {
                        builder.replaceData1(newEmails[newEmailIndex++], dataUri);
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    if (newPhones.length == 0) {
                        builder.deleteRow(dataUri);
                    } else if (newPhoneIndex < newPhones.length) {
                        builder.replaceData1Unchecked(newPhones[newPhoneIndex++], dataUri);
                    }
                } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                    // Every organization row gets title[0]. Only the first title is used here.
                    if (profile.title.length == 0 || AppUtils.isBlankValue(profile.title[0])) {
                        builder.deleteRow(dataUri);
                    } else {
                        builder.setData4IfNotEmpty(profile.title[0], dataUri);
                        updateOrg = true;
                    }


                } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                    if (newUrls.length == 0) {
                        builder.deleteRow(dataUri);
                    } else if (newUrlIndex < newUrls.length) {
                        data = newUrls[newUrlIndex++];
                        builder.setDataIfNotEmpty(data, dataUri);
                    }
                } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                    // Only Skype IM rows are updated or deleted; IM rows of other protocols are
                    // left unchanged.
                    int type = u.getInt(DataQuery.DATA5_COLUMN);
                    if (type == Im.PROTOCOL_SKYPE) {
                        if (!TextUtils.isEmpty(profile.skype)) {
                            builder.setData1IfNotEmpty(profile.skype, dataUri);
                            updateIm = true;
                        } else {
                            builder.deleteRow(dataUri);
                        }
                    }
                } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                    // Once one note row has been updated, updateNote is true, so any later note
                    // rows are deleted and one note remains.
                    if (TextUtils.isEmpty(profile.about) || updateNote) {
                        builder.deleteRow(dataUri);
                    } else {
                        // update existing
                        builder.setData1IfPresent(profile.about, dataUri);
                        updateNote = true;
                    }
                } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                    // Tests streetName, which is null when address is an empty
                    // array.
                    if (!TextUtils.isEmpty(streetName) ||
                            !TextUtils.isEmpty(profile.zip) ||
                            !TextUtils.isEmpty(profile.city) ||
                            !TextUtils.isEmpty(profile.state) ||
                            !TextUtils.isEmpty(profile.country)) {
                        builder.updatePostalAddress(streetName, profile.zip, profile.city, profile.state, profile.country, dataUri);
                        updateAddress = true;
                    } else {
                        builder.deleteRow(dataUri);
                    }


                } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                    builder.ignoreField(profile.avatar, dataUri);
                    // Marking the photo as found stops a second ignoreField call for a new row
                    // after the loop.
                    updatePhoto = true;
                } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                    // Only the presence of a membership row is checked; its group id is not
                    // compared with groupId.
                    updateGroup = true;
                }
            }
            u.close();

            // insert missing columns
            if (!updateGroup) {
                builder.insertGroupMembership(groupId);
            }

            // Copies the phones that no existing row took; for example, 3 phones and 1 phone row
            // give phones[1] and phones[2]. The length is never negative because the index stops
            // at the array length.
            String[] nullHelper = new String[newPhones.length - newPhoneIndex];
            for (int i = newPhoneIndex; i < newPhones.length; i++) {
                nullHelper[i - newPhoneIndex] = newPhones[i];
            }
            builder.insertPhones(nullHelper);

            // Same tail copy for emails that had no matching row.
            nullHelper = new String[newEmails.length - newEmailIndex];
            for (int i = newEmailIndex; i < newEmails.length; i++) {
                nullHelper[i - newEmailIndex] = newEmails[i];
            }
            builder.insertEmails(nullHelper);

            // Insert only when no organization row was updated. A row deleted because title was
            // blank also leaves this false, so insertOrganization then receives the blank title.
            if (!updateOrg) {
                builder.insertOrganization(profile.title);
            }

            // Same tail copy for URLs that had no matching row.
            nullHelper = new String[newUrls.length - newUrlIndex];
            for (int i = newUrlIndex; i < newUrls.length; i++) {
                nullHelper[i - newUrlIndex] = newUrls[i];
            }

            builder.insertWebsites(nullHelper);
            // updateIm stays false when there was no Skype row or when the Skype row was deleted
            // because profile.skype was empty.
            if (!updateIm) {
                builder.insertIm(profile.skype);
            }
            if (!updateNote) {
                builder.insertNote(profile.about);
            }
            // updateAddress stays false when no postal row existed or when every address field was
            // empty and the row was deleted.
            if (!updateAddress) {
                builder.insertPostalAddress(streetName, profile.zip, profile.city, profile.state, profile.country);
            }
            if (!updatePhoto) {
                builder.ignoreField(profile.avatar, null);
            }


        } finally {
            if (u != null) {
                u.close();
            }
        }

    }
}
