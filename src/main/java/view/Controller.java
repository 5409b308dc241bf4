/*
 * Contract for a resettable component that reports whether it is enabled and can be released.
 */
package view;

public interface Controller {

	void reset();
	
	boolean isEnabled();
	
	void release();
}
