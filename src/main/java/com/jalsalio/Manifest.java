/*
 * Holds the permission name strings the app references, as constants in a nested permission class.
 */
package com.jalsalio;

public final class Manifest {
	public static final class permission {
		public static final String ADMINISTRATIVE_TOOLS = "com.jalsalio.tools.ADMINISTRATIVE_TOOLS";
		public static final String C2D_MESSAGE = "com.jalsalio.permission.C2D_MESSAGE";
		public static final String SYNC_ADAPTER = "com.jalsalio.permission.SYNC_ADAPTER";
	}
}
