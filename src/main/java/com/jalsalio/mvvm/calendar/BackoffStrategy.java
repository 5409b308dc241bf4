/*
 * Contract for anything that can build a stack of requests of type T.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Stack;

public interface BackoffStrategy<T> {
	public Stack<T> getRequestStack();
}
