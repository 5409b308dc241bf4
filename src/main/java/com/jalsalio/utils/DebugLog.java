package com.jalsalio.utils;

import android.util.Log;

import app.config.AppConfig;

/**
 * Debug logging that is written only while logging is enabled for the build.
 */
public class DebugLog {

	public static final String TAG = "PodioApp";

	public static boolean isEnabled() {
		return AppConfig.LOGGING_ENABLED;
	}

	public static void d(String message) {
		if (isEnabled()) {
			// String.valueOf turns a null message into the text null before it reaches Log.d.
			Log.d(TAG, String.valueOf(message));
		}
	}
}
