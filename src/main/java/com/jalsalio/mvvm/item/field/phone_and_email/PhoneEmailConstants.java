/*
 * Declares a final class with no members, fields or constants.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

public final class PhoneEmailConstants {
}
