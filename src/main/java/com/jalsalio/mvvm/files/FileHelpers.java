/*
 * Declares a final class with no members.
 */
package com.jalsalio.mvvm.files;

public final class FileHelpers {
}
