package com.jalsalio.activity;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jalsalio.permissions.PermissionHandler;
import com.jalsalio.permissions.PermissionSeeker;

import java.util.ArrayList;

/**
 * Screen without content that asks for the permissions of {@link PermissionSeeker#EXTRA_PERMISSIONS}
 * and reports the answer to {@link PermissionSeeker} under {@link PermissionSeeker#EXTRA_REQUEST_CODE}.
 * It reports once, also when it is left without an answer.
 */
public class BlankPermissionHandlerActivity extends AppCompatActivity {

	private static Application application;

	private int requestCode;
	private boolean reported;

	public static void setApplication(Application app) {
		application = app;
	}

	private void report() {
		if (!reported) {
			reported = true;
			PermissionSeeker.onPermissionsResult(requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestCode = getIntent().getIntExtra(PermissionSeeker.EXTRA_REQUEST_CODE, 0);
		String[] permissions = getIntent().getStringArrayExtra(PermissionSeeker.EXTRA_PERMISSIONS);

		if (savedInstanceState == null) {
			ArrayList<String> denied = permissions == null ? new ArrayList<String>()
					: PermissionHandler.findDenied(application != null ? application : this, permissions);
			if (denied.isEmpty()) {
				report();
				finish();
			} else {
				ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		report();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			report();
		}
	}
}
