/*
 * Wraps Android logging so error and info messages reach Log only when
 * AppBuildConfig.isReleaseBuild() returns false.
 */
package com.jalsalio;

import android.util.Log;

public class PodioLog {

    public static void printError(String tag, String message) {
        if (!AppBuildConfig.isReleaseBuild()) {
            Log.e(tag, message);
        }
    }
    
    public static void printInfo(String tag, String message) {
        if (!AppBuildConfig.isReleaseBuild()) {
            Log.i(tag, message);
        }
    }
}
