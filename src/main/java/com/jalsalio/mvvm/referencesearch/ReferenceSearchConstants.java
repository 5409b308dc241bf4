package com.jalsalio.mvvm.referencesearch;

/**
 * Hold constants for pane.
 */
public final class ReferenceSearchConstants {

    /**
     * Request code for the item creation activity.
     */
    public static final int REQUEST_CREATE_ITEM = 985;
}
