/*
 * Chooses a HockeyApp app ID from the current build configuration and uses it to register crash
 * reporting and, for beta builds only, update checks. Both registration methods go through
 * getHockeyAppId, which returns null for any configuration other than BETA or RELEASE, and then
 * nothing is registered.
 */
package com.jalsalio.utils;

import android.app.Activity;
import android.content.Context;

import com.jalsalio.AppBuildConfig;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

public class HockeyManager {
	
	/* App-ID for the beta app on Hockeyapp */
	private static final String HOCKEY_APP_ID_BETA = "YOUR_HOCKEYAPP_BETA_APP_ID";
	/* App-ID for the live app on Hockeyapp */
	private static final String HOCKEY_APP_ID_LIVE = "YOUR_HOCKEYAPP_LIVE_APP_ID";
	
	public static void checkForCrashes(final Context context) {
			String hockeyAppID = getHockeyAppId();
			if (hockeyAppID != null) {
				// The listener makes crash reports upload without asking the user, because
				// shouldAutoUploadCrashes always returns true.
				CrashManager.register(context, hockeyAppID, new CrashManagerListener() {
					 @Override
						public boolean shouldAutoUploadCrashes() {
							return true;
						}
				 });
		  }
	}
	
	public static void checkForUpdates(Activity activity) {
		String hockeyAppID = getHockeyAppId();
		if (hockeyAppID != null) {
			// Registration needs both a non-null app ID and a beta build, so release builds never
			// get update checks.
			if(AppBuildConfig.isBetaBuild()){
				UpdateManager.register(activity, hockeyAppID);
			}
		}
	}
	
	public static String getHockeyAppId() {
		String appId = null;
		AppBuildConfig.BUILD_CONFIGURATION buildConfig = AppBuildConfig.getConfiguration();
		appId = getHockeyAppId(buildConfig);
		return appId;
	}

	public static String getHockeyAppId(AppBuildConfig.BUILD_CONFIGURATION buildConfig) {
		String appId = null;
		switch (buildConfig) {
		case BETA:
			appId = HOCKEY_APP_ID_BETA;
			break;
		case RELEASE:
			appId = HOCKEY_APP_ID_LIVE;
			break;
		// Any other configuration leaves appId null, which callers treat as "do nothing".
		default:
			break;
		}
		return appId;
	}
}
