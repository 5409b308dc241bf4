/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.jalsalio.gson;

public final class GsonUtils {

}
