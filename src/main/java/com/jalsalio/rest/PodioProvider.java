/*
 * Answers getType by running the URI through one static UriMatcher, filled once when the class
 * loads, and returning a vendor MIME string for the match code, or an empty string when nothing
 * matches. delete, insert, update and onCreate defer unchanged to the SQLite base class.
 * getWritableDatabase2 hands callers the base class's writable database directly.
 */
package com.jalsalio.rest;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;

/**
 * Content provider for the com.jalsalio authority; reads and writes go to the SQLite base class, and
 * this class mainly maps URIs to MIME types.
 */
public class PodioProvider extends SQLiteContentProviderImpl {

	/**
	 * Equal to the string getType returns for MATCH_PROFILE, so the two must change together.
	 */
	public static final String CONTENT_TYPE_PROFILE = "vnd.android.cursor.item/vnd.com.podio.profile";

	/**
	 * Match codes only need to be distinct from each other and from UriMatcher.NO_MATCH, which is
	 * -1.
	 */
	private static final int MATCH_DASHBOARD = 18;
	private static final int MATCH_APPS_TO_ADD = 19;
	private static final int MATCH_CONTACTS = 2;
	private static final int MATCH_CONVERSATIONS = 8;
	private static final int MATCH_CONVERSATION_ITEM = 10;
	private static final int MATCH_COMMENTS = 777;
	private static final int MATCH_PROFILE = 1;
	private static final int MATCH_TASK_ITEM = 3;
	private static final int MATCH_ORG = 11;
	private static final int MATCH_TASKS = 6;
	private static final int MATCH_TASK_LIST = 12;
	private static final int MATCH_SEARCH_SUGGEST = 78;
	private static final int MATCH_APP = 17;
	private static final int MATCH_FILE = 933;
	private static final int MATCH_MESSAGES = 13;
	private static final int MATCH_GRANTS = 21;
	private static final int MATCH_ORGS = 22;
	private static final int MATCH_APP_VIEW = 23;
	private static final int MATCH_NOTIFICATION_INBOX = 24;
	private static final int MATCH_STREAM_OBJECT = 25;
	private static final int MATCH_NOTIFICATION_GROUP = 26;
	/**
	 * The root is built with NO_MATCH, so any path not registered below matches as -1 and falls
	 * through to the empty type in getType.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Every path is registered under the com.jalsalio authority; "#" matches one numeric
		// segment and "*" matches any single segment.
		uriMatcher.addURI("com.jalsalio", "dashboard/", MATCH_DASHBOARD);
		uriMatcher.addURI("com.jalsalio", "apps_dashboard/", MATCH_APPS_TO_ADD);
		uriMatcher.addURI("com.jalsalio", "contact/", MATCH_CONTACTS);
		uriMatcher.addURI("com.jalsalio", "conversation/", MATCH_CONVERSATIONS);
		uriMatcher.addURI("com.jalsalio", "conversation/#", MATCH_CONVERSATION_ITEM);
		// Both space contacts and contacts by id resolve to the single profile MIME type.
		uriMatcher.addURI("com.jalsalio", "space_contact/#", MATCH_PROFILE);
		uriMatcher.addURI("com.jalsalio", "contact/#", MATCH_PROFILE);

		uriMatcher.addURI("com.jalsalio", "app/#", MATCH_APP);

		uriMatcher.addURI("com.jalsalio", "item/#/comment/", MATCH_COMMENTS);

		uriMatcher.addURI("com.jalsalio", "task/", MATCH_TASKS);
		uriMatcher.addURI("com.jalsalio", "task/#", MATCH_TASK_ITEM);

		// Tasks attached to several parent kinds share one code, so for example item/42/task/ gets
		// the task directory type.
		uriMatcher.addURI("com.jalsalio", "action/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "status/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "file/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "item/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "app/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "space/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "conversation/#/task/", MATCH_TASK_LIST);
		uriMatcher.addURI("com.jalsalio", "task/#/edit", MATCH_TASK_LIST);

		// task/ is also registered as MATCH_TASKS above; both codes give the same task directory
		// type in getType, so the result is the same whichever code the matcher keeps.
		uriMatcher.addURI("com.jalsalio", "task/", MATCH_TASK_LIST);

		uriMatcher.addURI("com.jalsalio", "org_v2/#/status/", MATCH_ORG);
		// Organizations can be addressed by numeric id or by any text segment; both reach
		// MATCH_ORG.
		uriMatcher.addURI("com.jalsalio", "org_v2/*/status/", MATCH_ORG);

		// The system search suggestion paths, with and without a trailing query segment, all
		// return the search suggest directory type.
		uriMatcher.addURI("com.jalsalio", SearchManager.SUGGEST_URI_PATH_QUERY, MATCH_SEARCH_SUGGEST);
		uriMatcher.addURI("com.jalsalio", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", MATCH_SEARCH_SUGGEST);
		uriMatcher.addURI("com.jalsalio", SearchManager.SUGGEST_URI_PATH_SHORTCUT, MATCH_SEARCH_SUGGEST);
		uriMatcher.addURI("com.jalsalio", SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", MATCH_SEARCH_SUGGEST);

		uriMatcher.addURI("com.jalsalio", "file/*", MATCH_FILE);
		uriMatcher.addURI("com.jalsalio", "grants/#", MATCH_GRANTS);

		uriMatcher.addURI("com.jalsalio", "items/", MATCH_APP_VIEW);
		uriMatcher.addURI("com.jalsalio", "orgs/", MATCH_ORGS);
		// space/ shares the organizations directory type with orgs/.
		uriMatcher.addURI("com.jalsalio", "space/", MATCH_ORGS);
		uriMatcher.addURI("com.jalsalio", "notification_inbox/", MATCH_NOTIFICATION_INBOX);
		uriMatcher.addURI("com.jalsalio", "stream_object/#", MATCH_STREAM_OBJECT);
		// item/# resolves as a stream object, while longer item paths with comment or task
		// segments keep their own codes.
		uriMatcher.addURI("com.jalsalio", "item/#", MATCH_STREAM_OBJECT);
		uriMatcher.addURI("com.jalsalio", "notification", MATCH_NOTIFICATION_GROUP);
	}

	/**
	 * Callers get the database directly and bypass this provider's URI-based methods.
	 */
	public SQLiteDatabase getWritableDatabase2() {
		return super.getDatabaseHelper().getWritableDatabase();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case MATCH_APP:
			return "vnd.android.cursor.item/vnd.com.podio.app";

		case MATCH_PROFILE:
			return "vnd.android.cursor.item/vnd.com.podio.profile";

		case MATCH_CONTACTS:
			return "vnd.android.cursor.dir/vnd.com.podio.contacts";

		case MATCH_FILE:
			return "vnd.android.cursor.item/vnd.com.podio.file";

		case MATCH_TASK_ITEM:
			return "vnd.android.cursor.item/vnd.com.podio.task";

		case MATCH_TASKS:
			return "vnd.android.cursor.dir/vnd.com.podio.task";

		case MATCH_CONVERSATIONS:
			return "vnd.android.cursor.dir/vnd.com.podio.conversation";

		case MATCH_CONVERSATION_ITEM:
			return "vnd.android.cursor.item/vnd.com.podio.conversation";

		case MATCH_MESSAGES:
			return "vnd.android.cursor.dir/vnd.com.podio.message";

		case MATCH_ORG:
			return "vnd.android.cursor.item/vnd.com.podio.org";

		// Task lists and the tasks directory return the same MIME type.
		case MATCH_TASK_LIST:
			return "vnd.android.cursor.dir/vnd.com.podio.task";

		case MATCH_SEARCH_SUGGEST:
			return "vnd.android.cursor.dir/vnd.android.search.suggest";

		case MATCH_COMMENTS:
			return "vnd.android.cursor.dir/vnd.com.podio.comments";

		case MATCH_DASHBOARD:
			return "vnd.android.cursor.dir/vnd.com.podio.dashboard";

		case MATCH_APPS_TO_ADD:
			return "vnd.android.cursor.item/vnd.com.podio.apps_to_add";

		case MATCH_GRANTS:
			return "vnd.android.cursor.dir/vnd.com.podio.grants";

		case MATCH_ORGS:
			return "vnd.android.cursor.dir/vnd.com.podio.orgs";

		case MATCH_APP_VIEW:
			return "vnd.android.cursor.dir/vnd.com.podio.app_view";

		case MATCH_NOTIFICATION_INBOX:
			return "vnd.android.cursor.dir/vnd.com.podio.notification_inbox";

		case MATCH_STREAM_OBJECT:
			return "vnd.android.cursor.item/vnd.com.podio.stream_object";

		case MATCH_NOTIFICATION_GROUP:
			return "vnd.android.cursor.dir/vnd.com.podio.notification";
		}

		// Unmatched URIs return an empty string rather than null.
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return super.insert(uri, values);
	}

	@Override
	public boolean onCreate() {
		return super.onCreate();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return super.update(uri, values, selection, selectionArgs);
	}
}
