/*
 * Builds a system app-chooser intent for a given intent that leaves out one package, and launches
 * it on demand. createCustomAppChooser resolves the matching activities and turns each one outside
 * the excluded package into a copy of the intent bound to that package. It stores the resulting
 * chooser in appChooserIntent, and buildDialog later starts it through the saved context. When
 * nothing is left to offer, the field stays null and buildDialog does nothing.
 */
package com.jalsalio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CustomAppChooserDialogBuilder {
	private Context context;
	/**
	 * Null means there was nothing to offer; buildDialog checks it before touching flags or
	 * starting an activity.
	 */
	private Intent appChooserIntent = null;
	
	public static CustomAppChooserDialogBuilder createCustomAppChooser(Context context, String packageNameToExcludeFromChooser, Intent intentToFilter, CharSequence chooserDialogTitle) {
		CustomAppChooserDialogBuilder customAppChooserDialogBuilder = new CustomAppChooserDialogBuilder();
		customAppChooserDialogBuilder.context = context;
		
		List<Intent> filteredIntentsAvailableForChoice = new ArrayList<Intent>();
		
		List<ResolveInfo> matchingActivitiesForIntent = context.getPackageManager().queryIntentActivities(intentToFilter, PackageManager.MATCH_DEFAULT_ONLY);
		
		if (matchingActivitiesForIntent.isEmpty() == true) {
			customAppChooserDialogBuilder.appChooserIntent = null;
			return customAppChooserDialogBuilder;
		}
		
		filteredIntentsAvailableForChoice = excludeUnwantedAppPackageName(matchingActivitiesForIntent, intentToFilter, packageNameToExcludeFromChooser);
		
		if (filteredIntentsAvailableForChoice.isEmpty() == true) {
			customAppChooserDialogBuilder.appChooserIntent = null;
			return customAppChooserDialogBuilder;
		}
		
		// The chooser needs one target intent, so the first candidate is removed and used as the
		// target, and the rest are shown beside it as initial intents. Example: candidates A, B
		// and C give target A plus extras B and C.
		Intent chooserIntent = Intent.createChooser(filteredIntentsAvailableForChoice.remove(0), chooserDialogTitle);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredIntentsAvailableForChoice.toArray(new Parcelable[]{}));
		customAppChooserDialogBuilder.appChooserIntent = chooserIntent;
		
		return customAppChooserDialogBuilder;
	}

	private static List<Intent> excludeUnwantedAppPackageName(List<ResolveInfo> matchingActivitiesForIntent, Intent intentToFilter, String packageNameToExcludeFromChooser) {
		List<Intent> resultList = new ArrayList<Intent>();
		
		for (ResolveInfo resolveInfo : matchingActivitiesForIntent) {
			// Each candidate is a full copy of the source intent, so its extras, type, flags and
			// categories are carried over.
			Intent appCandidateForIntent = new Intent(intentToFilter);
			// The comparison ignores case, and one intent is produced per resolved activity, so a
			// package with two matching activities appears twice.
			boolean userWantsToHaveThisActivity = resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageNameToExcludeFromChooser) == false;
			
			if (userWantsToHaveThisActivity) {
				appCandidateForIntent.setPackage(resolveInfo.activityInfo.packageName);
				resultList.add(appCandidateForIntent);
			}
		}
		
		return resultList;
	}
	
	private CustomAppChooserDialogBuilder() {}
	public void buildDialog() {
		buildDialog(null);
	}
	public void buildDialog(Integer intentFlag) {
		if (intentFlag != null && appChooserIntent != null) {
			appChooserIntent.setFlags(intentFlag);
		}
		
		if (appChooserIntent != null) {
			context.startActivity(appChooserIntent);
		}
	}
}
