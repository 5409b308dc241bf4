/*
 * Lets a signed-out user ask for a password-reset email. The email field gates the go button, and
 * either the button or the keyboard's go action sends the trimmed address as a service intent
 * built by the app's intent factory. A progress dialog that cannot be dismissed by the user stays
 * up until a callback dismisses it, which then shows a not-found toast or a confirmation dialog
 * whose OK closes the screen. A receiver registered in onCreate and unregistered in onDestroy
 * finishes the activity when the kill-all-signed-out broadcast arrives.
 */
package com.jalsalio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalsalio.R;
import com.jalsalio.activity.utils.WindowInsetsHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.MailJson;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import analytics2.AuthEvents;

import org.codehaus.jackson.JsonNode;

public class SignInForgotPassword extends FragmentActivity implements
		TextWatcher, TextView.OnEditorActionListener {

	private EditText emailField;
	private LinearLayout goButton;
	private ProgressDialog progressDialog;
	private KillSignedOutReceiver killReceiver;
	private View rootView;

	/**
	 * Finishes the screen on any broadcast matching the filter registered in onCreate; the
	 * intent's content is not read.
	 */
	private final class KillSignedOutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.killReceiver = new KillSignedOutReceiver();
		IntentFilter filter = new IntentFilter(
				"com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES");

		// From API 33 on, a runtime receiver must state whether other apps can reach it, and
		// RECEIVER_NOT_EXPORTED keeps it to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(killReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(killReceiver, filter);
		}

		setContentView(R.layout.act_sign_in_forgot_password);

		this.rootView = findViewById(R.id.act_sign_in_forgot_password_root);
		WindowInsetsHelper.applySystemBarPadding(rootView);

		this.emailField = (EditText) findViewById(R.id.email);
		emailField.addTextChangedListener(this);
		emailField.setOnEditorActionListener(this);

		this.goButton = (LinearLayout) findViewById(R.id.go);
		// The field starts empty, so the button starts disabled until onTextChanged sees non-blank
		// text.
		setGoEnabled(false);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				requestPasswordReset();
			}
		});

		this.progressDialog = createProgressDialog();
	}

	/**
	 * The disabled state is shown only by dropping opacity to 0.5 alongside setEnabled.
	 */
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
		dialog.setMessage(getString(R.string.recovering_password_dot));

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// A dimAmount of 0 with FLAG_DIM_BEHIND keeps the dim flag set while leaving the screen
		// behind undimmed.
		params.dimAmount = 0;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back cannot hide it, so only the request callbacks dismiss it.
		dialog.setCancelable(false);

		return dialog;
	}

	private void requestPasswordReset() {

		progressDialog.show();

		MailJson pm = new MailJson();
		pm.setMail(this.emailField.getText().toString().trim());

		startService(PodioApplication.getIntentFactory().recoverPassword(
				pm.toJsonString(),
				new MessageHandlerReceiver(new Handler(), this) {

					@Override
					public void onSuccess(JsonNode result) {
						// Nothing to do
					}

					@Override
					public boolean handleError(boolean isResubmitable,
							JsonNode errorResult) {

						boolean handled = false;

						// Only an error body whose "error" field is the text "not_found" gets a
						// toast and is reported as handled; any other error returns false after
						// closing the dialog.
						if (errorResult != null
								&& errorResult.has("error")
								&& "not_found".equals(errorResult.get("error")
										.getTextValue())) {
							Toast.makeText(SignInForgotPassword.this,
									R.string.email_not_found, Toast.LENGTH_SHORT)
									.show();
							handled = true;
						}

						SignInForgotPassword.this.progressDialog.dismiss();

						return handled;
					}

					@Override
					public void onResult(int resultCode, String resultData) {

						// Codes below 400 count as success, so 204 shows the confirmation while
						// 404 does nothing here.
						if (resultCode < 400) {
							SignInForgotPassword.this.progressDialog.dismiss();
							AuthEvents.logResetPasswordEmailView();
							showResetConfirmationDialog();
						}
					}
				}));
	}

	private void showResetConfirmationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.strYouveGotMail);
		builder.setMessage(R.string.strPasswordResetConfirmation);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (emailField.getText().toString().trim().length() > 0) {
			setGoEnabled(true);
		} else {
			setGoEnabled(false);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Checking isEnabled stops the keyboard action from submitting a blank address, just as
		// the disabled button does.
		if (actionId == EditorInfo.IME_ACTION_GO && goButton.isEnabled()) {
			requestPasswordReset();
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(killReceiver);
	}
}
