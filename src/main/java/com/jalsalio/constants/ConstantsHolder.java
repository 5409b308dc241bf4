/*
 * Declares an empty final class, which no class can extend.
 */
package com.jalsalio.constants;

public final class ConstantsHolder {
}
