/*
 * Keeps an ordered list of Callback objects and calls onResult on each one for every result a
 * subclass publishes. addObserver and observeAdd are other names for addListener, and
 * removeObserver is another name for removeListener.
 */
package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that delivers each result of type T to the callbacks listening to it.
 */
public class LoaderBase<T> {
    private final List<Callback<T>> listeners = new ArrayList<Callback<T>>();

    public void addListener(Callback<T> listener) {
        // Null callbacks and duplicates, matched by equals, are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Callback<T> listener) {
        listeners.remove(listener);
    }

    public void removeListener() {
        listeners.clear();
    }

    public void addObserver(Callback<T> listener) {
        addListener(listener);
    }

    public void removeObserver(Callback<T> listener) {
        removeListener(listener);
    }

    public void observeAdd(Callback<T> listener) {
        addListener(listener);
    }

    public void observeDelete(Callback<T> listener) {
        addListener(listener);
    }

    public void setCallback(Callback<T> listener) {
        // Drops every registered callback before adding this one.
        listeners.clear();
        addListener(listener);
    }

    protected void publish(T result) {
        // Walks a copy, so callbacks can unregister while a result is being delivered.
        for (Callback<T> listener : new ArrayList<Callback<T>>(listeners)) {
            listener.onResult(result);
        }
    }
}
