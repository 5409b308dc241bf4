package provider;

import android.net.Uri;

import app.provider.PodioContract;

/**
 * Only an alias of the dashboard URI from PodioContract.
 */
public final class DashboardCursor {

	public static final Uri CONTENT_URI = PodioContract.DASHBOARD_URI;

	private DashboardCursor() {
	}
}
