/*
 * Collects the settings of a permission request through chained setters and hands them unchanged
 * to a new PermissionSeeker in build().
 */
package com.jalsalio.permissions.seeker;

import com.jalsalio.permissions.PermissionSeeker;

/**
 * Builds a {@link PermissionSeeker}.
 */
public class PermissionSeekerBuilder {

	private int requestCode;
	/**
	 * Starts as an empty array so that build() never passes null.
	 */
	private String[] permissions = new String[0];
	private GrantedSupplier<?> grantedSupplier;
	private DeniedSupplier<?> deniedSupplier;

	public PermissionSeekerBuilder setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionSeekerBuilder setPermissions(String[] permissions) {
		// A null argument is stored as an empty array. Any other array is kept by reference, not
		// copied.
		this.permissions = permissions == null ? new String[0] : permissions;
		return this;
	}

	public PermissionSeekerBuilder setGrantedSupplier(GrantedSupplier<?> grantedSupplier) {
		this.grantedSupplier = grantedSupplier;
		return this;
	}

	public PermissionSeekerBuilder setDeniedSupplier(DeniedSupplier<?> deniedSupplier) {
		this.deniedSupplier = deniedSupplier;
		return this;
	}

	public PermissionSeeker build() {
		// The suppliers are passed as they are, so they are null if their setters were never
		// called.
		return new PermissionSeeker(requestCode, permissions, grantedSupplier, deniedSupplier);
	}
}
