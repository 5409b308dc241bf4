package com.jalsalio.sdk.domain.field;

import com.google.gson.annotations.JsonAdapter;

import java.util.Locale;

/**
 * A field of an app or an item; see {@link Field}. Holds the types shared by all fields.
 */
@JsonAdapter(Field.Deserializer.class)
public abstract class Field2<V extends Field2.FieldValue, C extends Field2.FieldSettings> extends Field<V, C> {

	/**
	 * The field types, named as the API names them, each with the class that holds its data.
	 */
	public enum FieldType implements Field.Type {
		/**
		 * The constant names must equal the API type names, since getType looks them up by name.
		 */
		text(TextFieldData.class),
		number(NumberSdkField.class),
		image(ImageField.class),
		date(DateFieldData.class),
		app(AppField.class),
		money(MoneyFieldData.class),
		progress(ProgressFieldData.class),
		location(LocationFieldData.class),
		/**
		 * Duration values are held by PodioField.
		 */
		duration(PodioField.class),
		contact(ContactField.class),
		calculation(CalculationField.class),
		embed(EmbedField.class),
		category(CategoryField2.class),
		email(EmailFieldValues.class),
		phone(PhoneFieldValues.class),
		tag(TagSdkField.class),
		linked_account_data(ValuesField.class),
		reminder_recurrence(ReminderRecurrenceData.class);

		private final Class<? extends Field2> fieldClass;

		FieldType(Class<? extends Field2> fieldClass) {
			this.fieldClass = fieldClass;
		}

		public Class<? extends Field2> getFieldClass() {
			return fieldClass;
		}

		public boolean holdsOneValue() {
			// These are the types for which addValue replaces the values instead of appending.
			return this == text || this == number || this == money || this == date || this == progress || this == duration;
		}

		/**
		 * @return the type with the given API name, or null for a null or unknown name.
		 */
		public static FieldType getType(String name) {
			if (name == null) {
				return null;
			}
			try {
				// Locale.US makes lowercasing the same under every default locale. For example, "
				// Text " becomes text; any other name gives null.
				return FieldType.valueOf(name.trim().toLowerCase(Locale.US));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	public enum OptionStatus {
		active, deleted
	}

	/**
	 * One value of a field. Each kind of field has its own subclass.
	 */
	public static class FieldValue {
	}

	/**
	 * The configuration of a field ("config" in the API).
	 */
	public static class FieldSettings {

		public enum MappingType {
			meeting_participants, meeting_time, meeting_location, meeting_agenda, meeting_minutes,
			meeting_link, contact_name, contact_email, contact_phone, contact_address, contact_birthday,
			contact_image, contact_title, contact_organization
		}

		private String label, description;
		private Boolean required, hidden_create_view_edit;
		private MappingType mapping;

		public FieldSettings() {
		}

		protected FieldSettings(FieldSettings other) {
			// A null source gives empty settings.
			if (other != null) {
				label = other.label;
				description = other.description;
				required = other.required;
				hidden_create_view_edit = other.hidden_create_view_edit;
				mapping = other.mapping;
			}
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}

		public boolean isRequired() {
			// A missing flag reads as false; the same holds for the flag below.
			return required != null && required;
		}

		public boolean getIsHiddenCreateViewEdit() {
			return hidden_create_view_edit != null && hidden_create_view_edit;
		}

		public MappingType getMapping() {
			return mapping;
		}
	}

	/**
	 * Holds fields whose type is missing or unknown.
	 */
	static final class Unknown extends Field2<FieldValue, FieldSettings> {
	}

	protected Field2() {
	}

	protected Field2(Field<?, ?> other) {
		super(other);
	}

}
