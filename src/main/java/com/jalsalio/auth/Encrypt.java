package com.jalsalio.auth;

/**
 * Reads back the password stored with an account. The app stores it as written (the access
 * token), so reading it back leaves it unchanged.
 */
class Encrypt {

	Encrypt(String key) {
	}

	/**
	 * Returns the stored value unchanged, and null as null. The key given to the constructor plays
	 * no part.
	 */
	String getUnhashed(String stored) {
		return stored;
	}
}
