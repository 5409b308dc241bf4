/*
 * Declares an empty final class with no members or behavior.
 */
package com.jalsalio.activity.adapters;

public final class EmptyStubA {}
