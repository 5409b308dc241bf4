/*
 * Receives each update a ViewModelSubject notifies.
 */
package com.jalsalio.mvvm;

public interface ViewModelObserver<T> {
    void onViewModelChanged(T update);
}
