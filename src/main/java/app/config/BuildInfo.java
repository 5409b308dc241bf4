/*
 * Compile-time build metadata. VERSION_CODE 260205 is VERSION_NAME 26.02.05 with the dots removed.
 */
package app.config;

public final class BuildInfo {

    public static final String
            PACKAGE_NAME = "com.jalsalio",
            BUILD_TYPE = "release",
            VERSION_NAME = "26.02.05";

    public static final int VERSION_CODE = 260205;

    public static final boolean DEBUG = false;

}
