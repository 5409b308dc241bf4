/*
 * Declares the final class StreamSpec, which has no members.
 */
package com.jalsalio.mvvm.stream;

public final class StreamSpec {
}
