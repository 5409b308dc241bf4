/*
 * Static wrappers around android.util.Log that write under a fixed default tag, with nested Auth
 * and Service classes that use their own tags, so callers need not pass a tag each time. Each set
 * pairs its level methods with checks built on Log.isLoggable for that set's tag, so callers can
 * skip building a message that would not be logged. The outer class also has overloads that take a
 * tag and write under it instead. The private constructor prevents instances, since every member
 * is static.
 */
package com.jalsalio.utils;

import android.util.Log;

/**
 * A slightly neater wrapper around the android logger. Lots of static
 * goodness.
 */
public class PNovodaLog {

	/**
	 * Default tag for the overloads without a tag argument and for all four isLoggable checks of
	 * the outer class.
	 */
	public static final String TAG = "PodioApp";

	private PNovodaLog() {
	}

	public static final void v(final String msg) {
		Log.v(TAG, msg);
	}

	public static final void v(final String tag, final String msg) {
		Log.v(tag, msg);
	}

	/**
	 * Checks VERBOSE for TAG only, not for a tag passed to v(tag, msg); the other outer checks
	 * behave the same way for their levels.
	 */
	public static final boolean verboseLoggingEnabled() {
		return Log.isLoggable(TAG, Log.VERBOSE);
	}

	public static final void d(final String msg) {
		Log.d(TAG, msg);
	}

	public static final void d(final String tag, final String msg) {
		Log.d(tag, msg);
	}

	public static final boolean debugLoggingEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static final void e(final String msg) {
		Log.e(TAG, msg);
	}

	public static final void e(final String msg, final Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static final void e(final String tag, final String msg) {
		Log.e(tag, msg);
	}

	public static final void e(final String tag, final String msg, final Throwable t) {
		Log.e(tag, msg, t);
	}

	public static final boolean errorLoggingEnabled() {
		return Log.isLoggable(TAG, Log.ERROR);
	}

	public static final void i(final String msg) {
		Log.i(TAG, msg);
	}

	public static final void i(final String msg, final Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static final void i(final String tag, final String msg) {
		Log.i(tag, msg);
	}

	public static final boolean infoLoggingEnabled() {
		return Log.isLoggable(TAG, Log.INFO);
	}

	/**
	 * Same level methods and checks as the outer class but under its own tag, which lets logcat
	 * filter these messages apart from the default tag.
	 */
	public static class Auth {

		public static final String TAG = "PodioApp-Auth";

		public static final void v(final String msg) {
			Log.v(TAG, msg);
		}

		public static final boolean verboseLoggingEnabled() {
			return Log.isLoggable(TAG, Log.VERBOSE);
		}

		public static final void d(final String msg) {
			Log.d(TAG, msg);
		}

		public static final boolean debugLoggingEnabled() {
			return Log.isLoggable(TAG, Log.DEBUG);
		}

		public static final void e(final String msg) {
			Log.e(TAG, msg);
		}

		public static final void e(final String msg, final Throwable e) {
			Log.e(TAG, msg, e);
		}

		/**
		 * Uses the throwable's simple class name as the message, so an IOException logs as
		 * "IOException" followed by its stack trace; a null t throws NullPointerException before
		 * anything is logged.
		 */
		public static final void e(Throwable t) {
			Log.e(TAG, t.getClass().getSimpleName(), t);
		}

		public static final boolean errorLoggingEnabled() {
			return Log.isLoggable(TAG, Log.ERROR);
		}

		public static final void i(final String msg) {
			Log.i(TAG, msg);
		}

		public static final void i(final String msg, final Throwable e) {
			Log.e(TAG, msg, e);
		}

		public static final boolean infoLoggingEnabled() {
			return Log.isLoggable(TAG, Log.INFO);
		}

	}

	/**
	 * Same methods as Auth, but every one of them logs or checks under this class's own tag.
	 */
	public static class Service {

		public static final String TAG = "PodioApp-Service";

		public static final void v(final String msg) {
			Log.v(TAG, msg);
		}

		public static final boolean verboseLoggingEnabled() {
			return Log.isLoggable(TAG, Log.VERBOSE);
		}

		public static final void d(final String msg) {
			Log.d(TAG, msg);
		}

		public static final boolean debugLoggingEnabled() {
			return Log.isLoggable(TAG, Log.DEBUG);
		}

		public static final void e(final String msg) {
			Log.e(TAG, msg);
		}

		public static final void e(final String msg, final Throwable e) {
			Log.e(TAG, msg, e);
		}

		/**
		 * Like Auth.e(Throwable): the simple class name becomes the message, here under the
		 * Service tag.
		 */
		public static final void e(Throwable t) {
			Log.e(TAG, t.getClass().getSimpleName(), t);
		}

		public static final boolean errorLoggingEnabled() {
			return Log.isLoggable(TAG, Log.ERROR);
		}

		public static final void i(final String msg) {
			Log.i(TAG, msg);
		}

		public static final void i(final String msg, final Throwable e) {
			Log.e(TAG, msg, e);
		}

		public static final boolean infoLoggingEnabled() {
			return Log.isLoggable(TAG, Log.INFO);
		}
	}

}
