/*
 * Final class that declares no members.
 */
package com.jalsalio.mvvm.files;

public final class FileUtils2 {
}
