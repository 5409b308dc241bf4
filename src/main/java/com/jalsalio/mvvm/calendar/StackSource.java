/*
 * Single-method contract for a source that builds a Stack of T; EventStackBuilder supplies
 * DateRange stacks.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Stack;

public interface StackSource<T> {
  Stack<T> getStack();
}
