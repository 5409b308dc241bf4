/*
 * Declares a final class that has no fields or methods.
 */
package com.jalsalio.mvvm.stream.list;

public final class StreamListHelper {

}
