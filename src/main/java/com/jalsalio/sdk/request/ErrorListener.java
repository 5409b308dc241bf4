/*
 * Re-declares the boolean error callback of Request.ErrorListener under this package.
 */
package com.jalsalio.sdk.request;

import com.jalsalio.sdk.Request;

public interface ErrorListener extends Request.ErrorListener {

	@Override
	boolean onErrorOccurred(Throwable cause);

}
