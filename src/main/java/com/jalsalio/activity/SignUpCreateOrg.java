/*
 * Final sign-up step where a newly signed-in user names an organization. If the launching intent
 * carries an inactive org, that org is renamed through updateOrg; otherwise a new one is created
 * through createOrg. onCreate registers a receiver that finishes this screen on the
 * kill-all-signed-in broadcast and sends the signed-out kill broadcast itself. A 2xx result marks
 * sign-up complete, logs the method, opens the stream and finishes. Backing out before that logs
 * the user out and finishes after a short delay.
 */
package com.jalsalio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.NameJson;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonNode;

public class SignUpCreateOrg extends FragmentActivity implements
		TextWatcher, TextView.OnEditorActionListener {

	/**
	 * True when the intent has an inactive_org_name extra; it picks between renaming that org and
	 * creating a new one.
	 */
	private boolean hasInactiveOrg;
	/**
	 * -1 when the intent has no inactive_org_id extra.
	 */
	private int inactiveOrgId;
	private EditText orgNameField;
	private LinearLayout goButton;
	private ProgressDialog progressDialog;
	private String signupMethod;
	private KillSignedInReceiver killReceiver;
	/**
	 * Set only in finishSignUpAndOpenApp; while it is false, onBackPressed logs the user out.
	 */
	private boolean signupComplete;

	private final class KillSignedInReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.killReceiver = new KillSignedInReceiver();

		IntentFilter filter = new IntentFilter(
				"com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(killReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(killReceiver, filter);
		}

		// Close any signed-out activities that are still open
		Intent killOthers = new Intent();
		killOthers.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES");
		// setPackage restricts delivery to receivers in this package.
		killOthers.setPackage("com.jalsalio");
		sendBroadcast(killOthers);

		setContentView(R.layout.act_sign_up_create_org);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String orgName = intent.getStringExtra("inactive_org_name");
		this.inactiveOrgId = intent.getIntExtra("inactive_org_id", -1);
		this.signupMethod = intent.getStringExtra("signup_method");

		this.hasInactiveOrg = orgName != null;

		TextView info = (TextView) findViewById(R.id.create_org_info);
		// The user's name from the intent extra fills the placeholder in the info string.
		info.setText(getString(R.string.sign_up_create_org_info, name));

		this.orgNameField = (EditText) findViewById(R.id.org_name);
		orgNameField.addTextChangedListener(SignUpCreateOrg.this);
		orgNameField.setOnEditorActionListener(this);

		this.goButton = (LinearLayout) findViewById(R.id.go);
		// The button stays disabled until onTextChanged sees non-blank text. The watcher is
		// attached before the prefill below, so setting an inactive org's name enables the button
		// straight away.
		setGoEnabled(false);

		if (hasInactiveOrg) {
			orgNameField.setText(orgName);
			// Puts the cursor after the prefilled name so the user can edit it in place.
			orgNameField.setSelection(orgNameField.getText().length());
		}

		// Init progress dialog at startup
		this.progressDialog = createProgressDialog();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Track the start of the sign up
		PodioApplication.logMessage("1ux.signup.setup_organization.view", "1ux");
	}

	private void createOrg() {

		progressDialog.show();

		NameJson name = new NameJson();
		// The name is sent as typed, without trimming.
		name.setName(orgNameField.getText().toString());

		Intent serviceIntent = null;

		// Renames the existing inactive org by its id instead of creating a second org.
		if (hasInactiveOrg) {
			serviceIntent = PodioApplication.getIntentFactory().updateOrg(
					inactiveOrgId,
					name.toJsonString(),
					new MessageHandlerReceiver(new Handler(), this) {

						@Override
						public void onSuccess(JsonNode result) {
						}

						@Override
						public boolean handleError(boolean isResubmitable,
								JsonNode errorResult) {

							// The error path only closes the dialog and returns false, so nothing
							// finishes and the user stays on this screen.
							SignUpCreateOrg.this.progressDialog.dismiss();
							return false;
						}

						@Override
						public void onResult(int resultCode, String resultData) {

							SignUpCreateOrg.this.progressDialog.dismiss();

							// Only 2xx codes finish sign-up, so 201 proceeds while 304 or 400 just
							// close the dialog.
							if (resultCode >= 200 && resultCode < 300) {
								finishSignUpAndOpenApp();
							}
						}
					});
		} else {
			serviceIntent = PodioApplication.getIntentFactory().createOrg(
					name.toJsonString(),
					new MessageHandlerReceiver(new Handler(), this) {

						@Override
						public void onSuccess(JsonNode result) {
						}

						@Override
						public boolean handleError(boolean isResubmitable,
								JsonNode errorResult) {

							// Same handling as the update branch: close the dialog and report the
							// error as not handled.
							SignUpCreateOrg.this.progressDialog.dismiss();
							return false;
						}

						@Override
						public void onResult(int resultCode, String resultData) {

							SignUpCreateOrg.this.progressDialog.dismiss();

							if (resultCode >= 200 && resultCode < 300) {
								finishSignUpAndOpenApp();
							}
						}
					});
		}

		// Starts whichever intent the branch above built.
		startService(serviceIntent);
	}

	private void setGoEnabled(boolean enabled) {

		goButton.setEnabled(enabled);

		if (enabled) {
			goButton.setAlpha(1.0F);
		} else {
			goButton.setAlpha(0.5F);
		}
	}

	private ProgressDialog createProgressDialog() {

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.creating_org_dot));

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.dimAmount = 0;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCancelable(false);

		return dialog;
	}

	private void finishSignUpAndOpenApp() {
		
		// Marks sign-up done so onBackPressed no longer logs the user out.
		signupComplete = true;

		// Track completion of this signup
		if (signupMethod != null && signupMethod.length() > 0) {
			PodioApplication.logMessageWithArgs("1ux.signup.complete", "1ux",
					"podio.method", signupMethod);
		}

		startActivity(ActivityIntents.streamIntent());
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (orgNameField.getText().toString().trim().length() > 0) {
			setGoEnabled(true);
		} else {
			setGoEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// The keyboard go action is guarded by the same enabled state as the button, so a blank
		// name is never submitted.
		if (actionId == EditorInfo.IME_ACTION_GO && goButton.isEnabled()) {
			createOrg();
			return true;
		}

		return false;
	}

	/**
	 * Acts only for the view with id go; any other view passed in is ignored.
	 */
	public void buttonClick(View v) {

		if (v.getId() == R.id.go) {
			createOrg();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		unregisterReceiver(killReceiver);
	}

	/**
	 * Checking if we are in the signup process.. Then we want to logout
	 */
	@Override
	public void onBackPressed() {

		// Does not call super, so the default back handling is replaced by this
		// logout-and-delayed-finish.
		if (!signupComplete) {
			AppUtils.logout(PodioApplication.getAppContext(), false);
		}

		// finish runs 300 ms later on a Timer thread instead of immediately.
		Timer t = new Timer();
		t.schedule(new FinishActivityTask(), 300L);
	}

	/**
	 * Task used to let back press be finished a little after the trigger is fired
	 */
	private final class FinishActivityTask extends TimerTask {

		@Override
		public void run() {

			finish();
		}
	}
}
