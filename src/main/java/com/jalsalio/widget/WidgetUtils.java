/*
 * Declares an empty final class with no members or behavior.
 */
package com.jalsalio.widget;

public final class WidgetUtils {
}
