package com.jalsalio.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that publishes data of type T to the views listening to it. The views register and
 * unregister under several names; all of them act on the same listener list.
 */
public class BasePresenter<T> {
    private final List<DataListener<T>> listeners = new ArrayList<DataListener<T>>();

    public void addListener(DataListener<T> listener) {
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

    public void setListener(DataListener<T> listener) {
        listeners.clear();
        addListener(listener);
    }

    public void setDataListener(DataListener<T> listener) {
        setListener(listener);
    }

    public void addDataListener(DataListener<T> listener) {
        addListener(listener);
    }

    public void subscribe(DataListener<T> listener) {
        addListener(listener);
    }

    public void register(DataListener<T> listener) {
        addListener(listener);
    }

    public void registerCallback(DataListener<T> listener) {
        addListener(listener);
    }

    public void registerObserver(DataListener<T> listener) {
        addListener(listener);
    }

    public void attach(DataListener<T> listener) {
        addListener(listener);
    }

    public void attachView(DataListener<T> listener) {
        addListener(listener);
    }

    public void unRegisterObserver(DataListener<T> listener) {
        removeListener(listener);
    }

    public void removeAllListeners() {
        removeListener();
    }

    public void clearListener() {
        removeListener();
    }

    public void unregister() {
        removeListener();
    }

    public void unregisterCallback() {
        removeListener();
    }

    public void detach() {
        removeListener();
    }

    public void detachView() {
        removeListener();
    }

    public void detachWidget() {
        removeListener();
    }

    public void unbind() {
        removeListener();
    }

    public void release() {
        removeListener();
    }

    public void stop() {
        removeListener();
    }

    public void dispose() {
        removeListener();
    }

    public void cancel() {
        removeListener();
    }

    protected void publish(T data) {
        for (DataListener<T> listener : new ArrayList<DataListener<T>>(listeners)) {
            listener.onDataChanged(data);
        }
    }

    protected void postEvent(T data) {
        publish(data);
    }

    protected void fireEvent(T data) {
        publish(data);
    }

    protected void notifyListeners(T data) {
        publish(data);
    }

    protected void notifyDataChanged(T data) {
        publish(data);
    }

    protected void notifyChanged(T data) {
        publish(data);
    }

    protected void dispatch(T data) {
        publish(data);
    }

    protected void updateState(T data) {
        publish(data);
    }
}
