/*
 * Turns one notification group, either a JSON object or a database row, into display fields for an
 * activity list entry. Each constructor copies raw values (ids, type strings, author, app name,
 * payload) into the public fields, resolves the notification and reference type strings to enums
 * through the two static maps, and then calls init with the payload. init branches on the
 * notification kind and the reference kind to pick a localized title and a drawable icon, fills
 * fullBody for comments and messages, and finally wraps the title in bold tags. Instances compare
 * and hash by notification id alone.
 */
package com.jalsalio.activity.parsers;

import android.database.Cursor;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DefaultHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class NotificationJsonParser {

	/**
	 * Raw type string of the last notification; notifType is looked up from it in notifTypeMap.
	 */
	public String notifTypeText;
	public NOTIF_TYPE notifType;
	
	public int numNotifications;

	/**
	 * Localized heading chosen by init and then passed through bold, so readers get HTML markup
	 * rather than plain text.
	 */
	public String bodyTitle;
	public String fullBody;
	/**
	 * A drawable id from R, or 0 when init chose no icon for the type pair or stopped part way
	 * through.
	 */
	public int iconResourceId;
	public String appItemName;
	public String appIconId;
	public String appId;

	public String createdOn; // date

	public String refTypeText;
	/**
	 * Drives the outer switch in init; only the raw refTypeText is exposed to callers.
	 */
	private REF_TYPE refType;

	public String refTypeId;

	public String createdById;
	public String createdByName;

	public String createdByType;
	/**
	 * The parser's identity: equals and hashCode use only this value. It comes from the last
	 * notification's notification_id, or from the _id column of a row.
	 */
	private long notificationId;
	public String createdByAvatarId;
	public String appName;
	public String text;

	/**
	 * Payload that the rating, comment, participation and message branches read; null on the
	 * cursor path when the data column is empty or does not parse.
	 */
	public JsonNode data;

	public static final String MESSAGE = "message";

	public static final String NOTIFICATIONS = "notifications";

	public static final String CONFIG = "config";

	public static final String AVATAR = "avatar";

	public static final String ICON_ID = "icon_id";

	public static final String ITEM_NAME = "item_name";

	public static final String REF = "ref";

	private static final String REF_TYPE_STATUS = "status";

	private static final String REF_TYPE_ITEM = "item";

	private static final String REF_TYPE_TASK = "task";

	private static final String REF_TYPE_PROFILES = "profiles";

	private static final String REF_TYPE_SPACE = "space";

	private static final String REF_TYPE_APP = "app";

	private static final String REF_TYPE_SHARE = "share";

	private static final String REF_TYPE_ACTION = "action";

	/**
	 * DEFAULT is the value handed to refTypeMap's DefaultHashMap, and init has its own branch for
	 * it.
	 */
	public enum REF_TYPE {
		STATUS, ITEM, TASK, PROFILES, SPACE, APP, SHARE, ACTION, DEFAULT
	};

	private static Map<String, REF_TYPE> refTypeMap;
	static {
		refTypeMap = new HashMap<String, REF_TYPE>();
		// Entries go into a DefaultHashMap built with DEFAULT, which is then wrapped read-only so
		// the shared lookup cannot change after class load.
		Map<String, REF_TYPE> m = new DefaultHashMap<String, REF_TYPE>(
				REF_TYPE.DEFAULT);
		m.put(REF_TYPE_STATUS, REF_TYPE.STATUS);
		m.put(REF_TYPE_ITEM, REF_TYPE.ITEM);
		m.put(REF_TYPE_TASK, REF_TYPE.TASK);
		m.put(REF_TYPE_PROFILES, REF_TYPE.PROFILES);
		m.put(REF_TYPE_SPACE, REF_TYPE.SPACE);
		m.put(REF_TYPE_APP, REF_TYPE.APP);
		m.put(REF_TYPE_SHARE, REF_TYPE.SHARE);
		m.put(REF_TYPE_ACTION, REF_TYPE.ACTION);
		refTypeMap = Collections.unmodifiableMap(m);
	}

	private static final String NOTIF_TYPE_ALERT = "alert";

	private static final String NOTIF_TYPE_MESSAGE = "message";

	private static final String NOTIF_TYPE_MEMBER_REFERENCE_ADD = "member_reference_add";

	private static final String NOTIF_TYPE_MEMBER_REFERENCE_REMOVE = "member_reference_remove";

	private static final String NOTIF_TYPE_MEMBER_ENDED_USER = "member_ended_user";

	private static final String NOTIF_TYPE_MEMBER_ENDED_ADMIN = "member_ended_admin";

	private static final String NOTIF_TYPE_DELETE = "delete";

	private static final String NOTIF_TYPE_UPDATE = "update";

	private static final String NOTIF_TYPE_GRANT_CREATE = "grant_create";

	private static final String NOTIF_TYPE_FILE = "file";

	private static final String NOTIF_TYPE_CREATION = "creation";

	private static final String NOTIF_TYPE_SPACE_CREATE = "space_create";

	private static final String NOTIF_TYPE_SPACE_INVITE = "space_invite";

	private static final String NOTIF_TYPE_SPACE_ACCEPT = "space_accept";

	private static final String NOTIF_TYPE_SPACE_DECLINE = "space_decline";

	private static final String NOTIF_TYPE_SPACE_DELETE = "space_delete";

	private static final String NOTIF_TYPE_SELF_KICKED_FROM_SPACE = "self_kicked_from_space";

	private static final String NOTIF_TYPE_COMMENT = "comment";

	private static final String NOTIF_TYPE_RATING = "rating";

	private static final String NOTIF_TYPE_REMINDER = "reminder";

	private static final String NOTIF_TYPE_ANSWER = "answer";

	private static final String NOTIF_TYPE_ROLE_CHANGE = "role_change";

	private static final String NOTIF_TYPE_PARTICIPATION = "participation";

	public static final String TEXT = "text";

	public static final String COMMENTS = "comment";
	
	private static final String STATUS = "status";
	
	private static final String ACCEPTED = "accepted";
	
	private static final String TENTATIVE = "tentative";

	public static final String NAME = "name";

	public static final String CREATED_BY = "created_by";

	public static final String CREATED_ON = "created_on";

	public static final String USER_ID = "user_id";

	public static final String TYPE = "type";

	public static final String VALUE = "value";

	private static final String NOTIFICATION_ID = "notification_id";

	public static final String ID = "id";

	public static final String REPLY = "reply";

	public static final String DATA = "data";

	public static final String CONTEXT = "context";

	public static final String LABEL = "label";

	public static final String STATUS_CHANGED = "changed";

	public static final String TITLE = "title";

	public static final String USER = "user";

	public static final String DATA_APP = "app";
	
	/**
	 * Each constant except DEFAULT matches one of the NOTIF_TYPE_ strings above; MESSAGE is routed
	 * to makeMessage and all others go through the reference-type switch.
	 */
	public enum NOTIF_TYPE {
		MESSAGE,

		ALERT, MEMBER_REFERENCE_ADD, MEMBER_REFERENCE_REMOVE, MEMBER_ENDED_USER, MEMBER_ENDED_ADMIN, DELETE, UPDATE, GRANT_CREATE, FILE, CREATION, SPACE_CREATE,

		SPACE_INVITE, SPACE_ACCEPT, SPACE_DECLINE, SPACE_DELETE, SELF_KICKED_FROM_SPACE, COMMENT, RATING,

		REMINDER, ANSWER, ROLE_CHANGE, PARTICIPATION, DEFAULT
	};

	private static Map<String, NOTIF_TYPE> notifTypeMap;

	static {
		notifTypeMap = new HashMap<String, NOTIF_TYPE>();
		// Same pattern as the reference map: DEFAULT is passed to DefaultHashMap's constructor and
		// the filled map is wrapped read-only.
		Map<String, NOTIF_TYPE> m = new DefaultHashMap<String, NOTIF_TYPE>(
				NOTIF_TYPE.DEFAULT);
		m.put(NOTIF_TYPE_MESSAGE, NOTIF_TYPE.MESSAGE);
		m.put(NOTIF_TYPE_ALERT, NOTIF_TYPE.ALERT);
		m.put(NOTIF_TYPE_MEMBER_REFERENCE_ADD, NOTIF_TYPE.MEMBER_REFERENCE_ADD);
		m.put(NOTIF_TYPE_MEMBER_REFERENCE_REMOVE,
				NOTIF_TYPE.MEMBER_REFERENCE_REMOVE);
		m.put(NOTIF_TYPE_MEMBER_ENDED_USER, NOTIF_TYPE.MEMBER_ENDED_USER);
		m.put(NOTIF_TYPE_MEMBER_ENDED_ADMIN, NOTIF_TYPE.MEMBER_ENDED_ADMIN);
		m.put(NOTIF_TYPE_DELETE, NOTIF_TYPE.DELETE);
		m.put(NOTIF_TYPE_UPDATE, NOTIF_TYPE.UPDATE);
		m.put(NOTIF_TYPE_GRANT_CREATE, NOTIF_TYPE.GRANT_CREATE);
		m.put(NOTIF_TYPE_FILE, NOTIF_TYPE.FILE);
		m.put(NOTIF_TYPE_CREATION, NOTIF_TYPE.CREATION);
		m.put(NOTIF_TYPE_SPACE_CREATE, NOTIF_TYPE.SPACE_CREATE);
		m.put(NOTIF_TYPE_SPACE_INVITE, NOTIF_TYPE.SPACE_INVITE);
		m.put(NOTIF_TYPE_SPACE_ACCEPT, NOTIF_TYPE.SPACE_ACCEPT);
		m.put(NOTIF_TYPE_SPACE_DECLINE, NOTIF_TYPE.SPACE_DECLINE);
		m.put(NOTIF_TYPE_SPACE_DELETE, NOTIF_TYPE.SPACE_DELETE);
		m.put(NOTIF_TYPE_SELF_KICKED_FROM_SPACE,
				NOTIF_TYPE.SELF_KICKED_FROM_SPACE);
		m.put(NOTIF_TYPE_COMMENT, NOTIF_TYPE.COMMENT);
		m.put(NOTIF_TYPE_RATING, NOTIF_TYPE.RATING);
		m.put(NOTIF_TYPE_REMINDER, NOTIF_TYPE.REMINDER);
		m.put(NOTIF_TYPE_ANSWER, NOTIF_TYPE.ANSWER);
		m.put(NOTIF_TYPE_ROLE_CHANGE, NOTIF_TYPE.ROLE_CHANGE);
		m.put(NOTIF_TYPE_PARTICIPATION, NOTIF_TYPE.PARTICIPATION);
		notifTypeMap = Collections.unmodifiableMap(m);
	}

	/**
	 * Expects an object holding a notifications array, of which only the last element supplies the
	 * per-notification fields, and a context object holding ref and data. Nodes fetched with get
	 * rather than path (notifications, context, ref, created_by, created_on, the creator's name,
	 * context data, and the config's name, item name and icon id) throw a NullPointerException
	 * here when absent, since nothing in this constructor catches it.
	 */
	public NotificationJsonParser(JsonNode notifications) {
		JsonNode notifs = notifications.get(NOTIFICATIONS);
		// An empty array makes the index -1, which yields no node, so the next line throws.
		JsonNode lastNotif = notifs.get(notifs.size() - 1);
		notificationId = lastNotif.get(NOTIFICATION_ID).asLong();
		JsonNode context = notifications.get(CONTEXT);
		// path is used for the inner keys, so a missing type or id gives an empty string instead
		// of a null node.
		refTypeText = context.get(REF).path(TYPE).asText();
		refTypeId = context.get(REF).path(ID).asText();
		notifTypeText = lastNotif.path(TYPE).asText();
		notifType = notifTypeMap.get(notifTypeText);
		refType = refTypeMap.get(refTypeText);
		text = lastNotif.path(TEXT).asText();
		// Counts the group minus its last element: 3 notifications give 2, a single one gives 0.
		// The cursor constructor never sets this, so it stays 0 there.
		numNotifications = notifications.get(NOTIFICATIONS).size() - 1;
		// Reset before init so that a type pair for which init picks no icon keeps 0.
		iconResourceId = 0;
		createdByAvatarId = lastNotif.get(CREATED_BY).path(AVATAR).asText();
		createdOn = lastNotif.get(CREATED_ON).asText();
		createdById = lastNotif.get(CREATED_BY).path(USER_ID).asText();
		createdByName = lastNotif.get(CREATED_BY).get(NAME).asText();
		createdByType = lastNotif.get(CREATED_BY).path(TYPE).asText();

		// The name from data.app is read first; a config object, when present, then overwrites
		// appName with its own name and also supplies the item name and icon id.
		if (context.get(DATA).get(DATA_APP) != null) {
			appName = context.get(DATA).get(DATA_APP).path(NAME).asText();
		}
		if (context.get(DATA).has(CONFIG)) {
			JsonNode appConfig = context.get(DATA).get(CONFIG);
			appName = appConfig.get(NAME).asText();
			appItemName = appConfig.get(ITEM_NAME).asText();
			appIconId = appConfig.get(ICON_ID).asText();
		}
		// The last notification's data node is both stored and handed to init, which reads value,
		// type, status, reply and text from it.
		data = lastNotif.get(DATA);
		init(lastNotif.get(DATA));
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row first. The
	 * columns mirror the JSON fields, but no count, item name or icon id is read, so
	 * numNotifications stays 0 and appItemName and appIconId stay null.
	 */
	public NotificationJsonParser(Cursor cursor) {
		notificationId = cursor
				.getLong(cursor.getColumnIndex("_id"));
		refTypeText = cursor.getString(cursor
				.getColumnIndex("ref_type"));
		refTypeId = cursor.getString(cursor
				.getColumnIndex("ref_id"));
		notifTypeText = cursor.getString(cursor
				.getColumnIndex("type"));
		notifType = notifTypeMap.get(notifTypeText);
		refType = refTypeMap.get(refTypeText);
		text = cursor.getString(cursor
				.getColumnIndex("text1"));

		// bodyTitle and fullBody start empty here, unlike the JSON path, where they stay null
		// until init sets them.
		bodyTitle = "";
		iconResourceId = 0;
		fullBody = "";
		createdByAvatarId = cursor
				.getString(cursor
						.getColumnIndex("created_by_avatar"));
		createdOn = cursor
				.getString(cursor
						.getColumnIndex("created_on"));
		createdById = cursor
				.getString(cursor
						.getColumnIndex("created_by_id"));
		createdByType = cursor
				.getString(cursor
						.getColumnIndex("created_by_type"));
		createdByName = cursor
				.getString(cursor
						.getColumnIndex("created_by_name"));
		appName = cursor
				.getString(cursor
						.getColumnIndex("app_name"));
		// The data column holds JSON text; getJson returns null for empty or unparsable text, and
		// init then fails inside its catch on any branch that reads the payload.
		data = getJson(cursor
				.getString(cursor
						.getColumnIndex("data")));
		init(data);
	}

	/**
	 * Plain string concatenation, so a null argument becomes the text <b>null</b>.
	 */
	public String bold(String s) {
		return "<b>" + s + "</b>";
	}

	/**
	 * Two parsers are equal when their notification ids match, whatever their other fields hold.
	 */
	public boolean equals(Object o) {
		NotificationJsonParser npn = (NotificationJsonParser) o;

		return notificationId == npn.notificationId;
	}

	/**
	 * Parses with the application's shared object mapper. Returns null both for empty text and
	 * when parsing throws (after printing the stack trace), so callers cannot tell the two cases
	 * apart.
	 */
	public JsonNode getJson(String jsonText) {
		JsonNode jsonNode = null;
		if (!AppUtils.isEmptyText(jsonText)) {
			try {
				jsonNode = PodioApplication.getMapper().readValue(jsonText,
						JsonNode.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonNode;
	}

	/**
	 * Maps a rating kind and its numeric value to an icon by overwriting iconResourceId. For
	 * approved, a positive value gives thumbs up and zero or less gives thumbs down; fivestar
	 * gives the star whatever the value. rsvp, any unlisted kind, and like with a value of zero or
	 * less leave the icon as it was.
	 */
	public void handleRatingType(int value, String type) {
		if (type.equals("approved")) {
			if (value > 0) {
				iconResourceId = R.drawable.notification_thumbs_up;
			} else {
				iconResourceId = R.drawable.notification_thumbs_down;
			}
		} else if (type.equals("rsvp")) {
		} else if (type.equals("fivestar")) {
			iconResourceId = R.drawable.notification_star;
		} else if (type.equals("like")) {
			if (value > 0) {
				iconResourceId = R.drawable.notification_like;
			}
		} else if (type.equals("thumbs")) {
			if (value > 0) {
				iconResourceId = R.drawable.notification_thumbs_down;
			} else {
				iconResourceId = R.drawable.notification_thumbs_up;
			}
		} else if (type.equals("yesno")) {
			if (value > 0) {
				iconResourceId = R.drawable.notification_cancel;
			} else {
				iconResourceId = R.drawable.notification_greeb_arrow;
			}
		}
	}

	/**
	 * Clamps large ids instead of truncating them: 5 hashes to 5, while 3000000000 and every
	 * larger id hash to Integer.MAX_VALUE. Equal ids always give equal hashes, which keeps the
	 * contract with equals.
	 */
	public int hashCode() {
		return notificationId > Integer.MAX_VALUE ? Integer.MAX_VALUE
				: (int) notificationId;
	}

	/**
	 * Fills bodyTitle, fullBody and iconResourceId from notifType, refType and the payload, so
	 * both enums must be set first, as both constructors do. Any exception, including a switch
	 * over a null enum or a null payload, is printed and swallowed; because bold sits inside the
	 * try, the title is then left unbolded.
	 */
	public void init(JsonNode jsonNode) {
		try {

			if (notifType == NOTIF_TYPE.MESSAGE) {
				// Messages
				makeMessage(jsonNode);
			} else {
				// Notification
				switch (refType) {
				// Each reference branch first sets its own title. Inside it, a mention replaces
				// that title with the mention string and a comment with the comment string, while
				// the default case sets the branch title again.
				case STATUS: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.status);
					switch (notifType) {
					case ALERT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.mention);
						iconResourceId = R.drawable.notification_at;
					}
						break;
					case DELETE: {
						iconResourceId = R.drawable.notification_red_dot;
					}
						break;
					case GRANT_CREATE: {
						iconResourceId = R.drawable.share;
					}
						break;
					case FILE: {
						iconResourceId = R.drawable.notification_message_attach;
					}
						break;
					case CREATION: {
						iconResourceId = R.drawable.notification_create;
					}
						break;
					case RATING: {
						// The payload's value and type fields say how the rating was given;
						// missing ones read as 0 and an empty string.
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						// The comment text becomes the body; a missing value leaves an empty
						// string.
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					case ANSWER: {
						iconResourceId = R.drawable.notification_tick;
					}
						break;

					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.status);
						break;
					}

				}
					break;

				case ITEM: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.item);
					switch (notifType) {
					case ALERT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.mention);
						iconResourceId = R.drawable.notification_at;
					}
						break;
					case DELETE: {
						iconResourceId = R.drawable.notification_red_dot;
					}
						break;
					case GRANT_CREATE: {
						iconResourceId = R.drawable.share;
					}
						break;
					case FILE: {
						iconResourceId = R.drawable.notification_message_attach;
					}
						break;
					case CREATION: {
						iconResourceId = R.drawable.notification_create;
					}
						break;
					case RATING: {
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					case REMINDER: {
						// Item reminders use the loaded app name as the title, falling back to the
						// item title set above when no app name was loaded.
						if (appName != null) {
							bodyTitle = appName;
						}
						iconResourceId = R.drawable.notification_reminder;
					}
						break;
					case MEMBER_REFERENCE_ADD: {
						iconResourceId = R.drawable.notification_user_add;
					}
						break;
					case MEMBER_REFERENCE_REMOVE: {
						iconResourceId = R.drawable.notification_user_remove;
					}
						break;
					case PARTICIPATION: {
						// A missing status reads as an empty string, so it falls through to the
						// red dot along with every other value that is not accepted or tentative.
						String status = jsonNode.path(STATUS).asText();
						if (status.equals(ACCEPTED)) {
							iconResourceId = R.drawable.notification_green_dot;
						} else if (status.equals(TENTATIVE)) {
							iconResourceId = R.drawable.notification_grey_dot;
						} else {
							iconResourceId = R.drawable.notification_red_dot;
						}
					}
						break;
					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.item);
						break;
					}

				}
					break;
				case TASK: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.task);
					switch (notifType) {
					case ALERT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.mention);
						iconResourceId = R.drawable.notification_at;
					}
						break;
					case DELETE: {
						iconResourceId = R.drawable.notification_red_dot;
					}
						break;
					case GRANT_CREATE: {
						iconResourceId = R.drawable.share;
					}
						break;
					case FILE: {
						iconResourceId = R.drawable.notification_message_attach;
					}
						break;
					case CREATION: {
						iconResourceId = R.drawable.notification_create;
					}
						break;
					case RATING: {
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					case ANSWER: {
						iconResourceId = R.drawable.notification_tick;
					}
						break;
					case REMINDER: {
						iconResourceId = R.drawable.notification_reminder;
					}
						break;
					case UPDATE: {
						iconResourceId = R.drawable.notification_task;
					}
						break;
					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.task);
						break;
					}

				}
					break;
				// Profile references share the space title; space decline and self-kick both show
				// the delete-space icon.
				case PROFILES: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.space);
					switch (notifType) {
					case SPACE_DECLINE: {
						iconResourceId = R.drawable.notification_delete_space;
					}
						break;
					case SPACE_ACCEPT: {
						iconResourceId = R.drawable.notification_tick_space;
					}
						break;
					case SELF_KICKED_FROM_SPACE: {
						iconResourceId = R.drawable.notification_delete_space;
					}
						break;
					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.space);
						break;
					}

				}
					break;
				case SPACE: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.space);
					switch (notifType) {
					case SPACE_CREATE: {
						iconResourceId = R.drawable.notification_add_space;
					}
						break;
					case SPACE_INVITE: {
						iconResourceId = R.drawable.notification_add_space;
					}
						break;
					case SELF_KICKED_FROM_SPACE: {
						iconResourceId = R.drawable.notification_delete_space;
					}
						break;
					case SPACE_DELETE: {
						iconResourceId = R.drawable.notification_delete_space;
					}
						break;
					case ROLE_CHANGE: {
						iconResourceId = R.drawable.notification_add_space;
					}
						break;
					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.space);
						break;
					}
				}
					break;
				case APP: {
					bodyTitle = PodioApplication.getContext().getString(
							R.string.app);
					switch (notifType) {

					case CREATION: {
						iconResourceId = R.drawable.notification_create;
					}
						break;

					default:
						bodyTitle = PodioApplication.getContext().getString(
								R.string.app);
						break;
					}
				}
					break;
				// No title is set before this inner switch, so kinds other than rating and comment
				// keep whatever the constructor left: an empty string on the cursor path, null on
				// the JSON path.
				case SHARE: {
					switch (notifType) {
					case RATING: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.app);
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					default:

						break;
					}

				}
					break;
				// Like SHARE, only ratings and comments get a title and icon, but every other kind
				// has its title cleared.
				case ACTION: {
					switch (notifType) {
					case RATING: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.app);
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					default:
						bodyTitle = "";
						break;
					}

				}
					break;
				// Unmatched reference kinds get no title unless the notification is a mention or a
				// comment.
				case DEFAULT: {
					bodyTitle = "";
					switch (notifType) {
					case ALERT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.mention);
						iconResourceId = R.drawable.notification_at;
					}
						break;
					case DELETE: {
						iconResourceId = R.drawable.notification_red_dot;
					}
						break;
					case GRANT_CREATE: {
						iconResourceId = R.drawable.share;
					}
						break;
					case FILE: {
						iconResourceId = R.drawable.notification_message_attach;
					}
						break;
					case CREATION: {
						iconResourceId = R.drawable.notification_create;
					}
						break;
					case RATING: {
						int value = jsonNode.path(VALUE).asInt();
						String type = jsonNode.path(TYPE).asText();
						handleRatingType(value, type);
					}
						break;
					case COMMENT: {
						bodyTitle = PodioApplication.getContext().getString(
								R.string.comment);
						fullBody = jsonNode.path(VALUE).asText();
						iconResourceId = R.drawable.notification_new_comment;
					}
						break;
					case ANSWER: {
						iconResourceId = R.drawable.notification_tick;
					}
						break;
					default:
						bodyTitle = "";
						break;
					}

				}
					break;

				// Every current REF_TYPE constant has a branch above, so this case is not reached
				// now.
				default:

					break;
				}

			}
			// Applied once after all the branches, so every title, including those from
			// makeMessage, ends up as HTML bold markup.
			bodyTitle = bold(bodyTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Titles and icons a direct message. Replies get the reply title and the new-message icon,
	 * others get the message title and the plain message icon, and both use the payload text as
	 * the body. A missing or non-boolean reply field reads as false.
	 */
	public void makeMessage(JsonNode obj) {
		boolean isReply = obj.path(REPLY).getBooleanValue();
		if (isReply) {
			bodyTitle = PodioApplication.getContext()
					.getString(R.string.reply);
			fullBody = obj.path(TEXT).asText();
			iconResourceId = R.drawable.notification_new_message;
		} else {
			bodyTitle = PodioApplication.getContext().getString(
					R.string.message);
			fullBody = obj.path(TEXT).asText();
			iconResourceId = R.drawable.notification_message;
		}
	}
}
