package com.jalsalio.sdk.domain.field;

/**
 * A progress field; its value is a percentage from 0 to 100.
 */
public class ProgressFieldData extends Field2<ProgressFieldData.ProgressValue, Field2.FieldSettings> {

	public static class ProgressValue extends Field2.FieldValue {

		/**
		 * Stored as given; nothing here keeps it within 0 to 100.
		 */
		private int value;

		public ProgressValue(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
