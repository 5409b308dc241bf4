/*
 * Implemented by parts that can be told to load everything.
 */
package com.jalsalio.mvvm;

public interface LoaderListener {
    void loadAll();
}
