/*
 * Declares a final class with no members.
 */
package com.jalsalio.mvvm.item.field.relationship.app_picker;

public final class AppPickerUtils {

}
