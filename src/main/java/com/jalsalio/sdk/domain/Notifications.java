package com.jalsalio.sdk.domain;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * The notification types of the API: a notification, what it is about ("context"), and the count
 * of new notifications in the inbox. Notifications and contexts are parsed into the subclass their
 * type names.
 */
public final class Notifications {

	private Notifications() {
	}

	/**
	 * The number of notifications in the inbox the user has not seen.
	 */
	public static class InboxCountResult {

		/**
		 * "new" is a Java keyword, so the JSON name is mapped onto new_count.
		 */
		@SerializedName("new")
		private Integer new_count;

		public int getCount() {
			return new_count != null ? new_count : 0;
		}
	}

	/**
	 * One notification: what happened, who did it, and when the user saw it.
	 */
	@JsonAdapter(NotificationDeserializer.class)
	public static class Notification {

		/**
		 * The constant names match the API's type strings, because Gson maps enums by name.
		 */
		public enum Type {
			alert, comment, file, rating, grant_create, grant_create_other, grant_delete,
			grant_delete_other, creation, update, delete, answer, vote, participation, bulletin,
			space_invite, space_create, space_delete, self_kicked_from_space, space_member_request,
			member_reference_add, member_reference_remove, role_change, conversation_add, message,
			reminder, task_action, app_import, batch_process, batch_complete, other
		}

		private Long notification_id;
		/**
		 * Gson reads an unknown type string as null, which getType turns into other.
		 */
		private Type type;
		private String text, created_on, viewed_on;
		private User created_by;

		public long getNotificationId() {
			return notification_id != null ? notification_id : -1L;
		}

		/**
		 * @return the type, or {@link Type#other} for a type not known here.
		 */
		public Type getType() {
			return type != null ? type : Type.other;
		}

		public String getText() {
			return text;
		}

		/**
		 * @return the creation time as the API sends it, "yyyy-MM-dd HH:mm:ss" in UTC.
		 */
		public String getCreatedString() {
			return created_on;
		}

		/**
		 * @return when the user saw the notification, or null while unseen.
		 */
		public String getViewedOn() {
			return viewed_on;
		}

		public User getCreatedBy() {
			return created_by;
		}
	}

	/**
	 * A notification of a new comment, with the comment ("data").
	 */
	public static class CommentNotification extends Notification {

		private CommentDto data;

		public CommentDto getComment() {
			return data;
		}
	}

	/**
	 * A notification that something was shared with the user, with the grant ("data").
	 */
	public static class GrantNotification extends Notification {

		private Grant data;

		public static class Grant {

			private String message;

			public String getMessage() {
				return message;
			}
		}

		public Grant getGrant() {
			return data;
		}
	}

	/**
	 * A notification of a rating, with the rating ("data").
	 */
	public static class RatingNotification extends Notification {

		private Rating data;

		public Rating getRating() {
			return data;
		}
	}

	/**
	 * A notification of a vote, with the vote ("data").
	 */
	public static class VoteNotification extends Notification {

		private Vote data;

		public Vote getVote() {
			return data;
		}
	}

	/**
	 * A vote given on a voting.
	 */
	public static class Vote {

		private Voting voting;

		public Voting getVoting() {
			return voting;
		}
	}

	/**
	 * A notification of an answer to a meeting invitation, with the participation ("data").
	 */
	public static class ParticipationNotification extends Notification {

		private Participation data;

		public Participation getItemParticipation() {
			return data;
		}
	}

	/**
	 * What a group of notifications is about: a reference to the object.
	 */
	@JsonAdapter(ContextDeserializer.class)
	public static class Context {

		private Reference ref;

		public Reference getReference() {
			return ref;
		}
	}

	/**
	 * Notifications about an item, with the item ("data").
	 */
	public static class ItemContext extends Context {

		private Item2 data;

		public Item2 getItem() {
			return data;
		}
	}

	/**
	 * Notifications about an app, with the app ("data").
	 */
	public static class AppContext extends Context {

		private AppInfo data;

		public AppInfo getApp() {
			return data;
		}
	}

	/**
	 * Notifications about a batch job (an app's export or import), with the batch ("data").
	 */
	public static class BatchContext extends Context {

		private Batch data;

		public Batch getBatch() {
			return data;
		}
	}

	public static class Batch {

		public enum PluginType {
			app_export, app_import, other
		}

		private PluginType plugin;

		/**
		 * @return the job's kind, or {@link PluginType#other} for a kind not known here.
		 */
		public PluginType getPluginType() {
			// Gson reads an unknown plugin name as null, which becomes other here.
			return plugin != null ? plugin : PluginType.other;
		}
	}

	private static final class PlainNotification extends Notification {
	}

	private static final class PlainContext extends Context {
	}

	static class NotificationDeserializer implements JsonDeserializer<Notification> {

		@Override
		public Notification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// A JSON null gives a null notification.
			if (json == null || json.isJsonNull()) {
				return null;
			}
			// Throws when the notification is not a JSON object.
			String type = stringMember(json, "type");
			// Unknown types and types without extra data parse as a plain notification.
			Class<? extends Notification> notificationClass = PlainNotification.class;
			if ("comment".equals(type)) {
				notificationClass = CommentNotification.class;
			} else if ("grant_create".equals(type)) {
				notificationClass = GrantNotification.class;
			} else if ("rating".equals(type)) {
				notificationClass = RatingNotification.class;
			} else if ("vote".equals(type)) {
				notificationClass = VoteNotification.class;
			} else if ("participation".equals(type)) {
				notificationClass = ParticipationNotification.class;
			} else if ("update".equals(type) && hasMember(json, "data", ItemNotifications.DIFF)) {
				notificationClass = ItemNotifications.ItemUpdateNotification.class;
			}
			// Subclasses have no @JsonAdapter of their own, so their fields are read by
			// reflection.
			return context.deserialize(json, notificationClass);
		}
	}

	static class ContextDeserializer implements JsonDeserializer<Context> {

		@Override
		public Context deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// A JSON null gives a null context.
			if (json == null || json.isJsonNull()) {
				return null;
			}
			// A context without ref, or one that is not an object, has no type and stays plain.
			JsonElement ref = json.isJsonObject() ? json.getAsJsonObject().get("ref") : null;
			// Throws when ref is not a JSON object.
			String type = ref != null ? stringMember(ref, "type") : null;
			Class<? extends Context> contextClass = PlainContext.class;
			if ("item".equals(type)) {
				contextClass = ItemContext.class;
			} else if ("app".equals(type)) {
				contextClass = AppContext.class;
			} else if ("batch".equals(type)) {
				contextClass = BatchContext.class;
			}
			return context.deserialize(json, contextClass);
		}
	}

	private static boolean hasMember(JsonElement json, String objectName, String name) {
		// False when either level is missing or is not an object.
		JsonElement object = json.isJsonObject() ? json.getAsJsonObject().get(objectName) : null;
		return object != null && object.isJsonObject() && object.getAsJsonObject().has(name);
	}

	private static String stringMember(JsonElement json, String name) {
		if (!json.isJsonObject()) {
			// Throws rather than returning null, so a malformed element fails the whole parse.
			throw new JsonParseException("expected a JSON object");
		}
		JsonObject object = json.getAsJsonObject();
		JsonElement member = object.get(name);
		// Null for a missing member or for an object, array or JSON null. Numbers and booleans
		// come back as their text.
		return member != null && member.isJsonPrimitive() ? member.getAsString() : null;
	}

}
