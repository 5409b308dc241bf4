package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * View model side of the observer pair: views registered here get every update the view model
 * notifies.
 */
public class ViewModelSubject<T> {
    private final List<ViewModelObserver<T>> observers = new ArrayList<ViewModelObserver<T>>();

    public void registerObserver(ViewModelObserver<T> observer) {
        // Null and repeated registrations are ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegisterObserver(ViewModelObserver<T> observer) {
        observers.remove(observer);
    }

    protected void notifyObservers(T update) {
        // Iterates a copy, so an observer may unregister itself while being notified.
        for (ViewModelObserver<T> observer : new ArrayList<ViewModelObserver<T>>(observers)) {
            observer.onViewModelChanged(update);
        }
    }
}
