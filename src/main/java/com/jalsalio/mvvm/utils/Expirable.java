package com.jalsalio.mvvm.utils;

/**
 * Generic interface for elements which can expire.
 */
public interface Expirable {
	/**
	 * Marks the object as being "currently in use".
	 */
	public void touch();
	
	/**
	 * True when the object counts as stale and should be refreshed.
	 */
	public boolean isExpired();
	
	/**
	 * Returns the object to its initial state, which for the given timers means expired.
	 */
	public void reset();
}
