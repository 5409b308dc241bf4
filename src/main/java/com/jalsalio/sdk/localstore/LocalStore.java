package com.jalsalio.sdk.localstore;

import android.content.Context;

import java.io.File;

/**
 * The folders of the local stores, under the app's cache folder.
 */
public class LocalStore {

	/**
	 * Every store lives in this one folder, so erasing it removes all stores at once.
	 */
	private static final String ROOT = "sdk_stores";

	/**
	 * The store folder is not created here.
	 */
	public static File getStoreDirectory(Context context, String name) {
		return new File(new File(context.getCacheDir(), ROOT), name);
	}

	/**
	 * Deletes every local store with all it holds.
	 */
	public static void eraseAllDiskStores(Context context) {
		delete(new File(context.getCacheDir(), ROOT));
	}

	/**
	 * Children go first because a folder that still holds files cannot be deleted. listFiles gives
	 * null for a plain file or a read error, which ends the recursion. A file that cannot be
	 * removed stays in place without notice.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

}
