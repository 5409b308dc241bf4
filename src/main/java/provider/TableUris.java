package provider;

import android.net.Uri;

import app.provider.PodioContract;

/**
 * Aliases of PodioContract URIs; the private constructor prevents instances.
 */
public final class TableUris {

	public static final Uri CONVERSATION_URI = PodioContract.CONVERSATION_URI;

	public static final Uri CONTACT_URI = PodioContract.CONTACT_URI;

	private TableUris() {
	}
}
