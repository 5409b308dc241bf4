/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.activity;

public final class PlaceholderActivityTwelve {
}
