package com.jalsalio.tracking;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports messages and exceptions to Firebase Crashlytics.
 */
public class CrashReporter {
    /**
     * Turns on crash collection for this process.
     */
    public static void init(Context context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Logs a message together with an exception built from it.
     */
    public static void logMessage(final String message) {
        // The Exception is created here, so the stack trace it records points at this method, not
        // at the caller.
        logException(message, new Exception(message));
    }

    public static void logException(String message, Exception exception) {
        // A null or empty message skips the log line, but a given exception is still recorded.
        if (message != null && !message.isEmpty()) FirebaseCrashlytics.getInstance().log(message);
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}
