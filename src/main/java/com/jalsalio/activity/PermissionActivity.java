/*
 * Base activity that answers PermissionCallback with logging defaults and hands system permission
 * results to a PermissionHandler built around itself. Subclasses override the callbacks they need
 * and reach the handler through getPermissionHelper.
 */
package com.jalsalio.activity;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalsalio.permissions.PermissionCallback;
import com.jalsalio.permissions.PermissionHandler;

import java.util.ArrayList;

public abstract class PermissionActivity extends AppCompatActivity implements PermissionCallback {

	private static final String LOG_TAG = "BasePodioActivity";

	/**
	 * Built in the field initializer with this activity as its callback, so it exists before
	 * onCreate runs.
	 */
	private final PermissionHandler permissionHelper = new PermissionHandler(this);

	@Override
	public void onAllGranted() {
		Log.d(LOG_TAG, "allPermissionsGranted(). not implemented");
	}

	@Override
	public void onSomeDenied(ArrayList<String> permissions) {
		Log.d(LOG_TAG, "notGrantedPermissions(). not implemented");
	}

	@Override
	public AppCompatActivity getActivity2() {
		return this;
	}

	@Override
	public int getRequestCode() {
		Log.d(LOG_TAG, "permissionRequestCode(). not implemented");
		// The request code is 0 until a subclass supplies its own.
		return 0;
	}

	protected PermissionHandler getPermissionHelper() {
		return permissionHelper;
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
		// Every result is passed on with its request code unchanged; this class does no filtering
		// of its own.
		permissionHelper.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
}
