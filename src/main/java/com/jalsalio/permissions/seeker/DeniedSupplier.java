package com.jalsalio.permissions.seeker;

import java.util.ArrayList;

/**
 * Gives the result of a {@code PermissionSeeker} when some permissions stay denied.
 */
public interface DeniedSupplier<T> {

	/**
	 * Called only with a non-empty list of the permissions still denied.
	 */
	T resolve(ArrayList<String> deniedPermissions);
}
