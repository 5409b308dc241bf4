/*
 * Builds Android Bundles of tracking data: an event bundle with group and event names, a bundle of
 * caller-given key/value properties typed by their runtime class, and a bundle of global
 * properties. The global properties describe the app build, device, locale and active experiment
 * variations. The methods are independent static helpers, and each returns a new Bundle. Entries
 * whose source value is missing or empty are left out.
 */
package com.jalsalio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.experiment.ExperimentMetricsService;

import java.util.Locale;

public class EventTrackerUtils {
	
	/**
	 * Null or empty names are omitted, so the returned bundle can be empty.
	 */
	public static Bundle buildEventBundle(String groupName, String eventName) {
		
		Bundle eventBundle = new Bundle();
		
		if (groupName != null && groupName.length() > 0) {
			eventBundle.putString("Group", groupName);
		}
		
		if (eventName != null && eventName.length() > 0) {
			eventBundle.putString("Event", eventName);
		}
		
		return eventBundle;
		
	}
	
	public static Bundle buildPropertiesBundle(Object... params) {
		
		Bundle propBundle = new Bundle();
		
		if (params != null && params.length > 0) {
			
			// Arguments are read as key, value pairs, and stopping one short of the end drops an
			// unpaired trailing argument. Example: five params give length 4, so i takes 0 and 2,
			// and params[4] is ignored.
			int length = params.length - 1;
			
			for (int i = 0; i < length ; i = i + 2) {
				
				//first object in array-pair ( array[i] ) is a string-key
				String s = params[i].toString();
				//the second object in array-pair ( array[i + 1] ) is of generic type, so we inspect it for type return appropriate string value, put it into the bundle
				Object value = params[i + 1];
				
				if (s != null && value != null) {
					// Integers and longs are both stored as long, and floats and doubles as
					// double; any other value falls back to its string form.
					if (value instanceof Integer || value instanceof Long) {
						propBundle.putLong(s, Long.valueOf(value.toString()));
					} else if (value instanceof Float || value instanceof Double) {
						propBundle.putDouble(s, Double.valueOf(value.toString()));
					} else if (value instanceof Boolean) {
						propBundle.putBoolean(s, Boolean.valueOf(value.toString()));
					} else {
						propBundle.putString(s, String.valueOf(value));
					}
				}
				
			}
			
		}
		
		return propBundle;
		
	}
	
	public static Bundle buildSystemPropertiesBundle(Context context) {
		
		Bundle systemPropBundle = new Bundle();
		
		if (context != null) {
			
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo;
			
			try {
				
				packageInfo = pm.getPackageInfo(packageName, 0);
				
				String versionCode = Integer.toString(packageInfo.versionCode);
				
				if (versionCode != null && versionCode.length() > 0) {
					systemPropBundle.putString("podio.global.app_build", versionCode);
				}
				
				String versionName = packageInfo.versionName;
				
				if (versionName != null && versionName.length() > 0) {
					systemPropBundle.putString("podio.global.app_version", versionName);
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				//should not happen @ runtime, since we get the package name from the context itself
				//if it so does happen, we cannot associate the version and/or build properties
			}
			
		}
		
		// Release takes precedence over beta, and development applies when neither check holds.
		String buildConfiguration = "development";
		if (AppBuildConfig.isReleaseBuild()) {
			buildConfiguration = "production";
		} else if (AppBuildConfig.isBetaBuild()) {
			buildConfiguration = "beta";
		}
		
		systemPropBundle.putString("podio.global.app_configuration", buildConfiguration);
		
		String deviceManufacturer = Build.MANUFACTURER;
		String deviceModel = Build.MODEL;
		
		String deviceName = "";
		
		// An empty or case-insensitive "unknown" value gets a placeholder. Example: manufacturer
		// "unknown" and model "X1" give "[UNKNOWN MANUFACTURER] X1".
		deviceName += (deviceManufacturer != null && deviceManufacturer.length() > 0 ? (deviceManufacturer.equalsIgnoreCase("unknown") ? "[UNKNOWN MANUFACTURER]" : deviceManufacturer) : "[UNKNOWN MANUFACTURER]");
		deviceName += " ";
		deviceName += (deviceModel != null && deviceModel.length() > 0 ? (deviceModel.equalsIgnoreCase("unknown") ? "[UNKNOWN MODEL]" : deviceModel) : "[UNKNOWN MODEL]");
		
		systemPropBundle.putString("podio.global.device_model", deviceName);
		
		// The interface string comes from resources and so needs a context; with a null context,
		// this entry and the version entries are skipped.
		if (context != null) {
			String deviceInterface = context.getString(R.string.tracking_devicetype);
			
			systemPropBundle.putString("podio.global.interface", deviceInterface);
		}
		
		String devicePlatform = "Android " + Build.VERSION.RELEASE;
		
		systemPropBundle.putString("podio.global.platform", devicePlatform);
		
		String locale = Locale.getDefault().toString();
		
		systemPropBundle.putString("podio.global.locale", locale);
		
		// Each experiment group whose key and current variation are both non-empty adds an entry
		// named by the ab. prefix plus its key.
		for (ExperimentMetricsService.ExperimentGroup experiment : ExperimentMetricsService.ExperimentGroup.values()) {
			
			String experimentName = experiment.key;
			String experimentVariation = ExperimentMetricsService.getExperimentValue(experiment.key);
			
			if (experimentName != null && experimentName.length() > 0 && experimentVariation != null && experimentVariation.length() > 0) {
				systemPropBundle.putString("podio.global.ab." + experimentName, experimentVariation);
			}
			
		}
		
		return systemPropBundle;
		
	}
	
}
