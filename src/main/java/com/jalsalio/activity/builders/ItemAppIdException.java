/*
 * Checked exception thrown by referenceIntent for items, which also need an app id.
 */
package com.jalsalio.activity.builders;

public class ItemAppIdException extends Exception {
    private static final long serialVersionUID = 4698232228033427557L;


    public ItemAppIdException(String string) {
        super(string);
    }

}
