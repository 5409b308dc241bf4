/*
 * Implemented by models that can be told to refresh their data.
 */
package com.jalsalio.mvvm;

public interface Model {
    void refreshModelData();
}
