package com.jalsalio.utils;

import android.content.Context;

/**
 * Reads and writes values in named private preference files.
 */
public class PrefsUtils {

	public static int getInt(Context context, String file, String key, int defaultValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String file, String key, int value) {
		// apply updates memory at once and writes to disk in the background, so a following getInt
		// already sees the value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	/**
	 * Clears every value of the file.
	 */
	public static void remove(Context context, String file) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
