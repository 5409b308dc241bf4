/*
 * Adds nothing to Request.ResultListener; it gives it a name in this package.
 */
package com.jalsalio.sdk.request;

import com.jalsalio.sdk.Request;

public interface ResultListener<T> extends Request.ResultListener<T> {

}
