/*
 * Checked exception thrown by referenceIntent for spaces, which need more extras.
 */
package com.jalsalio.activity.builders;

public class SpaceExtrasException extends Exception {
    private static final long serialVersionUID = 4698232228033427557L;


    public SpaceExtrasException(String string) {
        super(string);
    }

}
