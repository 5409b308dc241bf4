/*
 * Builds the HTTP user agent string. It combines the installed package's version name and code,
 * read once in the constructor, with the build environment, device model, default locale and
 * Android release, which are read on each build call.
 */
package com.jalsalio.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import app.config.AppConfig;

/**
 * Constructs the user agent string for identification of the app by the servers
 */
public class UserAgent{
    private final static String PRODUCT_NAME = "SampleAppAndroid";
    private final static String BUILD_TYPE = "B";
    public static final String ENV_DEVELOPMENT = "Development";
    public static final String ENV_BETA = "Beta";
    public static final String ENV_RELEASE = "Release";
    private final static String PLATFORM_NAME = "Android";

    private String versionName;
    private int versionCode;

    /**
     * If the package manager cannot find this package, the version name falls back to "N/A" and
     * the version code to 0.
     */
    public UserAgent(Context context){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "N/A";
            versionCode = 0;
        }
    }

    /**
     * Example format:
     *
     * <PRODUCT_NAME>/[<version-name>]<BUILD_TYPE>[<build-version>]-[<environment>] ([<phone-model>]; [<os-locale>];) [<platform-name>]/[<platform-version>]
     *
     * @return the user agent string
     */
    public String buildUserAgent(){
        // The square brackets are literal output. For version 2.4, code 240, a release build,
        // model ModelX, locale en_US and Android 14, the result is
        // SampleAppAndroid/[2.4]B[240]-[Release] ([ModelX]; [en_US];) [Android]/[14].
        StringBuilder ua = new StringBuilder();
        ua.append(PRODUCT_NAME).append("/");
        ua.append("[" + versionName + "]");
        ua.append(BUILD_TYPE);
        ua.append("[" + versionCode + "]");
        ua.append("-");

        // Development and beta builds get their own label; any other environment is reported as
        // Release.
        String environmentName = (AppConfig.getEnvironment() == AppConfig.BuildEnvironment.DEVELOPMENT) ? ENV_DEVELOPMENT : (AppConfig.getEnvironment() == AppConfig.BuildEnvironment.BETA) ? ENV_BETA : ENV_RELEASE;
        ua.append("[" + environmentName + "]");

        ua.append(" (");
        ua.append("[" +Build.MODEL + "];");
        ua.append(" ");
        ua.append("[" + Locale.getDefault().toString()+"];");
        ua.append(")");
        ua.append(" ");
        ua.append("[" + PLATFORM_NAME + "]").append("/").append("[" + Build.VERSION.RELEASE + "]");

        return ua.toString();
    }
}
