/*
 * Receives each update a ModelSubject notifies.
 */
package com.jalsalio.mvvm;

public interface ModelObserver<T> {
    void onModelChanged(T update);
}
