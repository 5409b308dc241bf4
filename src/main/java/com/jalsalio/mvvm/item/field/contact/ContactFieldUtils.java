package com.jalsalio.mvvm.item.field.contact;

/**
 * Holds no members and, being final, cannot be subclassed.
 */
public final class ContactFieldUtils {

}
