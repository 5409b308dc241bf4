package com.jalsalio.utils;

/**
 * A synch class that works like a gate. {@link #awaitSignal()} blocks the
 * calling thread until {@link #release()} is called from another thread.
 */
public class SignalGate {
	/**
	 * release clears the flag and awaitSignal sets it again once passed; the flag, not the notify
	 * alone, ends the wait loop.
	 */
	private volatile boolean signaled = true;

	public synchronized void release() {
		signaled = false;
		// Frees all the waiting threads
		notifyAll();
	}

	public synchronized void awaitSignal() {
		try {
			// Looping guards against spurious wakeups. Interruption ends the wait early with the
			// interrupt swallowed.
			while (signaled) {
				wait();
			}
			signaled = true;
		} catch (InterruptedException ex) {
			// Swallow exception
		}
	}
}
