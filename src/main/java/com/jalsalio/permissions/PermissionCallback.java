package com.jalsalio.permissions;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Receives the outcome of a permission request made through a {@link PermissionHandler}.
 */
public interface PermissionCallback {

	void onAllGranted();

	void onSomeDenied(ArrayList<String> permissions);

	AppCompatActivity getActivity2();

	/**
	 * Used both to ask and to match the result.
	 */
	int getRequestCode();
}
