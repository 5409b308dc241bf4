package com.jalsalio.sdk.domain.field;

/**
 * A linked-account data field, such as the meeting link of a meeting app; each value names the
 * linked account's entry by id, type and url.
 */
public class ValuesField extends Field2<ValuesField.ValueEntry, Field2.FieldSettings> {

	public static class ValueEntry extends Field2.FieldValue {

		private String url, info, type, id;

		public ValueEntry(String url, String info, String type, String id) {
			this.url = url;
			this.info = info;
			this.type = type;
			this.id = id;
		}

		/**
		 * @return the id as a number, or null when there is none or it is not a number.
		 */
		public Long getId() {
			if (id == null) {
				return null;
			}
			try {
				// Trimmed first, so " 42 " gives 42. Non-numeric text, or a number beyond the long
				// range, gives null.
				return Long.valueOf(id.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}

		public String getUrl() {
			return url;
		}

		public String getType() {
			return type;
		}
	}

}
