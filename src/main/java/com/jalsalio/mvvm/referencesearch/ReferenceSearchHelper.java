/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.jalsalio.mvvm.referencesearch;

@SuppressWarnings("unused")
public final class ReferenceSearchHelper {
}
