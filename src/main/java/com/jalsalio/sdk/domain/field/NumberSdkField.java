/*
 * Models a number field whose values are kept as decimal strings. It can also be built from a
 * calculation field, copying that field's labels, its decimals setting and each of its values in
 * order.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A number field; the API sends its values as decimal text ("12.5000").
 */
public class NumberSdkField extends Field2<NumberSdkField.NumberValue, NumberSdkField.Configuration> {

	public static class NumberValue extends Field2.FieldValue {

		private String value;

		public NumberValue(Double value) {
			// Double.toString gives "12.5" for 12.5, which does not equal "12.5000" under equals,
			// since values compare as plain strings.
			this.value = value != null ? Double.toString(value) : null;
		}

		public NumberValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof NumberValue && (value == null ? ((NumberValue) o).value == null : value.equals(((NumberValue) o).value));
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

		private Configuration(CalculationField.Configuration calculation) {
			super(calculation);
			settings = new Settings();
			// A null calculation configuration leaves decimals null, and getNumberOfDecimals then
			// reads 0.
			settings.decimals = calculation != null ? calculation.getDecimals() : null;
		}

		public int getNumberOfDecimals() {
			return settings != null && settings.decimals != null ? settings.decimals : 0;
		}

		private static class Settings {
			private Integer decimals;
		}
	}

	public NumberSdkField() {
	}

	/**
	 * The number result of a calculation field.
	 */
	public NumberSdkField(CalculationField calculation) {
		super(calculation);
		// calculation must not be null here. Its configuration is converted so that the decimals
		// setting carries over.
		setConfiguration(new Configuration(calculation.getConfiguration()));
		for (int i = 0; i < calculation.valuesCount(); i++) {
			addValue(new NumberValue(calculation.getValue(i).getValue()));
		}
	}

}
