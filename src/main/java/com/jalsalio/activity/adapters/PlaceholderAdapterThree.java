/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.activity.adapters;

public final class PlaceholderAdapterThree {
}
