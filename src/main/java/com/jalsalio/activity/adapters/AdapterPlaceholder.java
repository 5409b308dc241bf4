/*
 * Declares an empty final class that has no fields or methods.
 */
package com.jalsalio.activity.adapters;

public final class AdapterPlaceholder {
}
