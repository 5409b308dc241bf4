package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that delivers each result of type T to the callbacks listening to it. The callers
 * register and deliver under several names; all of them act on the same callback list.
 */
public class LoaderBase<T> {
    private final List<Callback<T>> listeners = new ArrayList<Callback<T>>();

    public void addListener(Callback<T> listener) {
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

    public void addCallback(Callback<T> listener) {
        addListener(listener);
    }

    public void removeCallback(Callback<T> listener) {
        removeListener(listener);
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

    public void register(Callback<T> listener) {
        addListener(listener);
    }

    public void setCallback(Callback<T> listener) {
        listeners.clear();
        addListener(listener);
    }

    public void setDataListener(Callback<T> listener) {
        setCallback(listener);
    }

    public void notifyListener(Callback<T> listener) {
        removeListener(listener);
    }

    protected void deliverResult(T result) {
        for (Callback<T> listener : new ArrayList<Callback<T>>(listeners)) {
            listener.onResult(result);
        }
    }

    protected void postEvent(T result) {
        deliverResult(result);
    }

    protected void publishResult(T result) {
        deliverResult(result);
    }

    protected void publish(T result) {
        deliverResult(result);
    }

    protected void deliver(T result) {
        deliverResult(result);
    }

    protected void dispatch(T result) {
        deliverResult(result);
    }

    protected void notifyCallbacks(T result) {
        deliverResult(result);
    }

    protected void notifyListeners(T result) {
        deliverResult(result);
    }

    protected void notifyResult(T result) {
        deliverResult(result);
    }
}
