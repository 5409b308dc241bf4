/*
 * Models a tag field. Each value is one tag string, and values compare by exact, case-sensitive
 * text, so "Urgent" and "urgent" are different tags.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A tag field; each value is one tag text.
 */
public class TagSdkField extends Field2<TagSdkField.TagValue, Field2.FieldSettings> {

	public static class TagValue extends Field2.FieldValue {

		private String value;

		public TagValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof TagValue && (value == null ? ((TagValue) o).value == null : value.equals(((TagValue) o).value));
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

}
