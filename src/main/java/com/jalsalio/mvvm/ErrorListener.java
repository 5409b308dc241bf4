/*
 * ErrorCallback under another name; it adds no methods.
 */
package com.jalsalio.mvvm;

public interface ErrorListener extends ErrorCallback {
}
