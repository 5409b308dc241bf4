package com.jalsalio.sdk;

import java.util.concurrent.TimeUnit;

/**
 * An asynchronous call to the API server or to a local store. Its outcome reaches the listeners on
 * the main thread. A listener that returns true has handled the outcome: for errors and session
 * changes the global listeners of {@link PodioApi} are then not called.
 */
public interface Request<T> {

	enum Method {
		GET, POST, PUT, DELETE
	}

	interface ResultListener<T> {
		boolean onRequestPerformed(T content);
	}

	interface ErrorListener {
		/**
		 * Delegates to the misspelled variant, so listeners that override either method are
		 * called. Overriding neither returns false, which leaves the error to the global
		 * listeners.
		 */
		default boolean onErrorOccurred(Throwable cause) {
			return onErrorOccured(cause);
		}

		default boolean onErrorOccured(Throwable cause) {
			return false;
		}
	}

	interface SessionListener {
		/**
		 * @param expiresIn seconds until the access token expires
		 */
		default boolean onSessionChanged(String accessToken, String refreshToken, String transferToken, long expiresIn) {
			// Turns the relative lifetime into epoch seconds. For example, now = 1000 and
			// expiresIn = 3600 give 3600 + 1000 = 4600.
			long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			return onSessionChanged(accessToken, refreshToken, now + expiresIn);
		}

		/**
		 * @param expires the time in epoch seconds when the access token expires
		 */
		default boolean onSessionChanged(String accessToken, String refreshToken, long expires) {
			// Returning false means not handled, so the global session listeners are called too.
			return false;
		}
	}

	Request<T> withResultListener(ResultListener<T> listener);

	Request<T> withErrorListener(ErrorListener listener);

	Request<T> withSessionListener(SessionListener listener);

	/**
	 * Blocks until the outcome is known. Not to be called on the main thread.
	 *
	 * @param maxWaitMillis the longest time to wait, in milliseconds
	 * @throws RequestException when the request failed or did not finish in time
	 */
	T waitForResult(long maxWaitMillis);

}
