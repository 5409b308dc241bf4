/*
 * Declares a final class with no members, holding no values.
 */
package com.jalsalio.mvvm.appviewer.groupbydialog;

public final class GroupByDialogConstants {
}
