/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.activity.fragments.dialogs;

public final class EmptyDialogStubA {
}
