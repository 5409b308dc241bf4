/*
 * Builds Bundles for tracking: a group and event pair, a bundle made from alternating key and
 * value arguments, and a device-info bundle under "podio.global." keys holding app version, build
 * configuration, device model, interface, platform, locale and current experiment variations. Null
 * or empty inputs leave their entries out instead of storing empty values.
 */
package com.jalsalio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.jalsalio.R;
import com.jalsalio.experiment.ExperimentMetricsService;

import java.util.Locale;

import app.config.AppConfig;

/**
 * Factory class for creating tracking Bundles
 */
public class TrackingBundles {

    /**
     * Create a bundle for register pageviews/events using the user account(group) + event name
     *
     * @param group used for event naming
     * @param event used for event naming
     * @return the event bundle
     */
    public static Bundle groupEventBundle(String group, String event) {
        // A null or empty group or event is omitted, so two nulls give an empty bundle.
        Bundle eventBundle = new Bundle();
        if (group != null && group.length() > 0) {
            eventBundle.putString("Group", group);
        }
        if (event != null && event.length() > 0) {
            eventBundle.putString("Event", event);
        }
        return eventBundle;
    }

    /**
     * Create a bundle from passed parameters. Parameters must be in a key/value pair
     *
     * @param params key/value pair of params
     * @return the params bundle
     */
    public static Bundle toBundle(Object... params) {
        Bundle valueBundle = new Bundle();
        if (params != null && params.length > 0) {
            String key;
            Object value;
            // Steps through the arguments in pairs and stops before params.length - 1, so a
            // trailing key without a value is ignored: toBundle("a", 1, "b", 2.5f, "c") stores
            // a=1L and b=2.5 and drops c.
            for (int i = 0, size = params.length - 1; i < size; i += 2) {
                key = params[i].toString();
                value = params[1 + i];
                // A null value skips its pair; the key comes from calling toString on its element.
                if (key != null && value != null) {
                    // Integer and Long widen to long and Float and Double to double through their
                    // string form, Booleans stay booleans, and anything else is stored as
                    // String.valueOf(value).
                    if (value instanceof Integer || value instanceof Long) {
                        valueBundle.putLong(key, Long.valueOf(value.toString()));
                    } else if (value instanceof Float || value instanceof Double) {
                        valueBundle.putDouble(key, Double.valueOf(value.toString()));
                    } else if (value instanceof Boolean) {
                        valueBundle.putBoolean(key, Boolean.valueOf(value.toString()));
                    } else {
                        valueBundle.putString(key, String.valueOf(value));
                    }
                }
            }
        }
        return valueBundle;
    }

    /**
     * Create a bundle for device info tracked dimensions: app_version, app_build, device_model, interface, platform and locale
     *
     * @return bundle with device info dimensions
     */
    public static Bundle deviceInfoBundle(Context context) {
        Bundle infoBundle = new Bundle();
        String buildVersion, appVersion;
        PackageInfo packageInfo;

        // A null context skips the version entries and, further down, the interface entry.
        if (context != null) {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                // versionCode always renders as digits, so only the versionName check below can
                // skip an entry.
                buildVersion = Integer.toString(packageInfo.versionCode);
                if (buildVersion != null && buildVersion.length() > 0) {
                    infoBundle.putString("podio.global.app_build", buildVersion);
                }
                appVersion = packageInfo.versionName;
                if (appVersion != null && appVersion.length() > 0) {
                    infoBundle.putString("podio.global.app_version", appVersion);
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        // Release takes precedence over beta, and any build that is neither is labelled
        // "development".
        infoBundle.putString("podio.global.app_configuration", (AppConfig.isRelease() ? "production" : (AppConfig.isBeta() ? "beta" : "development")));

        // Manufacturer and model are joined by a space, each replaced by a bracketed placeholder
        // when null, empty or "unknown" in any case; an "unknown" manufacturer with model "M1"
        // gives "[UNKNOWN MANUFACTURER] M1".
        String strManufacturer = Build.MANUFACTURER,
                strModel = Build.MODEL,
                deviceModel = "";
        if (strManufacturer != null && strManufacturer.length() > 0 && !strManufacturer.equalsIgnoreCase("unknown")) {
            deviceModel += strManufacturer;
        } else {
            deviceModel += "[UNKNOWN MANUFACTURER]";
        }

        deviceModel += " ";

        if (strModel != null && strModel.length() > 0 && !strModel.equalsIgnoreCase("unknown")) {
            deviceModel += strModel;
        } else {
            deviceModel += "[UNKNOWN MODEL]";
        }

        infoBundle.putString("podio.global.device_model", deviceModel);
        if (context != null) {
            infoBundle.putString("podio.global.interface", context.getString(R.string.tracking_devicetype));
        }
        infoBundle.putString("podio.global.platform", "Android " + Build.VERSION.RELEASE);
        infoBundle.putString("podio.global.locale", Locale.getDefault().toString());

        // Each experiment group adds "podio.global.ab.<key>" only when both its key and its
        // current variation are non-empty.
        for (ExperimentMetricsService.ExperimentGroup group : ExperimentMetricsService.ExperimentGroup.values()) {
            String experimentGroup = group.key;
            String experimentVariation = ExperimentMetricsService.getExperimentValue(experimentGroup);
            if (experimentGroup != null && experimentGroup.length() > 0 && experimentVariation != null
                    && experimentVariation.length() > 0) {
                infoBundle.putString("podio.global.ab." + experimentGroup, experimentVariation);
            }
        }

        return infoBundle;
    }
}
