/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.service.faye;

public final class FayeConstants {
}
