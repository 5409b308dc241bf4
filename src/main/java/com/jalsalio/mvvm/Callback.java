/*
 * Receives a single result of type T.
 */
package com.jalsalio.mvvm;

public interface Callback<T> {
    void onResult(T result);
}
