package com.jalsalio.sdk.domain.reference;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One group of a reference search answer: the kind of objects found ("name") and what was found.
 * The concrete class is chosen from the name when parsed.
 */
@JsonAdapter(Reference2.Deserializer.class)
public class Reference2 {

	public enum ReferenceType {
		spaces(SpacesReference.class),
		profiles(ProfilesReference.class),
		space_members(SpaceMembersReference.class),
		/**
		 * Both member and contact groups parse into the same class.
		 */
		space_contacts(SpaceMembersReference.class),
		tag_field(TagReference.class),
		app(AppReference.class);

		private final Class<? extends Reference2> referenceClass;

		ReferenceType(Class<? extends Reference2> referenceClass) {
			this.referenceClass = referenceClass;
		}

		public Class<? extends Reference2> getReferenceClass() {
			return referenceClass;
		}

		/**
		 * @return the type with the given API name, or null for a null or unknown name.
		 */
		public static ReferenceType getType(String name) {
			if (name == null) {
				return null;
			}
			try {
				// Locale.US keeps lowercasing independent of the default locale; an unknown name
				// gives null.
				return ReferenceType.valueOf(name.trim().toLowerCase(Locale.US));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	/**
	 * The request body of a reference search: what the references are for, the text searched for
	 * and how many results to return.
	 */
	public static class ReferenceLimit {

		public enum QueryTarget {
			alert, item_field, task_reference, conversation, grant, global
		}

		private final QueryTarget target;
		/**
		 * Null until set.
		 */
		private String text;
		private int limit;

		public ReferenceLimit(QueryTarget target, int limit) {
			this.target = target;
			this.limit = limit;
		}

		public QueryTarget getTarget() {
			return target;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}
	}

	/**
	 * A search for the items a relationship or contact field may refer to, leaving out the items
	 * already chosen.
	 */
	public static class ItemFieldQuery extends ReferenceLimit {

		private final TargetParams target_params;

		private static class TargetParams {
			private long field_id;
			/**
			 * Starts empty, so the list is never null.
			 */
			private List<Long> not_item_ids = new ArrayList<Long>();
		}

		public ItemFieldQuery(int limit, long fieldId) {
			super(QueryTarget.item_field, limit);
			target_params = new TargetParams();
			target_params.field_id = fieldId;
		}

		public long getFieldId() {
			return target_params.field_id;
		}

		public List<Long> getNotItemIds() {
			// The live list; changes to it go into the request.
			return target_params.not_item_ids;
		}

		public void addNotItemId(long itemId) {
			// contains boxes itemId to Long, so each id is kept only once.
			if (!target_params.not_item_ids.contains(itemId)) {
				target_params.not_item_ids.add(itemId);
			}
		}

		public void removeNotItemId(long itemId) {
			// The long argument boxes to Long, so this removes the id by value, not by index.
			target_params.not_item_ids.remove(itemId);
		}
	}

	private String name;

	public ReferenceType getName() {
		// Looked up on each call; a missing or unknown name gives null.
		return ReferenceType.getType(name);
	}

	/**
	 * Used for groups with unknown names; it has no contents.
	 */
	private static final class Unknown extends Reference2 {
	}

	/**
	 * Parses a group into the class its "name" names; an unknown name gives a group without
	 * contents.
	 */
	public static class Deserializer implements JsonDeserializer<Reference2> {

		@Override
		public Reference2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// JSON null gives null rather than an error.
			if (json == null || json.isJsonNull()) {
				return null;
			}
			if (!json.isJsonObject()) {
				throw new JsonParseException("a reference group must be a JSON object");
			}
			JsonElement name = json.getAsJsonObject().get("name");
			// A missing, non-primitive or unknown name falls back to Unknown.
			ReferenceType type = name != null && name.isJsonPrimitive() ? ReferenceType.getType(name.getAsString()) : null;
			return context.deserialize(json, type != null ? type.getReferenceClass() : Unknown.class);
		}
	}

}
