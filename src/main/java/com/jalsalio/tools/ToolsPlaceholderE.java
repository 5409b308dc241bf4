/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.jalsalio.tools;

public final class ToolsPlaceholderE {
}
