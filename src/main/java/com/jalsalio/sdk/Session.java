/*
 * Holds one process-wide Tokens value. get and set are synchronized on the class, and Tokens is
 * immutable, so a reader always sees one whole set that was stored by set.
 */
package com.jalsalio.sdk;

/**
 * The OAuth tokens every client sends. One session is shared by all clients.
 */
final class Session {

	static final class Tokens {
		final String accessToken;
		final String refreshToken;
		final String transferToken;
		final long expiresIn;

		Tokens(String accessToken, String refreshToken, String transferToken, long expiresIn) {
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.transferToken = transferToken;
			this.expiresIn = expiresIn;
		}
	}

	/**
	 * Starts empty, so requests go out without an Authorization header until a sign-in stores
	 * tokens.
	 */
	private static Tokens tokens = new Tokens(null, null, null, 0);

	private Session() {
	}

	static synchronized Tokens get() {
		return tokens;
	}

	static synchronized void set(Tokens newTokens) {
		tokens = newTokens;
	}

}
