/*
 * Holds the values and settings of a contact field. Each value wraps one UserProfile, given
 * directly or built from a space, and the configuration reports which kind of profiles the field
 * takes.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.UserProfile;

/**
 * A contact field; each value is a profile: a user, a contact or a space.
 */
public class ContactField extends Field2<ContactField.ContactFieldValue, ContactField.Configuration> {

	public static class ContactFieldValue extends Field2.FieldValue {

		private UserProfile value;

		public ContactFieldValue(UserProfile profile) {
			this.value = profile;
		}

		public ContactFieldValue(Space2 space) {
			// A null space gives a value with no profile.
			this.value = space != null ? new UserProfile(space) : null;
		}

		public UserProfile getProfile() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			// Two values are equal only when both hold a profile and their id and space id match.
			// A value without a profile equals no value.
			if (o == null || getClass() != o.getClass()) return false;
			ContactFieldValue other = (ContactFieldValue) o;
			return value != null && other.value != null && value.getId() == other.value.getId()
					&& value.getSpaceId() == other.value.getSpaceId();
		}

		@Override
		public int hashCode() {
			// Hashes on the id alone, so equal values, which share an id, also share a hash.
			return value != null ? (int) value.getId() : 0;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		public enum Type {
			space_users, all_users, space_contacts, space_users_and_contacts
		}

		private Settings settings;

		public Type getType() {
			return settings != null ? settings.type : null;
		}

		private static class Settings {
			private Type type;
		}
	}

}
