/*
 * Models a text field with an optional size setting. It can also be built from a calculation
 * field, taking that field's shared settings and each of its values as text, in order.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A text field; its values are plain or rich text.
 */
public class TextFieldData extends Field2<TextFieldData.TextValue, TextFieldData.Configuration> {

	public enum TextSize {
		small, large
	}

	public static class TextValue extends Field2.FieldValue {

		private String value;

		public TextValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof TextValue && (value == null ? ((TextValue) o).value == null : value.equals(((TextValue) o).value));
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		public Configuration() {
		}

		/**
		 * Copies only the shared label, description, required, hidden and mapping values; settings
		 * stays null, so getSize reads null.
		 */
		private Configuration(Field2.FieldSettings other) {
			super(other);
		}

		public TextSize getSize() {
			return settings != null ? settings.size : null;
		}

		private static class Settings {
			private TextSize size;
		}
	}

	public TextFieldData() {
	}

	/**
	 * The text result of a calculation field, with its value read as text.
	 */
	public TextFieldData(CalculationField calculation) {
		super(calculation);
		// The calculation's configuration goes through the copying constructor, so no size is set.
		setConfiguration(new Configuration(calculation.getConfiguration()));
		for (int i = 0; i < calculation.valuesCount(); i++) {
			String value = calculation.getValue(i).getValue();
			addValue(new TextValue(value));
		}
	}

}
