/*
 * Empty final class with no members or methods.
 */
package com.jalsalio.mvvm.files;

public final class FileUtils {
}
