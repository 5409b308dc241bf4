package com.jalsalio.sdk.domain;

/**
 * A workspace with the state of its contacts' move to the space's own contact list.
 */
public class Space3 extends Space2 {

	private ContactMigration contact_migration;

	public static class ContactMigration {

		private Boolean migrated;

		public boolean isMigrated() {
			// False when the API left "migrated" out.
			return migrated != null && migrated;
		}
	}

	/**
	 * Null when the space carries no migration state.
	 */
	public ContactMigration getContactMigration() {
		return contact_migration;
	}

}
