/*
 * Receives each new value of type T that a presenter publishes.
 */
package com.jalsalio.mvvm;

public interface DataListener<T> {
    void onDataChanged(T data);
}
