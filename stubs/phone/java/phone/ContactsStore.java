// The phone's contacts store (host code, no part of the program): a small stand-in for the provider of
// authority com.android.contacts, with what the app's contact sync calls: groups, settings, raw contacts
// and their data rows in an SQLite database in memory, so a second sync finds the rows of the first.
// list() prints the contacts as the phone's contacts app lists them.
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStore extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, title TEXT, group_visible INTEGER, group_is_read_only INTEGER)");
		db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT, sync1 TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15, data_sync1)");
		db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts");
		// Each raw contact is its own contact here, since contact_id is just the raw row's _id,
		// and photo_id and times_contacted are always 0. Android's contacts provider instead joins
		// raw contacts into contacts that have their own ids.
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.account_name, r.account_type, r.sourceid, r.sync1, r._id AS contact_id, n.data1 AS display_name, 0 AS photo_id, 0 AS times_contacted"
				+ " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Always gives null, where Android's contacts provider returns the MIME type of each
		// table's rows and items.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Query parameters such as account_name or caller_is_syncadapter are ignored, while
		// Android's contacts provider filters raw contacts and groups by account and handles a
		// sync adapter's calls separately.
		String table = table(uri);
		return db.query(table.equals("groups") || table.equals("settings") ? table : "view_" + table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are removed at once, and deleting a raw contact leaves its data rows in place.
		// Android's contacts provider only marks a raw contact deleted unless the call comes from
		// a sync adapter, and it removes the contact's data along with it.
		return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!Arrays.asList("groups", "settings", "raw_contacts", "data").contains(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	private static String where(Uri uri, String selection) {
		String row = uri.getPathSegments().size() > 1 ? "_id = ?" : null;
		return row == null ? selection : selection == null ? row : row + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<>();
		args.add(uri.getPathSegments().get(1));
		args.addAll(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	/** Each contact by its name, then its details: kind and value (an app's own kind: its label and text), as the phone's contacts app lists them. */
	static void list(ContentResolver resolver, PrintStream out) {
		out.println("-- contacts");
		String[] columns = {"contact_id", "display_name", "mimetype", "data2", "data3", "data1", "data4", "data7", "data8", "data9", "data10"};
		try (Cursor c = resolver.query(Data.CONTENT_URI, columns, null, null, "display_name, contact_id, _id")) {
			int row = -1;
			for (long shown = -1; c.moveToNext(); ) {
				if (c.getLong(0) != shown) {
					shown = c.getLong(0);
					out.println("[" + ++row + "] \"" + c.getString(1) + "\"");
				}
				String kind = c.getString(2).substring(c.getString(2).lastIndexOf('/') + 1).replace("_v2", "");
				List<String> value = new ArrayList<>();
				for (int i = 5; i < columns.length; i++) {
					if (c.getString(i) != null && !c.getString(i).isEmpty()) {
						value.add(c.getString(i));
					}
				}
				if (kind.contains(".")) {
					kind = String.valueOf(c.getString(3));
					value = List.of(String.valueOf(c.getString(4)));
				}
				if (!kind.equals("name") && !kind.equals("group_membership") && !kind.equals("photo")) {
					out.println("[" + row + "] " + kind + " \"" + String.join(", ", value) + "\"");
				}
			}
		}
	}
}
