/*
 * Final class that declares no members, so it gives callers nothing.
 */
package com.jalsalio.mvvm.calendar;

public final class CalendarConstants {
}
