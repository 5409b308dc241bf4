/*
 * Maps each table of the com.jalsalio content provider to a path string, turns each path into a
 * content URI by putting the content scheme and authority in front of it, and groups the column
 * names of each table in nested interfaces. Every Uri is parsed once, when the class is first
 * loaded, and is not changed after that. Most column sets inherit an _ID column and a timestamp
 * column from TimestampBaseColumns. The three JSON tables add their own columns on top of a shared
 * json column. Many interfaces reuse the same strings, such as name or created_on, so like-named
 * constants from different interfaces often compare equal.
 */
package com.jalsalio.rest;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the names of the com.jalsalio content provider: its authority, the table paths, the content
 * URIs built from them, and the column names of each table. Code that builds a URI or a projection
 * should use these constants rather than literal strings, because the same string may be spelled
 * differently in different places.
 */
public class Podio {

	public static final String AUTHORITY = "com.jalsalio";
	private static final String DB_NAME = "content://" + AUTHORITY;
	// table names
	public static final String TABLE_DASHBOARD = "/dashboard";
	/**
	 * Every path in this block except TABLE_CONVERSATION_EVENT begins with a slash. That slash is
	 * what lets DB_NAME + path form a URI whose path is separated from the authority.
	 */
	public static final String TABLE_COMMENTS_V2 = "/comment_v2";
	public static final String TABLE_ORG_V2 = "/org_v2";
	public static final String TABLE_SPACE = "/space";
	public static final String TABLE_APPS_DASHBOARD = "/apps_dashboard";
	/**
	 * The path is the singular /app, while the URI constant built from it is named
	 * CONTENT_URI_APPS.
	 */
	public static final String TABLE_APPS = "/app";
	public static final String TABLE_RELATED_ITEMS = "/related_items";
	public static final String TABLE_PUSH_NOTIFICATIONS_STATE = "/push_notifications_state";
	public static final String TABLE_ITEM = "/item";
	public static final String TABLE_STREAM_OBJECT = "/stream_object";
	public static final String TABLE_TASK = "/task";
	/**
	 * The constant named TABLE_NOTIFICATION holds notification_v2. The plain notification path
	 * belongs to VIEW_NOTIFICATION on the next line, so the two names lead to different URIs.
	 */
	public static final String TABLE_NOTIFICATION = "/notification_v2";
	public static final String VIEW_NOTIFICATION = "/notification";
	public static final String TABLE_CONTACTS = "/contact";
	public static final String TABLE_CONVERSATION = "/conversation";
	public static final String TABLE_CONVERSATION_EVENT = "conversation_event";
	public static final String TABLE_NOTIFICATION_INBOX = "/notification_inbox";
	public static final String TABLE_ORGS = "/orgs";
	public static final String TABLE_GRANTS = "/grants";
	/**
	 * /items and /item are separate paths, just as /orgs and /org_v2 are. A one-letter slip
	 * between TABLE_ITEMS and TABLE_ITEM therefore selects a different URI.
	 */
	public static final String TABLE_ITEMS = "/items";
	public static final String TABLE_VIEWS = "/views";
	public static final String TABLE_APP_JSON = "/app_json";
	public static final String TABLE_FILTERS = "/filters";
	public static final String TABLE_PRESENT_FILTERS = "/present_filters";
	public static final String TABLE_FILTERED_ITEMS = "/filtered_items";
	// content URIs for tables
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Each content URI is DB_NAME plus its table path. Uri objects are immutable, so these shared
	 * static instances can be passed to any caller without being copied.
	 */
	public static final Uri CONTENT_URI_DASHBOARD = Uri.parse(DB_NAME
			+ TABLE_DASHBOARD);
	public static final Uri CONTENT_URI_COMMENTS_V2 = Uri.parse(DB_NAME
			+ TABLE_COMMENTS_V2);
	public static final Uri CONTENT_URI_ORG_V2 = Uri.parse(DB_NAME
			+ TABLE_ORG_V2);
	public static final Uri CONTENT_URI_SPACE = Uri.parse(DB_NAME
			+ TABLE_SPACE);
	public static final Uri CONTENT_URI_APPS_DASHBOARD = Uri.parse(DB_NAME
			+ TABLE_APPS_DASHBOARD);
	public static final Uri CONTENT_URI_APPS = Uri
			.parse(DB_NAME + TABLE_APPS);
	public static final Uri CONTENT_URI_RELATED_ITEMS = Uri.parse(DB_NAME
			+ TABLE_RELATED_ITEMS);
	public static final Uri CONTENT_URI_PUSH_NOTIFICATIONS_STATE = Uri
			.parse(DB_NAME + TABLE_PUSH_NOTIFICATIONS_STATE);
	public static final Uri CONTENT_URI_ITEM = Uri.parse(DB_NAME
			+ TABLE_ITEM);
	public static final Uri CONTENT_URI_STREAM_OBJECT = Uri.parse(DB_NAME
			+ TABLE_STREAM_OBJECT);
	public static final Uri CONTENT_URI_TASK = Uri.parse(DB_NAME
			+ TABLE_TASK);
	public static final Uri CONTENT_URI_NOTIFICATIONS = Uri.parse(DB_NAME
			+ TABLE_NOTIFICATION);
	public static final Uri CONTENT_URI_VIEW_NOTIFICATIONS = Uri.parse(DB_NAME
			+ VIEW_NOTIFICATION);
	public static final Uri CONTENT_URI_CONTACTS = Uri.parse(DB_NAME
			+ TABLE_CONTACTS);
	public static final Uri CONTENT_URI_CONVERSATION = Uri.parse(DB_NAME
			+ TABLE_CONVERSATION);
	public static final Uri CONTENT_URI_CONVERSATION_EVENT = Uri.parse(DB_NAME
			+ "/" + TABLE_CONVERSATION_EVENT);
	public static final Uri CONTENT_URI_NOTIFICATION_INBOX = Uri
			.parse(DB_NAME + TABLE_NOTIFICATION_INBOX);
	public static final Uri CONTENT_URI_ORGS = Uri.parse(DB_NAME
			+ TABLE_ORGS);
	public static final Uri CONTENT_URI_GRANTS = Uri.parse(DB_NAME
			+ TABLE_GRANTS);
	public static final Uri CONTENT_URI_ITEMS = Uri.parse(DB_NAME
			+ TABLE_ITEMS);
	public static final Uri CONTENT_URI_VIEWS = Uri.parse(DB_NAME
			+ TABLE_VIEWS);
	public static final Uri CONTENT_URI_APP_JSON = Uri.parse(DB_NAME
			+ TABLE_APP_JSON);
	public static final Uri CONTENT_URI_FILTERS = Uri.parse(DB_NAME
			+ TABLE_FILTERS);
	public static final Uri CONTENT_URI_PRESENT_FILTERS = Uri.parse(DB_NAME
			+ TABLE_PRESENT_FILTERS);
	public static final Uri CONTENT_URI_FILTERED_ITEMS = Uri.parse(DB_NAME
			+ TABLE_FILTERED_ITEMS);

	// Search Suggestions for Applications

	public static final Uri SEARCH_URI = Uri.parse(DB_NAME + "/search_suggest_query");


	/**
	 * SEARCH_URI above ends in search_suggest_query, which is the path that Android's
	 * SearchManager uses to ask a provider for suggestions (SUGGEST_URI_PATH_QUERY).
	 */
	public interface Search_Suggestions {
		/**
		 * suggest_text_1 is SearchManager.SUGGEST_COLUMN_TEXT_1, the column the search framework
		 * reads as a suggestion's first line of text. A suggestion cursor must therefore expose
		 * exactly this name.
		 */
		public static final String TEXT = "suggest_text_1";
	}
	// columns
	public interface TimestampBaseColumns extends BaseColumns{
		/**
		 * This is only an alias for BaseColumns._ID, the _id column, so TABLE_INDEX_ID and _ID
		 * resolve to the same string in every interface that extends this one. Android's
		 * CursorAdapter needs a column with this name.
		 */
		public static final String TABLE_INDEX_ID = BaseColumns._ID;
		/**
		 * Every column interface below inherits this except Inbox_Item and File. Inbox_Item
		 * declares its own TIMESTAMP with the same string, and File has none.
		 */
		public static final String TIMESTAMP = "timestamp";
	}

	/**
	 * Constants from different interfaces that hold equal strings, such as Org.NAME and
	 * Space.NAME, can be used interchangeably when looking up a cursor column by name. The
	 * interface you pick only shows which table you mean.
	 */
	public interface Org extends TimestampBaseColumns{
		public static final String ORG_ID = "org_id";
		public static final String NAME = "name";
		public static final String URL = "url";
		public static final String URL_LABEL = "url_label";
		public static final String LOGO = "logo";
		public static final String THUMBNAIL_URL = "thumbnail_url";
		public static final String TYPE = "type";
		public static final String RANK = "rank";
		public static final String VERIFIED = "verified";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR= "created_by_avatar";
		public static final String ROLE = "role";
		public static final String STATUS = "status";
		/**
		 * The column is grants_count, plural. AppItem.GRANT_COUNT holds grant_count, so the two
		 * constants are not interchangeable.
		 */
		public static final String GRANTS_COUNT = "grants_count";
		public static final String BILLING_INTERVAL = "billing_interval";
		public static final String USER_LIMIT = "user_limit";
		public static final String SPACES = "spaces";
		/**
		 * The constant name says SALE, but the column string is sales_agent_id. Queries and
		 * cursors see only the string.
		 */
		public static final String SALE_AGENT_ID = "sales_agent_id";
	}


	/**
	 * Unlike Space, this set has no org_id or space_id column; its only id-like columns are the
	 * inherited _id and api_id. It shares is_regular_space with Space and Dashboard, and name and
	 * thumbnail_url with Org.
	 */
	public interface OrgSpace extends TimestampBaseColumns{
		public static final String IS_REGULAR_SPACE = "is_regular_space";
		public static final String API_ID = "api_id";
		public static final String NAME = "name";
		public static final String THUMBNAIL_URL = "thumbnail_url";
		public static final String ORG_RANK = "org_rank";
		public static final String SPACE_RANK = "space_rank";
		public static final String SPACE_NAME = "space_name";
		public static final String VIEW_TYPE = "view_type";

	}

	/**
	 * Space declares org_id with the same string as Org.ORG_ID. Its is_regular_space string
	 * matches OrgSpace and Dashboard.
	 */
	public interface Space extends TimestampBaseColumns{
		public static final String ORG_ID = "org_id";
		public static final String SPACE_ID = "space_id";
		public static final String ROLE = "role";
		public static final String RIGHTS = "rights";
		public static final String SUBSCRIBED = "subscribed";
		public static final String NAME = "name";
		public static final String URL = "url";
		public static final String URL_LABEL = "url_label";
		public static final String INFO = "info";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String AUTO_JOIN = "auto_join";
		public static final String POST_ON_NEW_APP = "post_on_new_app";
		public static final String POST_ON_NEW_MEMBER = "post_on_new_member";
		public static final String PRIVACY = "privacy";
		public static final String CREATED_ON = "created_on";
		public static final String RANK = "rank";		
		public static final String IS_REGULAR_SPACE = "is_regular_space";
	}

	/**
	 * This extends BaseColumns directly instead of TimestampBaseColumns, so it has _ID but no
	 * TABLE_INDEX_ID alias. Its TIMESTAMP is declared again with the same timestamp string, so
	 * Inbox_Item.TIMESTAMP equals TimestampBaseColumns.TIMESTAMP.
	 */
	public interface Inbox_Item extends BaseColumns{
		public static final String TIMESTAMP = "timestamp";
		public static final String TEXT1 = "text1";
		public static final String REF = "ref";
		/**
		 * ref_id and ref_type use the same strings as the REF_ID and REF_TYPE constants of
		 * Comment, Notification and Task.
		 */
		public static final String REF_ID = "ref_id";
		public static final String REF_TYPE = "ref_type";
		public static final String COMMENT_COUNT = "comment_count";
		public static final String DATA = "data";
		public static final String SPACE = "space";
		public static final String SPACE_ID = "space_id";
		public static final String SPACE_NAME = "space_name";
		public static final String ORG = "org";
		public static final String ORG_ID = "org_id";
		public static final String ORG_NAME = "org_name";
	}

	/**
	 * ICON_ID holds the same icon_id string as App.ICON_ID and AppDashboard.ICON_ID. APP_ID
	 * matches the app_id of AppItem, StreamObject and ItemsJsonTable.
	 */
	public interface Dashboard extends TimestampBaseColumns{
		public static final String ICON_ID = "icon_id";
		public static final String SPACE_ID = "space_id";
		public static final String IS_REGULAR_SPACE = "is_regular_space";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		public static final String USER_ID = "user_id";
		public static final String APP_ID = "app_id";
	}

	/**
	 * This extends no interface, so it defines neither _ID nor TIMESTAMP. A cursor that exposes
	 * only these columns has no _id, which CursorAdapter requires.
	 */
	public interface File{
		public static final String FILE_ID = "file_id";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String DESCRIPTION = "description";
		public static final String MIMETYPE = "mimetype";
		public static final String LINK = "link";
		public static final String HOSTED_BY = "hosted_by";
		
	}

	/**
	 * This is a separate column set from Conversation below, and the two share only subject and
	 * the inherited columns. This one keeps messages, participants_full and the created_by_*
	 * columns; Conversation keeps the participant_* columns, unread, starred and last_event_on.
	 */
	public interface ConversationOld extends TimestampBaseColumns{
		public static final String SUBJECT = "subject";
		public static final String MESSAGES = "messages";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String PARTICIPANTS_FULL = "participants_full";

	}
	public interface Conversation extends TimestampBaseColumns{
		public static final String EXCERPT = "excerpt";
		public static final String LIVE_ID = "live_id";
		public static final String SUBJECT = "subject";
		public static final String STARRED = "starred";
		public static final String UNREAD = "unread";
		public static final String IS_DIRECT = "is_direct";
		public static final String PARTICIPANT_NAMES = "participant_names";
		public static final String PARTICIPANT_AVATARS = "participant_avatars";
		/**
		 * User ids and profile ids of participants are two distinct columns, participant_user_ids
		 * and participant_profile_ids. Reading one does not give the other.
		 */
		public static final String PARTICIPANT_USER_IDS = "participant_user_ids";
		public static final String PARTICIPANT_PROFILE_IDS = "participant_profile_ids";
		public static final String LAST_EVENT_ON = "last_event_on";
	}

	/**
	 * The creator column here is created_by_user_id, not the created_by_id used by Message,
	 * Comment, Task and most other interfaces. Code that handles both kinds of row needs a
	 * different constant for each.
	 */
	public interface ConversationEvent extends TimestampBaseColumns{
		/**
		 * This is the same conversation_id string as Message.CONVERSATION_ID.
		 */
		public static final String CONVERSATION_ID = "conversation_id";
		public static final String ACTION = "action";
		public static final String DATA = "data";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY_USER_ID = "created_by_user_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
	}

	public interface Message extends TimestampBaseColumns{
		public static final String CONVERSATION_ID = "conversation_id";
		public static final String TEXT = "text";
		/**
		 * embed and embed_file are two separate columns. The same pair of strings, together with
		 * files, also appears in Comment and StreamObject.
		 */
		public static final String EMBED = "embed";
		public static final String EMBED_FILE = "embed_file";
		public static final String FILES = "files";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
	}

	public interface Contact extends TimestampBaseColumns{
		public static final String SPACE_ID = "space_id";
		public static final String NOTIFICATION_ID = "notification_id";
		public static final String USER_ID = "user_id";
		public static final String NAME = "name";
		public static final String TITLE = "title";
		public static final String ATTENTION = "attention";
		public static final String URL = "url";
		public static final String MAIL = "mail";
		public static final String PHONE = "phone";
		public static final String ADDRESS = "address";
		public static final String LOCATION = "location";
		public static final String ZIP = "zip";
		public static final String CITY = "city";
		public static final String COUNTRY = "country";
		public static final String BIRTHDATE = "birthdate";
		public static final String ABOUT = "about";
		public static final String SKILL = "skill";
		/**
		 * The contact's picture is spread over four distinct columns: image, image_file_id,
		 * image_link and avatar. Selecting one does not return the others.
		 */
		public static final String IMAGE = "image";
		public static final String IMAGE_FILE_ID = "image_file_id";
		public static final String IMAGE_LINK = "image_link";
		public static final String AVATAR = "avatar";
		public static final String SKYPE = "skype";
		public static final String LINKEDIN = "linkedin";
		public static final String TWITTER = "twitter";
		public static final String DEPARTMENT = "department";
		public static final String ROLE = "role";
		public static final String ORGANIZATION = "organization";
		public static final String VATIN = "vatin";
		public static final String LAST_SEEN_ON = "last_seen_on";
		public static final String APP_STORE_TITLE = "app_store_title";
		public static final String APP_STORE_ORGANIZATION = "app_store_organization";
		public static final String APP_STORE_ABOUT = "app_store_about";
		public static final String APP_STORE_LOCATION = "app_store_location";
		public static final String APP_STORE_URL = "app_store_url";
		/**
		 * suggest_text_1 and suggest_text_2 are the SearchManager column names for a suggestion's
		 * two lines of text. A contact cursor that exposes these columns matches what the search
		 * framework reads.
		 */
		public static final String SUGGEST_TEXT_1 = "suggest_text_1";
		public static final String SUGGEST_TEXT_2 = "suggest_text_2";
		public static final String TYPE = "type";
		/**
		 * content_type is a separate column from type on the line above, so the two must not be
		 * confused in a projection.
		 */
		public static final String CONTENT_TYPE = "content_type";
	}

	public interface Comment extends TimestampBaseColumns{
		public static final String REF_ID = "ref_id";
		public static final String REF_TYPE = "ref_type";
		public static final String EXTERNAL_ID = "external_id";
		public static final String VALUE = "value";
		public static final String RICH_VALUE = "rich_value";
		public static final String EMBED = "embed";
		public static final String EMBED_FILE = "embed_file";
		public static final String FILES = "files";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_TYPE = "created_by_type";
		/**
		 * Comment uses created_via_name, while Notification and AppItem use CREATED_VIA, which
		 * holds created_via. These are different strings.
		 */
		public static final String CREATED_VIA_NAME = "created_via_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String QUESTIONS = "questions";
	}

	/**
	 * This holds two separate reference pairs: ref_type and ref_id, and context_ref_type and
	 * context_ref_id. It also has user_* columns that are distinct from the created_by_* columns.
	 */
	public interface Notification extends TimestampBaseColumns{
		public static final String CONTEXT = "context";
		public static final String SUBSCRIPTION_ID = "subscription_id";
		public static final String CONTEXT_REF_TYPE = "context_ref_type";
		public static final String CONTEXT_REF_ID = "context_ref_id";
		public static final String CONTEXT_DATA = "context_data";
		public static final String INBOX_ITEM_ID = "inbox_item_id";
		public static final String REF_TYPE = "ref_type";
		public static final String REF_ID = "ref_id";
		public static final String TEXT1 = "text1";
		public static final String STARRED = "starred";
		public static final String IS_NOTIFIED = "is_notified";
		public static final String VIEWED_ON = "viewed_on";
		public static final String USER = "user";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String USER_AVATAR = "user_avatar";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_VIA = "created_via";
		public static final String TYPE = "type";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String APP_NAME = "app_name";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String DATA = "data";
	}

	public interface AppItem extends TimestampBaseColumns{
		public static final String APP = "app";
		public static final String SPACE_ID = "space_id";
		public static final String APP_NAME = "app_name";
		public static final String APP_ID = "app_id";
		public static final String APP_ICON = "app_icon";
		public static final String TITLE = "title";
		/**
		 * The constant is named APP_ITEM_NAME, but its string is item_name, the same as
		 * App.ITEM_NAME and AppDashboard.ITEM_NAME.
		 */
		public static final String APP_ITEM_NAME = "item_name";
		public static final String LINK = "link";
		public static final String EXTERNAL_ID = "external_id";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_VIA = "created_via";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String FIELDS = "fields";
		public static final String COMMENT_COUNT = "comment_count";
		public static final String TASKS = "tasks";
		public static final String FILES = "files";
		public static final String TAGS = "tags";
		public static final String REFS = "refs";
		public static final String RATINGS = "ratings";
		public static final String USER_RATINGS = "user_ratings";
		public static final String RIGHTS = "rights";
		public static final String SUBSCRIBED = "subscribed";
		public static final String GRANT_ID = "grant_id";
		/**
		 * This column is grant_count, singular, whereas Org.GRANTS_COUNT is grants_count. The
		 * strings differ.
		 */
		public static final String GRANT_COUNT = "grant_count";
		public static final String PARTICIPANTS = "participants";
	}

	public interface App extends TimestampBaseColumns{
		public static final String SPACE = "space";
		public static final String SPACE_ID = "space_id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String ICON_ID = "icon_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ALLOW_ATTACHMENTS = "allow_attachments";
		public static final String FIELDS = "fields";
		public static final String RIGHTS = "rights";

	}

	/**
	 * This repeats App's name, description, icon_id, item_name and space_id strings and adds
	 * position. It has none of App's fields, rights, allow_attachments or space columns.
	 */
	public interface AppDashboard extends TimestampBaseColumns{
		public static final String POSITION = "position";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String ICON_ID = "icon_id";
		public static final String ITEM_NAME = "item_name";
		public static final String SPACE_ID = "space_id";
	}

	public interface PushNotificationsState extends TimestampBaseColumns{
		public static final String SUPPORTED_TYPE = "supported_type";
		public static final String INVOKING_USERNAME = "invoking_username";
		public static final String AVATAR_IMAGE = "avatar_image";
		public static final String CONTENT_TEXT = "content_text";
		public static final String CONTEXT_ID = "context_id";
	}

	public interface RelatedItems extends TimestampBaseColumns{
		public static final String ITEM_ID = "item_id";
		public static final String RESPONSE_ARRAY = "response_array";
	}

	public interface Task extends TimestampBaseColumns{
		public static final String SPACE_ID = "space_id";
		/**
		 * The column is group_value, not group. GROUP is a reserved word in SQL, so a bare group
		 * column would have to be quoted in every query.
		 */
		public static final String GROUP = "group_value";
		public static final String TASK_TYPE = "task_type";
		public static final String TEXT = "text";
		public static final String DESCRIPTION = "description";
		/**
		 * Due data is split across three distinct columns: due_on, due_time and due_date.
		 * Selecting one does not return the others.
		 */
		public static final String DUE_ON = "due_on";
		public static final String DUE_TIME = "due_time";
		public static final String DUE_DATE = "due_date";
		public static final String COMPLETED_ON = "completed_on";
		public static final String CREATED_ON = "created_on";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name"; 
		public static final String CREATED_BY_AVATAR = "created_by_avatar"; 
		public static final String COMPLETED_BY_TYPE = "completed_by_type";
		public static final String COMPLETED_BY_ID = "completed_by_id";
		public static final String COMPLETED_BY_NAME = "completed_by_name";
		public static final String COMPLETED_BY_AVATAR = "completed_by_avatar";
		public static final String HAS_REF = "has_ref";
		public static final String REF_ID = "ref_id";
		public static final String REF_TYPE = "ref_type";
		public static final String REF_TITLE = "ref_title";
		public static final String REF_ICON_ID = "ref_icon_id";
		public static final String REF_ITEM_NAME = "ref_item_name";
		public static final String CREATED_VIA_NAME = "created_via_name";
		public static final String COMPLETED_VIA_NAME = "completed_via_name";
		/**
		 * completed is its own column, separate from completed_on and the completed_by_* columns.
		 */
		public static final String COMPLETED = "completed";
		public static final String COMMENT_COUNT = "comment_count";
		public static final String REMINDER = "reminder";
		/**
		 * remind_delta is a column separate from reminder on the line above.
		 */
		public static final String REMIND_DELTA = "remind_delta";
		public static final String PRIVATE = "private";
		public static final String RESPONSIBLE_NAME = "responsible_name";
		public static final String RESPONSIBLE_USER_ID = "responsible_user_id";
		public static final String RESPONSIBLE_PROFILE_ID = "responsible_profile_id";
		public static final String RESPONSIBLE_AVATAR = "responsible_avatar";
		public static final String FILES = "files";
	}

	/**
	 * StreamObject repeats columns found in several other sets. value, rich_value, embed,
	 * embed_file, files and questions match Comment. ratings, user_ratings and tasks match
	 * AppItem. space_name, org_id and org_name match Inbox_Item.
	 */
	public interface StreamObject extends TimestampBaseColumns{
		public static final String SPACE_ID = "space_id";
		public static final String SPACE_NAME = "space_name";
		public static final String APP_NAME = "app_name";
		public static final String APP_ID = "app_id";
		public static final String SPACE_TYPE = "space_type";
		public static final String TYPE = "type";
		public static final String SUBSCRIBED = "subscribed";
		public static final String ACTIVITY = "activity";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_VIA_NAME = "created_via_name"; 
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String CREATED_ON = "created_on";
		/**
		 * last_update_on is separate from created_on. No other column set declares it.
		 */
		public static final String LAST_UPDATE_ON = "last_update_on"; 
		public static final String RATINGS = "ratings";
		public static final String USER_RATINGS = "user_ratings";
		public static final String TASKS = "tasks"; 
		public static final String VALUE = "value"; 
		public static final String RICH_VALUE = "rich_value";
		public static final String EMBED = "embed";
		public static final String EMBED_FILE = "embed_file";
		public static final String FILES = "files";
		public static final String TITLE = "title";
		public static final String COMMENT_COUNT = "comment_count"; 
		public static final String ORG_ID = "org_id";
		public static final String ORG_NAME = "org_name";
		public static final String LINK = "link";
		public static final String QUESTIONS = "questions";
	}

	/**
	 * AppJsonTable, ViewsJsonTable and ItemsJsonTable each extend this. Each inherits json, plus
	 * _ID, TABLE_INDEX_ID and TIMESTAMP through TimestampBaseColumns.
	 */
	public interface JsonTables extends TimestampBaseColumns{
		public static final String JSON = "json";
	}
	public interface AppJsonTable extends JsonTables{
		/**
		 * The last group-by field id and whether that grouping is a category are stored in two
		 * separate columns.
		 */
		public static final String LAST_GROUP_BY_FIELD_ID = "last_group_by_field_id";
		public static final String LAST_GROUP_BY_IS_CATEGORY = "last_group_by_is_category";
	}
	public interface ViewsJsonTable extends JsonTables{
		/**
		 * The last view's id and its name are stored in two separate columns, last_view_id and
		 * last_view_name.
		 */
		public static final String LAST_VIEW_ID = "last_view_id";
		public static final String LAST_VIEW_NAME = "last_view_name";
	}
	public interface ItemsJsonTable extends JsonTables{
		/**
		 * max and offset are column names in this table.
		 */
		public static final String MAX = "max";
		public static final String OFFSET = "offset";
		/**
		 * This is the same app_id string as Dashboard.APP_ID, AppItem.APP_ID and
		 * StreamObject.APP_ID.
		 */
		public static final String APP_ID = "app_id";
	}

}
