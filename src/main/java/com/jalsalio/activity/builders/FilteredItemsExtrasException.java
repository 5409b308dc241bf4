/*
 * Checked exception thrown by ActivityIntents.referenceIntent for ObjectType.app, which needs
 * extras.
 */
package com.jalsalio.activity.builders;

public class FilteredItemsExtrasException extends Exception {
    private static final long serialVersionUID = 4698232228033427557L;


    public FilteredItemsExtrasException(String string) {
        super(string);
    }

}
