/*
 * start() runs a Task on a pooled daemon thread. finish() stores the outcome under the lock, posts
 * deliver() to the main looper and releases the latch that waitForResult() blocks on. deliver()
 * tells session listeners first, then either the error listeners or the result listeners. Each
 * listener chain stops at the first listener that returns true and otherwise falls through to
 * PodioApi's global listeners. Listeners added after delivery are replayed on the main thread.
 */
package com.jalsalio.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A request that runs at once on a worker thread and hands its outcome to the listeners on the
 * main thread. Listeners added after the outcome is known are called with it too.
 */
public class ApiRequest<T> implements Request<T> {

	public interface ResultListener<T> extends Request.ResultListener<T> {
	}

	public interface ErrorListener extends Request.ErrorListener {
		@Override
		boolean onErrorOccurred(Throwable cause);
	}

	public interface SessionListener extends Request.SessionListener {
		@Override
		boolean onSessionChanged(String accessToken, String refreshToken, String transferToken, long expiresIn);
	}

	/**
	 * Runs on a worker thread. It receives its request so it can report new tokens through
	 * onSessionChanged before it returns.
	 */
	interface Task<T> {
		T run(ApiRequest<T> request) throws Exception;
	}

	/**
	 * A cached pool makes threads on demand and reuses idle ones. Daemon threads do not keep the
	 * process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "sdk-request");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Guards the listener lists and result, error, sessionChange and delivered, which worker, main
	 * and caller threads all touch.
	 */
	private final Object lock = new Object();
	private final List<Request.ResultListener<T>> resultListeners = new ArrayList<Request.ResultListener<T>>();
	private final List<Request.ErrorListener> errorListeners = new ArrayList<Request.ErrorListener>();
	private final List<Request.SessionListener> sessionListeners = new ArrayList<Request.SessionListener>();
	/**
	 * Counted down once, by finish(), so every waitForResult() call after that returns at once.
	 */
	private final CountDownLatch done = new CountDownLatch(1);

	/**
	 * Set on the main thread by deliver(). From then on, each new listener gets a posted replay
	 * instead of waiting for a delivery.
	 */
	private boolean delivered = false;
	private T result;
	private Throwable error;
	private Session.Tokens sessionChange;

	ApiRequest() {
	}

	/**
	 * Returns before the task runs. Any Throwable, including Errors, becomes the failure. A null
	 * value with no failure is a successful null result.
	 */
	static <T> ApiRequest<T> start(final Task<T> task) {
		final ApiRequest<T> request = new ApiRequest<T>();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T value = null;
				Throwable failure = null;
				try {
					value = task.run(request);
				} catch (Throwable t) {
					failure = t;
				}
				request.finish(value, failure);
			}
		});
		return request;
	}

	/**
	 * Only the latest tokens are kept and delivered, ahead of the outcome.
	 */
	void onSessionChanged(Session.Tokens tokens) {
		synchronized (lock) {
			sessionChange = tokens;
		}
	}

	/**
	 * The latch is released right after posting, so waitForResult() can return before the main
	 * thread has called any listener.
	 */
	private void finish(T value, Throwable failure) {
		synchronized (lock) {
			result = value;
			error = failure;
		}
		post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
		done.countDown();
	}

	/**
	 * Copies the lists under the lock and calls listeners outside it, so a listener that adds
	 * listeners neither blocks nor changes the list being iterated.
	 */
	private void deliver() {
		List<Request.ResultListener<T>> results;
		List<Request.ErrorListener> errors;
		List<Request.SessionListener> sessions;
		synchronized (lock) {
			delivered = true;
			results = new ArrayList<Request.ResultListener<T>>(resultListeners);
			errors = new ArrayList<Request.ErrorListener>(errorListeners);
			sessions = new ArrayList<Request.SessionListener>(sessionListeners);
		}
		if (sessionChange != null) {
			notifySession(sessions, sessionChange, true);
		}
		if (error != null) {
			notifyError(errors, error, true);
		} else {
			for (Request.ResultListener<T> listener : results) {
				listener.onRequestPerformed(result);
			}
		}
	}

	/**
	 * Returns true at the first listener that returns true. If none does, the global list is tried
	 * once, with global false so it does not recurse again.
	 */
	private static boolean notifySession(List<? extends Request.SessionListener> listeners, Session.Tokens tokens, boolean global) {
		for (Request.SessionListener listener : listeners) {
			if (listener.onSessionChanged(tokens.accessToken, tokens.refreshToken, tokens.transferToken, tokens.expiresIn)) {
				return true;
			}
		}
		return global && notifySession(PodioApi.globalSessionListeners, tokens, false);
	}

	private static boolean notifyError(List<? extends Request.ErrorListener> listeners, Throwable error, boolean global) {
		for (Request.ErrorListener listener : listeners) {
			if (listener.onErrorOccurred(error)) {
				return true;
			}
		}
		return global && notifyError(PodioApi.globalErrorListeners, error, false);
	}

	/**
	 * Posting to the main looper makes listeners run on the main thread whichever thread finished
	 * the request.
	 */
	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Override
	public ApiRequest<T> withResultListener(final Request.ResultListener<T> listener) {
		if (listener != null) {
			synchronized (lock) {
				resultListeners.add(listener);
				// Replays only a success. The replayed listener's return value is ignored, and the
				// global listeners are not consulted.
				if (delivered && error == null) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestPerformed(result);
						}
					});
				}
			}
		}
		return this;
	}

	@Override
	public ApiRequest<T> withErrorListener(final Request.ErrorListener listener) {
		if (listener != null) {
			synchronized (lock) {
				errorListeners.add(listener);
				if (delivered && error != null) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onErrorOccurred(error);
						}
					});
				}
			}
		}
		return this;
	}

	@Override
	public ApiRequest<T> withSessionListener(final Request.SessionListener listener) {
		if (listener != null) {
			synchronized (lock) {
				sessionListeners.add(listener);
				if (delivered && sessionChange != null) {
					// Captures the tokens under the lock so the posted call uses the value seen
					// now.
					final Session.Tokens tokens = sessionChange;
					post(new Runnable() {
						@Override
						public void run() {
							listener.onSessionChanged(tokens.accessToken, tokens.refreshToken, tokens.transferToken, tokens.expiresIn);
						}
					});
				}
			}
		}
		return this;
	}

	@Override
	public T waitForResult(long maxWaitMillis) {
		try {
			if (!done.await(maxWaitMillis, TimeUnit.MILLISECONDS)) {
				throw new RequestException("No result within " + maxWaitMillis + " ms");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RequestException(e);
		}
		synchronized (lock) {
			if (error != null) {
				throw new RequestException(error);
			}
			return result;
		}
	}

}
