/*
 * Models a phone field whose values pair a number string with its PhoneType.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A phone field; each value is a number with its kind.
 */
public class PhoneFieldValues extends Field2<PhoneFieldValues.PhoneValue, Field2.FieldSettings> {

	public enum PhoneType {
		mobile, work, home, main, work_fax, private_fax, other
	}

	public static class PhoneValue extends Field2.FieldValue {

		private PhoneType type;
		private String value;

		public PhoneValue(PhoneType type, String value) {
			this.type = type;
			this.value = value;
		}

		public PhoneType getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PhoneValue)) return false;
			PhoneValue other = (PhoneValue) o;
			// Both the type and the number must match, so "555" as mobile differs from "555" as
			// work. hashCode uses the number alone, which stays consistent with this.
			return type == other.type && (value == null ? other.value == null : value.equals(other.value));
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

}
