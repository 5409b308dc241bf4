package com.jalsalio.permissions.seeker;

/**
 * Gives the result of a {@code PermissionSeeker} when every permission is granted.
 */
public interface GrantedSupplier<T> {

	/**
	 * Called only when no permission of the seeker is denied.
	 */
	T get();
}
