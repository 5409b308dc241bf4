/*
 * ResultCallback under another name; it adds no methods.
 */
package com.jalsalio.mvvm;

public interface ResultListener<T> extends ResultCallback<T> {
}
