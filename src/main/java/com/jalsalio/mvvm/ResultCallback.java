/*
 * Callback under another name; it adds no methods.
 */
package com.jalsalio.mvvm;

public interface ResultCallback<T> extends Callback<T> {
}
