package com.jalsalio.utils;

/**
 * A synch class that works like a gate. {@link #awaitSignal()} blocks the
 * calling thread until {@link #release()} is called from another thread.
 */
public class SignalGate {
	/**
	 * awaitSignal sets the flag and release clears it; the flag, not the notify alone, ends the
	 * wait loop.
	 */
	private volatile boolean signaled = false;

	public synchronized void release() {
		signaled = false;
		// Frees all the waiting threads
		notifyAll();
	}

	public synchronized void awaitSignal() {
		try {
			signaled = true;
			// Looping guards against spurious wakeups. Interruption ends the wait early with the
			// interrupt swallowed.
			while (signaled) {
				wait();
			}
		} catch (InterruptedException ex) {
			// Swallow exception
		}
	}
}
