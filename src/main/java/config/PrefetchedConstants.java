/*
 * Holds no client credentials; both accessors always return null.
 */
package config;

public final class PrefetchedConstants {

	private PrefetchedConstants() {
	}

	public static String getClientId() {
		return null;
	}

	public static String getClientSecret() {
		return null;
	}
}
