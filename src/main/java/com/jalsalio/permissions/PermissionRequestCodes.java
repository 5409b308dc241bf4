/*
 * Groups Android permission names into arrays for requesting together; the private constructor
 * keeps the class from being instantiated.
 */
package com.jalsalio.permissions;

import android.Manifest;

/**
 * The permission groups the app asks for.
 */
public final class PermissionRequestCodes {

	public static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * The READ_MEDIA permissions exist from Android 13 (API level 33).
	 */
	public static final String[] MEDIA_PERMISSIONS = {
			Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
			Manifest.permission.READ_MEDIA_AUDIO };

	public static final String[] CONTACTS_PERMISSIONS = { Manifest.permission.READ_CONTACTS };

	private PermissionRequestCodes() {
	}
}
