package com.jalsalio.sdk.domain.field;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Embed;
import com.jalsalio.sdk.domain.field.Field2.FieldSettings;
import com.jalsalio.sdk.domain.field.Field2.FieldType;
import com.jalsalio.sdk.domain.field.Field2.FieldValue;
import com.jalsalio.sdk.domain.field.Field2.OptionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of an app or an item, as the API sends it: its id, type, label, status, configuration
 * and, on items, its values. The concrete class is chosen from the "type" name when parsed.
 */
@JsonAdapter(Field.Deserializer.class)
public abstract class Field<V extends FieldValue, C extends FieldSettings> {

	/**
	 * The field types as the older callers name them.
	 */
	public interface Type {
		FieldType app = FieldType.app;
		FieldType category = FieldType.category;
		FieldType contact = FieldType.contact;
		FieldType date = FieldType.date;
		FieldType text = FieldType.text;
	}

	/**
	 * The status of a field as the older callers name it.
	 */
	public interface Status {
		OptionStatus active = OptionStatus.active;
		OptionStatus deleted = OptionStatus.deleted;
	}

	public static class EmbedValue extends FieldValue {

		private Embed embed;
		private DownloadableFileInfo file;

		public EmbedValue(Embed embed, DownloadableFileInfo file) {
			this.embed = embed;
			this.file = file;
		}

		public Embed getEmbed() {
			return embed;
		}

		public DownloadableFileInfo getFile() {
			return file;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof EmbedValue)) return false;
			EmbedValue other = (EmbedValue) o;
			return embed != null && other.embed != null && embed.getEmbedId() == other.embed.getEmbedId();
		}

		@Override
		public int hashCode() {
			return embed != null ? (int) embed.getEmbedId() : 0;
		}
	}

	private Long field_id;
	private String external_id, label;
	private FieldType type;
	private OptionStatus status;
	private C config;
	private List<V> values;
	private List<V> to;

	protected Field() {
	}

	/**
	 * A copy of the other field's id, names, type, status and configuration, without its values.
	 */
	protected Field(Field<?, ?> other) {
		field_id = other.field_id;
		external_id = other.external_id;
		// Goes through getLabel(), so a label held only in the other field's configuration is
		// still carried over.
		label = other.getLabel();
		type = other.type;
		status = other.status;
	}

	public long getFieldId() {
		// -1 stands for a missing id. equals and hashCode use this value too.
		return field_id != null ? field_id : -1L;
	}

	public String getExternalId() {
		return external_id;
	}

	public String getLabel() {
		if (label == null && config != null) {
			return config.getLabel();
		}
		return label;
	}

	public FieldType getType() {
		return type;
	}

	public OptionStatus getStatus() {
		return status;
	}

	public C getConfiguration() {
		return config;
	}

	protected void setConfiguration(C config) {
		this.config = config;
	}

	public List<V> getValues() {
		// Created on first use and kept, so the returned list can be changed in place.
		if (values == null) {
			values = new ArrayList<V>();
		}
		return values;
	}

	public void setValues(List<V> values) {
		// The caller's list is copied, so later changes to it do not reach this field. Null gives
		// an empty list.
		this.values = values != null ? new ArrayList<V>(values) : new ArrayList<V>();
	}

	/**
	 * @return in a revision's changes, the field's values after the change.
	 */
	public List<V> getTo() {
		// A missing list gives a new empty list on each call, and adding to that list changes
		// nothing here.
		return to != null ? to : new ArrayList<V>();
	}

	public int valuesCount() {
		return values != null ? values.size() : 0;
	}

	public V getValue(int index) {
		return getValues().get(index);
	}

	/**
	 * A field of a one-value type (text, number, money, date, progress, duration) keeps only the
	 * added value; the others append it.
	 */
	public void addValue(V value) {
		// For example, a text field holding "a" holds only "b" after "b" is added. A field with a
		// null type always appends.
		if (type != null && type.holdsOneValue()) {
			getValues().clear();
		}
		getValues().add(value);
	}

	public void removeValue(V value) {
		// Matches by the value's equals. Value types without their own equals are found only as
		// the same instance.
		getValues().remove(value);
	}

	public void clearValues() {
		getValues().clear();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Field<?, ?> other = (Field<?, ?>) o;
		// Needs the same class, the same id (-1 when missing) and equal values in the same order.
		return getFieldId() == other.getFieldId() && getValues().equals(other.getValues());
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, which equal fields share. An id of 4294967297 folds to 0.
		return (int) (getFieldId() ^ (getFieldId() >>> 32));
	}

	/**
	 * Parses a field into the class its "type" names; an unknown or missing type gives a field
	 * that keeps only the common members.
	 */
	public static class Deserializer implements JsonDeserializer<Field<?, ?>> {

		@Override
		public Field<?, ?> deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// JSON null gives a null field rather than an error.
			if (json == null || json.isJsonNull()) {
				return null;
			}
			if (!json.isJsonObject()) {
				throw new JsonParseException("a field must be a JSON object");
			}
			JsonElement typeName = json.getAsJsonObject().get("type");
			// A missing, non-primitive or unknown "type" leaves type null. Names are trimmed and
			// lowercased before lookup.
			FieldType type = typeName != null && typeName.isJsonPrimitive() ? FieldType.getType(typeName.getAsString()) : null;
			// Fields of unknown type still parse and keep their id, label and other common
			// members.
			Class<? extends Field2> fieldClass = type != null ? type.getFieldClass() : Field2.Unknown.class;
			return context.deserialize(json, fieldClass);
		}
	}

}
