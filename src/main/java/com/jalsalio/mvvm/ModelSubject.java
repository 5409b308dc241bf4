package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Model side of the observer pair: observers registered here get every update the model notifies.
 */
public class ModelSubject<T> {
    private final List<ModelObserver<T>> observers = new ArrayList<ModelObserver<T>>();

    public void registerObserver(ModelObserver<T> observer) {
        // Null and repeated registrations are ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegisterObserver(ModelObserver<T> observer) {
        observers.remove(observer);
    }

    protected void notifyObservers(T update) {
        // Iterates a copy, so an observer may unregister itself while being notified.
        for (ModelObserver<T> observer : new ArrayList<ModelObserver<T>>(observers)) {
            observer.onModelChanged(update);
        }
    }
}
