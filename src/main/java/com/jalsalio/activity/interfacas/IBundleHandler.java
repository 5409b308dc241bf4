package com.jalsalio.activity.interfacas;

import android.os.Bundle;

/**
 * Converts objects to and from a Bundle.
 */

public interface IBundleHandler<T> {

	/**
	 * Puts necessary infromation to given Bundle.
	 * 
	 * @param object
	 *            - the object to handle
	 * @param bundle
	 *            - the bundle to fill
	 * @return - the filled bundle
	 */
	Bundle toBundle(T object, Bundle bundle);

	/**
	 * Retrieves object instance from given Bundle.
	 * 
	 * @param bundle
	 *            - the bundle to read
	 * @return - the bundled object instance
	 */
	T fromBundle(Bundle bundle);
}
