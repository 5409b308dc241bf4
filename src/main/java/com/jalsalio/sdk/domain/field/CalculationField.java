/*
 * Holds a calculation field's results as raw strings; DateFieldData's constructor parses start and
 * end as "yyyy-MM-dd HH:mm:ss" in UTC when the result is a date.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A calculation field; its configuration tells whether the result is text, a number or a date.
 */
public class CalculationField extends Field2<CalculationField.CalculationValue, CalculationField.Configuration> {

	public static class CalculationValue extends Field2.FieldValue {

		private String value, start, end;

		public String getValue() {
			return value;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		/**
		 * Null when no settings were sent, as well as when the return type was absent.
		 */
		public Field2.FieldType getReturnType() {
			return settings != null ? settings.return_type : null;
		}

		/**
		 * Null rather than 0 when absent.
		 */
		public Integer getDecimals() {
			return settings != null ? settings.decimals : null;
		}

		private static class Settings {
			private Field2.FieldType return_type;
			private Integer decimals;
		}
	}

}
