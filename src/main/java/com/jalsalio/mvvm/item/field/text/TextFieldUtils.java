/*
 * Declares an empty final class with no members.
 */
package com.jalsalio.mvvm.item.field.text;

public final class TextFieldUtils {
}
