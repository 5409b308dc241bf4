/*
 * findDenied checks each name against a context and keeps those not granted. hasPermissions and
 * requestPermissions run it on the callback's activity. requestPermissions asks only for the
 * missing ones under the callback's request code. The activity must pass the system's answer to
 * onRequestPermissionsResult, which reports onAllGranted or onSomeDenied to the same callback.
 */
package com.jalsalio.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Requests permissions for an activity and reports the result to its callback.
 */
public class PermissionHandler {

	private final PermissionCallback callback;

	public PermissionHandler(PermissionCallback callback) {
		this.callback = callback;
	}

	public static ArrayList<String> findDenied(Context context, String[] permissions) {
		ArrayList<String> denied = new ArrayList<String>();
		// A null array yields an empty list, which hasPermissions reads as granted.
		if (permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		}
		return denied;
	}

	public boolean hasPermissions(String[] permissions) {
		return findDenied(callback.getActivity2(), permissions).isEmpty();
	}

	/**
	 * Asks only for the permissions not yet granted; with none missing the callback hears
	 * onAllGranted straight away.
	 */
	public void requestPermissions(String[] permissions) {
		ArrayList<String> denied = findDenied(callback.getActivity2(), permissions);
		if (denied.isEmpty()) {
			callback.onAllGranted();
			return;
		}
		ActivityCompat.requestPermissions(callback.getActivity2(), denied.toArray(new String[denied.size()]),
				callback.getRequestCode());
	}

	/**
	 * Results for other request codes are ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != callback.getRequestCode()) {
			return;
		}
		ArrayList<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A missing grant result counts as denied. For example, two permissions with one
			// result makes the second denied.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		// An empty permissions array, as when the request is interrupted, is reported through
		// onSomeDenied with an empty list.
		if (denied.isEmpty() && permissions.length > 0) {
			callback.onAllGranted();
		} else {
			callback.onSomeDenied(denied);
		}
	}
}
