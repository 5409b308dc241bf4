/*
 * Gathers the column names and content URIs that callers use to address a content provider. Nested
 * interfaces list the columns for each kind of record, and each one inherits the row id and
 * timestamp columns. The URIs are built once at class load by joining the content scheme, the
 * authority and a path. The nested classes at the end re-expose a few of these URIs under shorter
 * names, and nothing here holds any state besides these constants.
 */
package app.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for the provider under the "com.jalsalio" authority.
 */
public class PodioContract {

	/**
	 * Every column interface below extends this one, so each gets TIMESTAMP. ROW_ID repeats the
	 * _id name that BaseColumns already defines as _ID, so either constant names the same column.
	 */
	public interface BaseTimeColumns extends BaseColumns {
		public static final String TIMESTAMP = "timestamp";
		public static final String ROW_ID = "_id";
	}

	/**
	 * Columns for a task row. People are stored as separate name, avatar and id columns for the
	 * creator, the completer and the responsible person, and a referenced object is stored as a
	 * ref type, id and title.
	 */
	public interface TaskColumns extends BaseTimeColumns {
		public static final String RESPONSIBLE_NAME = "responsible_name";
		public static final String RESPONSIBLE_AVATAR = "responsible_avatar";
		public static final String COMPLETED_BY_ID = "completed_by_id";
		public static final String COMPLETED_BY_NAME = "completed_by_name";
		public static final String COMPLETED_BY_AVATAR = "completed_by_avatar";
		public static final String DESCRIPTION = "description";
		public static final String PRIVATE = "private";
		public static final String DUE_ON = "due_on";
		public static final String DUE_DATE = "due_date";
		public static final String DUE_TIME = "due_time";
		public static final String REMINDER = "reminder";
		public static final String REMIND_DELTA = "remind_delta";
		public static final String SPACE_ID = "space_id";
		public static final String CREATED_VIA_NAME = "created_via_name";
		public static final String COMPLETED_VIA_NAME = "completed_via_name";
		public static final String COMPLETED_ON = "completed_on";
		public static final String CREATED_ON = "created_on";
		public static final String COMPLETED = "completed";
		public static final String TEXT = "text";
		public static final String HAS_REF = "has_ref";
		public static final String HAS_APP = "has_app";
		public static final String APP_ID = "app_id";
		public static final String REF_TYPE = "ref_type";
		public static final String REF_ID = "ref_id";
		public static final String REF_TITLE = "ref_title";
		public static final String GROUP_VALUE = "group_value";
		public static final String FILES = "files";
		public static final String COMMENT_COUNT = "comment_count";
		public static final String TASK_TYPE = "task_type";
		public static final String COMPLETED_BY_TYPE = "completed_by_type";
		public static final String REF_ITEM_NAME = "ref_item_name";
		public static final String REF_ICON_ID = "ref_icon_id";
		public static final String COMMENTS = "comments";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String CREATED_BY_TYPE = "created_by_type";
		public static final String RESPONSIBLE_USER_ID = "responsible_user_id";
		public static final String RESPONSIBLE_PROFILE_ID = "responsible_profile_id";
	}
	
	/**
	 * Columns for stream entries: display text, the acting user's name, an avatar image and a
	 * context id.
	 */
	public interface StreamObjectColumns extends BaseTimeColumns {
		public static final String SUPPORTED_TYPE = "supported_type";
		public static final String CONTENT_TEXT = "content_text";
		public static final String INVOKING_USERNAME = "invoking_username";
		public static final String CONTEXT_ID = "context_id";
		public static final String AVATAR_IMAGE = "avatar_image";
	}

	/**
	 * A record kept as a single JSON text column, besides the row id and timestamp.
	 */
	public interface JsonColumns extends BaseTimeColumns {
		public static final String JSON = "json";
	}
	
	/**
	 * Events within a conversation, linked to their conversation by CONVERSATION_ID; the creator
	 * is stored as a user id, a name and an avatar.
	 */
	public interface ConversationEventColumns extends BaseTimeColumns {
		public static final String CONVERSATION_ID = "conversation_id";
		public static final String ACTION = "action";
		public static final String CREATED_BY_USER_ID = "created_by_user_id";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String DATA = "data";
		public static final String CREATED_ON = "created_on";
	}

	/**
	 * Conversation rows. Participants are held in plural-named columns for avatars, names, profile
	 * ids and user ids, alongside the subject, the excerpt and the time of the last event.
	 */
	public interface ConversationColumns extends BaseTimeColumns {
		public static final String PARTICIPANT_AVATARS = "participant_avatars";
		public static final String PARTICIPANT_NAMES = "participant_names";
		public static final String PARTICIPANT_PROFILE_IDS = "participant_profile_ids";
		public static final String PARTICIPANT_USER_IDS = "participant_user_ids";
		public static final String SUBJECT = "subject";
		public static final String STARRED = "starred";
		public static final String UNREAD = "unread";
		public static final String EXCERPT = "excerpt";
		public static final String LAST_EVENT_ON = "last_event_on";
		public static final String IS_DIRECT = "is_direct";
		public static final String LIVE_ID = "live_id";
	}

	/**
	 * Contact rows with profile fields and links, plus SPACE_ID and USER_ID columns and three
	 * image columns for the image, its link and its file id.
	 */
	public interface ContactColumns extends BaseTimeColumns {
		public static final String AVATAR = "avatar";
		public static final String ORGANIZATION = "organization";
		public static final String SKYPE = "skype";
		public static final String ABOUT = "about";
		public static final String ADDRESS = "address";
		public static final String LOCATION = "location";
		public static final String MAIL = "mail";
		public static final String PHONE = "phone";
		public static final String TITLE = "title";
		public static final String LINKEDIN = "linkedin";
		public static final String TWITTER = "twitter";
		public static final String URL = "url";
		public static final String LAST_SEEN_ON = "last_seen_on";
		public static final String CONTENT_TYPE = "content_type";
		public static final String SPACE_ID = "space_id";
		public static final String TYPE = "type";
		public static final String IMAGE = "image";
		public static final String IMAGE_LINK = "image_link";
		public static final String IMAGE_FILE_ID = "image_file_id";
		public static final String NAME = "name";
		public static final String USER_ID = "user_id";
	}
	
	/**
	 * Comment rows. REF_TYPE and REF_ID point to the commented object, and the creator is stored
	 * as an id, a name, an avatar and a type.
	 */
	public interface CommentColumns extends BaseTimeColumns {
		public static final String RICH_VALUE = "rich_value";
		public static final String CREATED_ON = "created_on";
		public static final String FILES = "files";
		public static final String EMBED = "embed";
		public static final String EMBED_FILE = "embed_file";
		public static final String QUESTIONS = "questions";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_BY_NAME = "created_by_name";
		public static final String CREATED_BY_AVATAR = "created_by_avatar";
		public static final String CREATED_BY_TYPE = "created_by_type";		
		public static final String CREATED_VIA_NAME = "created_via_name";
		public static final String REF_TYPE = "ref_type";
		public static final String REF_ID = "ref_id";
		public static final String VALUE = "value";
	}
	
	/**
	 * Space rows, with columns for the user, space and app ids, a title, an icon and a type.
	 */
	public interface SpaceColumns extends BaseTimeColumns {
		public static final String USER_ID = "user_id";
		public static final String TITLE = "title";
		public static final String ICON_ID = "icon_id";
		public static final String TYPE = "type";
		public static final String SPACE_ID = "space_id";
		public static final String APP_ID = "app_id";
		public static final String IS_REGULAR_SPACE = "is_regular_space";
	}
	
	/**
	 * Item rows keyed to a space by SPACE_ID, with a POSITION column besides name, description and
	 * icon.
	 */
	public interface ItemColumns extends BaseTimeColumns {
		public static final String SPACE_ID = "space_id";
		public static final String NAME = "name";
		public static final String ITEM_NAME = "item_name";
		public static final String DESCRIPTION = "description";
		public static final String ICON_ID = "icon_id";
		public static final String POSITION = "position";
	}
	
	/**
	 * Every content URI in this class starts from this authority. It must match the authority the
	 * provider is registered under, or resolving these URIs finds no provider.
	 */
	public static final String AUTHORITY = "com.jalsalio";
	
	/**
	 * Most paths begin with a slash so they can be appended directly to BASE_URI_PREFIX.
	 */
	public static final String DASHBOARD_PATH = "/dashboard";
	public static final String COMMENT_PATH = "/comment_v2";
	public static final String APPS_DASHBOARD_PATH = "/apps_dashboard";
	public static final String PUSH_NOTIFICATIONS_STATE_PATH = "/push_notifications_state";
	public static final String STREAM_OBJECT_PATH = "/stream_object";
	public static final String CONTACT_PATH = "/contact";
	public static final String CONVERSATION_PATH = "/conversation";
	/**
	 * Unlike the other paths this one has no leading slash, so anything building a URI from it
	 * must insert one.
	 */
	public static final String CONVERSATION_EVENT_PATH = "conversation_event";
	public static final String TASK_PATH = "/task";
	public static final String GRANTS_PATH = "/grants";
	public static final String ORGS_PATH = "/orgs";
	public static final String ITEMS_PATH = "/items";
	public static final String FILTERS_PATH = "/filters";
	public static final String PRESENT_FILTERS_PATH = "/present_filters";
	public static final String FILTERED_ITEMS_PATH = "/filtered_items";
	
	/**
	 * Each URI below is this prefix plus one path; for example, TASK_URI is this prefix followed
	 * by /task.
	 */
	private static final String BASE_URI_PREFIX = "content://" + AUTHORITY;
	/**
	 * The bare authority URI, with no path segment.
	 */
	public static final Uri BASE_URI = Uri.parse(BASE_URI_PREFIX);
	public static final Uri DASHBOARD_URI = Uri.parse(BASE_URI_PREFIX + DASHBOARD_PATH);
	public static final Uri COMMENT_URI = Uri.parse(BASE_URI_PREFIX + COMMENT_PATH);
	public static final Uri APPS_DASHBOARD_URI = Uri.parse(BASE_URI_PREFIX + APPS_DASHBOARD_PATH);
	public static final Uri PUSH_NOTIFICATIONS_STATE_URI = Uri.parse(BASE_URI_PREFIX + PUSH_NOTIFICATIONS_STATE_PATH);
	public static final Uri STREAM_OBJECT_URI = Uri.parse(BASE_URI_PREFIX + STREAM_OBJECT_PATH);
	public static final Uri TASK_URI = Uri.parse(BASE_URI_PREFIX + TASK_PATH);
	public static final Uri CONTACT_URI = Uri.parse(BASE_URI_PREFIX + CONTACT_PATH);
	public static final Uri CONVERSATION_URI = Uri.parse(BASE_URI_PREFIX + CONVERSATION_PATH);
	/**
	 * The slash is inserted here, giving the prefix followed by /conversation_event.
	 */
	public static final Uri CONVERSATION_EVENT_URI = Uri.parse(BASE_URI_PREFIX + "/" + CONVERSATION_EVENT_PATH);
	public static final Uri ORGS_URI = Uri.parse(BASE_URI_PREFIX + ORGS_PATH);
	public static final Uri GRANTS_URI = Uri.parse(BASE_URI_PREFIX + GRANTS_PATH);
	public static final Uri ITEMS_URI = Uri.parse(BASE_URI_PREFIX + ITEMS_PATH);
	public static final Uri FILTERS_URI = Uri.parse(BASE_URI_PREFIX + FILTERS_PATH);
	public static final Uri PRESENT_FILTERS_URI = Uri.parse(BASE_URI_PREFIX + PRESENT_FILTERS_PATH);
	public static final Uri FILTERED_ITEMS_URI = Uri.parse(BASE_URI_PREFIX + FILTERED_ITEMS_PATH);
	/**
	 * The path has no constant of its own. It matches the segment that Android's search framework
	 * appends for suggestion queries (SearchManager.SUGGEST_URI_PATH_QUERY).
	 */
	public static final Uri SEARCH_SUGGEST_URI = Uri.parse(BASE_URI_PREFIX + "/search_suggest_query");

	/**
	 * Aliases for three of the top-level URIs. Each field refers to the same Uri object as the
	 * matching top-level constant.
	 */
	public static final class Uris {
		public static final Uri BASE_URI = PodioContract.BASE_URI;
		public static final Uri DASHBOARD_URI = PodioContract.DASHBOARD_URI;
		public static final Uri TASK_URI = PodioContract.TASK_URI;
	}

	/**
	 * Exposes the push-notification state URI under the CONTENT_URI name that provider contracts
	 * commonly use.
	 */
	public static final class PushNotificationsState {
		public static final Uri CONTENT_URI = PUSH_NOTIFICATIONS_STATE_URI;
	}

	/**
	 * The same CONTENT_URI pattern, applied to conversations.
	 */
	public static final class Conversations {
		public static final Uri CONTENT_URI = CONVERSATION_URI;
	}
	
}
