/*
 * Builds the User-Agent string from the installed app's version name and code, the build
 * configuration, the device model, the default locale and the Android release. The constructor
 * reads the package info once; getUserAgent reads the configuration, model and locale again on
 * each call.
 */
package com.jalsalio.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalsalio.AppBuildConfig;

import java.util.Locale;

public class PodioUserAgent {
	public static final String CONFIGURATION_RELEASE = "Release";
	public static final String CONFIGURATION_DEVELOPMENT = "Development";
	public static final String CONFIGURATION_BETA = "Beta";

	private static final String CLIENT = "PodioAndroid";
	private static final String OS = "Android";
	private static final String BUILD_IDENTIFIER = "B";

	private String mVersionName;
	private int mVersionCode;

	public PodioUserAgent(Context context) {
		try {
			final PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionName = packagInfo.versionName;
			mVersionCode = packagInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionName = "N/A";
			mVersionCode = 0;
		}

	}

	/**
	 * The result has the form PodioAndroid/[1.2]B[45]-[Release] ([model]; [en_US];)
	 * [Android]/[release], with each value in brackets.
	 */
	public String getUserAgent() {
		final StringBuilder userAgent = new StringBuilder();

		userAgent.append(CLIENT);

		userAgent.append("/");

		// Android Client version
		userAgent.append("[").append(mVersionName).append("]");

		userAgent.append(BUILD_IDENTIFIER);
		userAgent.append("[").append(mVersionCode).append("]");
		
		userAgent.append("-");
		// Any configuration other than DEVELOPMENT or BETA is reported as Release.
		String configurationString = CONFIGURATION_RELEASE;
		if (AppBuildConfig.getConfiguration() == AppBuildConfig.BUILD_CONFIGURATION.DEVELOPMENT) {
			configurationString = CONFIGURATION_DEVELOPMENT;
		} else if (AppBuildConfig.getConfiguration() == AppBuildConfig.BUILD_CONFIGURATION.BETA) {
			configurationString = CONFIGURATION_BETA;
		}
		userAgent.append("["+configurationString+"]");

		userAgent.append(" (");
		// Device Model
		userAgent.append("[").append(Build.MODEL).append("];");

		// Client Language
		final Locale locale = Locale.getDefault();
		userAgent.append(" ").append("[").append(locale.toString()).append("];");

		userAgent.append(")");

		userAgent.append(" ");
		// OS Version
		userAgent.append("[").append(OS).append("]");
		userAgent.append("/");
		userAgent.append("[").append(Build.VERSION.RELEASE).append("]"); // Version number

		return userAgent.toString();

	}
}
