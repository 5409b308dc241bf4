/*
 * Models one entry of an item's activity list as Gson reads it. The JsonAdapter sends each JSON
 * object to ActivityDeserializer. The deserializer reads the "type" and "activity_type" strings,
 * picks a subclass from them, and has the context fill that subclass from the same JSON. Types it
 * does not know fall back to PlainActivity, which carries only the shared fields below.
 */
package stream;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.User;

import java.lang.reflect.Type;

/**
 * Every Activity that Gson reads goes through ActivityDeserializer, whether it is read alone or as
 * an element of a list.
 */
@JsonAdapter(Activity.ActivityDeserializer.class)
public class Activity {

	public enum ActivityType {
		comment, creation, update, delete, reference, rating, vote, answer, participation, file, task, grant, other
	}

	private String type;
	private ActivityType activity_type;
	private User created_by;
	private String created_on;

	/**
	 * The raw "type" string is mapped through ObjectType.getType on every call, not once when the
	 * JSON is read.
	 */
	public ObjectType getType() {
		return ObjectType.getType(type);
	}

	public ActivityType getActivityType() {
		return activity_type;
	}

	public User getCreatedBy() {
		return created_by;
	}

	public String getCreatedOnString() {
		return created_on;
	}

	static class ActivityDeserializer implements JsonDeserializer<Activity> {

		@Override
		public Activity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json == null || json.isJsonNull()) {
				return null;
			}
			JsonObject object = json.getAsJsonObject();
			JsonElement typeElement = object.get("type");
			JsonElement activityTypeElement = object.get("activity_type");
			// A missing or JSON-null field becomes an empty string, because a switch on a null
			// String throws a NullPointerException; the empty string then falls to the default
			// branch.
			String type = typeElement != null && !typeElement.isJsonNull() ? typeElement.getAsString() : "";
			String activityType = activityTypeElement != null && !activityTypeElement.isJsonNull()
					? activityTypeElement.getAsString() : "";
			// The same JSON tree is read again, this time as the chosen subclass, so that
			// subclass's "data" field is filled as well.
			return context.deserialize(json, classFor(type, activityType));
		}

		private static Class<? extends Activity> classFor(String type, String activityType) {
			switch (type) {
			case "task":
				return TaskActivity.class;
			case "task_action":
				return TaskActionActivity.class;
			case "file":
				return FileActivity.class;
			case "grant":
				return GrantActivity.class;
			case "rating":
				return RatingActivity.class;
			case "vote":
				return VoteActivity.class;
			case "question_answer":
				return QuestionAnswerActivity.class;
			case "item_participation":
				return ParticipationActivity.class;
			case "item":
				// Type "item" is split on activity_type: "reference" gives ReferenceActivity, and
				// any other value, such as "comment", gives PlainActivity.
				return "reference".equals(activityType) ? ReferenceActivity.class : PlainActivity.class;
			default:
				return PlainActivity.class;
			}
		}
	}

	/**
	 * The concrete fallback for types that have no payload class; it adds nothing to Activity's
	 * fields.
	 */
	static final class PlainActivity extends Activity {
	}
}
