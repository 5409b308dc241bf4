/*
 * Keeps an ordered list of DataListener objects and calls each one with every value a subclass
 * publishes.
 */
package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that publishes data of type T to the views listening to it.
 */
public class BasePresenter<T> {
    private final List<DataListener<T>> listeners = new ArrayList<DataListener<T>>();

    public void addListener(DataListener<T> listener) {
        // Null listeners and listeners already registered, matched by equals, are ignored, so each
        // listener gets a value only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener<T> listener) {
        listeners.remove(listener);
    }

    public void removeListener() {
        listeners.clear();
    }

    public void setDataListener(DataListener<T> listener) {
        // Replaces every listener with the given one; a null argument leaves no listeners.
        listeners.clear();
        addListener(listener);
    }

    protected void publish(T data) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback.
        for (DataListener<T> listener : new ArrayList<DataListener<T>>(listeners)) {
            listener.onDataChanged(data);
        }
    }
}
