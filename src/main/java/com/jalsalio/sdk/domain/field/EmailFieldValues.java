/*
 * Holds an email field's values, each an address with a work, home or other kind, and its settings
 * for copying addresses into cc or bcc.
 */
package com.jalsalio.sdk.domain.field;

/**
 * An email field; each value is an address with its kind.
 */
public class EmailFieldValues extends Field2<EmailFieldValues.EmailValue, EmailFieldValues.EmailFieldConfig> {

	public enum EmailType {
		work, home, other
	}

	public static class EmailValue extends Field2.FieldValue {

		private EmailType type;
		private String value;

		public EmailValue(EmailType type, String value) {
			this.type = type;
			this.value = value;
		}

		public EmailType getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof EmailValue)) return false;
			EmailValue other = (EmailValue) o;
			// Both kind and address must match; two null addresses count as equal.
			return type == other.type && (value == null ? other.value == null : value.equals(other.value));
		}

		@Override
		public int hashCode() {
			// Hashes the address alone, so one address under two kinds shares a hash while equals
			// still tells them apart.
			return value != null ? value.hashCode() : 0;
		}
	}

	public static class EmailFieldConfig extends Field2.FieldSettings {

		private Settings settings;

		public boolean isIncludeInCc() {
			// False unless settings were sent with this flag set to true; the bcc flag works the
			// same way.
			return settings != null && settings.include_in_cc != null && settings.include_in_cc;
		}

		public boolean isIncludeInBcc() {
			return settings != null && settings.include_in_bcc != null && settings.include_in_bcc;
		}

		private static class Settings {
			private Boolean include_in_cc, include_in_bcc;
		}
	}

}
