/*
 * Contract for objects that supply a title string through getTitle.
 */
package com.jalsalio.mvvm.item.field;

public interface FieldTitled {

    public String getTitle();
}
