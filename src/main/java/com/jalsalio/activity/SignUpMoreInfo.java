/*
 * Completes email sign-up. On a fresh start it sends the activation code from the launching link
 * to the service and shows either the name/password form or an "already active" layout. Submitting
 * creates the user, then logs in with the returned mail and the typed password. It then stores the
 * tokens in an Android account, turns on sync and sets the activity result. Next it either retries
 * a failed avatar upload, which on completion sets the avatar and then looks up orgs, or goes
 * straight to the org lookup, which opens org creation or the start page. One non-cancelable
 * progress dialog stays up across this chain and is dismissed by the failure callbacks or by the
 * final navigation.
 */
package com.jalsalio.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics2.AuthEvents;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.SdkResult;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.auth.AuthService.AuthRequests.AuthResultListener;
import com.jalsalio.jsons.UserSignupJson;
import com.jalsalio.jsons.ValueJson;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FileErrorEvent;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.UserProfileHandler;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.AuthJsonUtils;

import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpMoreInfo extends AuthenticatorActivity implements TextWatcher, OnEditorActionListener, AuthResultListener, ActivityHost, DataListener<FileErrorEvent> {

	/**
	 * Closes this screen when the signed-in kill broadcast registered in onCreate arrives.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Bundle keys for onSaveInstanceState; onCreate reads back the mail and name from them.
	 */
	private static final String NAME_KEY = "name_key";
	private static final String ACTIVATION_CODE_KEY = "activation_code";
	private static final String MAIL_KEY = "mail_key";
	private LinearLayout goButton;
	private EditText nameField;
	private EditText passwordField;
	private String activationCode;
	private ProgressDialog validatingDialog;
	private FinishReceiver finishReceiver;
	private ProgressDialog activatingDialog;
	private FrameLayout imageHolder;
	private ImageView addImageButton;
	private FrameLayout deleteImageButton;
	private int imageScale;
	private String mail;
	private String accessToken;
	private String refreshToken;
	private String transferToken;
	/**
	 * Milliseconds (the response's seconds times 1000); it is added to the current time whenever
	 * an expiry timestamp is written.
	 */
	private Long expiresIn;
	/**
	 * Taken from the "oAuth2" intent extra; only the value "com.jalsalio" puts tokens into the
	 * activity result.
	 */
	private String oAuthType;
    private AccountManager accountManager;
    /**
     * Kept in the auth fragment under its class name, so a picked or uploading image outlives
     * activity recreation.
     */
    private FilesAdder fileManager;
	private LinearLayout moreInfoLayout;
	private LinearLayout alreadyActiveLayout;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Submit the form
	 */
	private void submitSignUp() {
		// Stays up through user creation, login, account setup and org lookup; the error callbacks
		// or openCreateOrg/openStartPage dismiss it.
		activatingDialog.show();

		// send the user signup request
		final UserSignupJson signUpJson = new UserSignupJson();

		// The name is trimmed by getName; the password is sent as typed.
		signUpJson.populate(activationCode, getName(), getPassword());

		Intent userSignup = PodioApplication.getServiceIntents().createUser(signUpJson.toJsonString(), new MessageHandlerReceiver(new Handler(), this) {

			@Override
			public void onResult(int resultCode, String resultDescription) {
			}

			@Override
			public void onSuccess(JsonNode node) {

				// Login uses the mail returned by the server for the new user; it is also kept for
				// the saved state.
				mail = node.get("mail").asText();

				authenticateWithCredentials(mail, passwordField.getText().toString());
			}

			@Override
			public boolean handleError(boolean showAsError, JsonNode node) {
				activatingDialog.dismiss();
				// With showAsError true only the dialog is dismissed; otherwise showAuthError also
				// logs out.
				if (!showAsError) {
					showAuthError();
				}
				return false;
			}
		});

		startService(userSignup);
	}

	/**
	 * Set the image to represent the user
	 */
	private void setProfileImage(int fileId) {
		ValueJson valueJson = new ValueJson();
		valueJson.setValue(fileId);

		Intent setProfileImage = PodioApplication.getServiceIntents().updateAvatar(valueJson.toJsonString(), new MessageHandlerReceiver(new Handler(), this) {

			@Override
			public void onResult(int resultCode, String resultDescription) {

				// Codes below 400 continue to the org lookup, e.g. 200 calls fetchInactiveOrgs,
				// while 404 ends the chain by dismissing the dialog.
				if (resultCode < 400) {
					fetchInactiveOrgs();
				} else {
					activatingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JsonNode node) {
			}

			@Override
			public boolean handleError(boolean showAsError, JsonNode node) {
				return false;
			}
		});

		startService(setProfileImage);
	}

	/**
	 * Authenticate with the credentials of the new user
	 */
	private void authenticateWithCredentials(String mail, String password) {

		// Successful login tokens are turned into a JSON object and passed to onAuthResult(true,
		// ...), which joins the same storeTokens path used by other auth results.
		PodioSdk.client
				.authenticateWithUserCredentials(mail, password)
				.withSessionListener(new Request.SessionListener() {

					@Override
					public boolean onSessionChanged(String token, String refreshToken,String transfer_token, long refreshInSeconds) {

						JSONObject response = AuthJsonUtils.sessionToJson(token, refreshToken, transfer_token, refreshInSeconds);

						onAuthResult(true, response);

						return true;
					}
				})
				.withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccurred(Throwable error) {

						// Only ApiException errors show a message. Other errors just dismiss the
						// activating dialog.
						if (error instanceof ApiException)
							showAuthErrorDialog((ApiException)error);
						else
							activatingDialog.dismiss();

						return false;
					}
				});
	}

	private void fetchInactiveOrgs() {
		Intent getInactiveOrgs = PodioApplication.getServiceIntents().getOrgs(new MessageHandlerReceiver(new Handler(), this) {

			@Override
			public void onResult(int resultCode, String resultDescription) {
			}

			@Override
			public void onSuccess(JsonNode result) {
				// For a non-empty list, the first org that is inactive and whose rights text
				// contains "update" is handed to org creation for takeover; if none matches, the
				// start page opens. An empty list opens org creation with no name and id -1.
				if (result.size() > 0) {
					// check if the user has an inactive org that can be updated
					for (Iterator<JsonNode> i = result.getElements(); i.hasNext();) {
						JsonNode element = i.next();
						// Rights are matched by substring on their serialized JSON. For example,
						// status "inactive" with rights ["view","update"] matches, while an active
						// org with the same rights does not.
						if(element.get("status").asText().equals("inactive") && element.get("rights").toString().contains("update")){
							String orgName = element.get("name").asText();
							int orgId = element.get("org_id").asInt();
							openCreateOrg(orgName, orgId);
							return;
						}
					}
					openStartPage();
				} else {
					openCreateOrg(null, -1);
				}
			}

			@Override
			public boolean handleError(boolean showAsError, JsonNode node) {
				activatingDialog.dismiss();
				return false;
			}
		});

		startService(getInactiveOrgs);
	}

	/**
	 * Enable or disable the onboarding button
	 */
	private void setSubmitEnabled(boolean enabled) {
		goButton.setEnabled(enabled);
		if (enabled) {
			goButton.setAlpha(1.0f);
		} else {
			goButton.setAlpha(0.5f);
		}
	}

	/**
	 * Return the typed password, or empty string.
	 */
	private String getPassword() {
		// Null-safe, so callers always get a string, empty when the field or its text is missing.
		Editable password = passwordField != null ? passwordField.getText() : null;
		return password != null ? password.toString() : "";
	}

	/**
	 * Create a progess dialog with no dimming
	 */
	private ProgressDialog createProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		// Dim amount 0 with FLAG_DIM_BEHIND keeps the dialog modal without darkening the screen;
		// non-cancelable so back can't hide it while requests run.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCancelable(false);
		return dialog;
	}

	private String getName() {
		Editable name = nameField != null ? nameField.getText() : null;
		String text = name != null ? name.toString() : null;
		// Trimming makes a whitespace-only name count as empty, e.g. "  " becomes "" and keeps
		// submit disabled.
		return text != null ? text.trim() : "";
	}

	/**
	 * Runs after the status call made with the new access token; userinfo from storeTokens becomes
	 * the account's user data when the account is new.
	 */
	private ReceiverWithHandler createAccountCallback(final Bundle userinfo) {
		return new ReceiverWithHandler(new Handler(), new UserProfileHandler(), this) {

			@Override
			public void onResult(int resultCode, String resultDescription) {
			}

			@Override
			public void onSuccess(JsonNode node) {

				JsonNode userNode = node.get("user");
				String username = userNode.get("mail").asText();
				String accountType = "com.jalsalio";
				Account account = new Account(username, accountType);
				// addAccountExplicitly returns false when the account already exists; in that case
				// the password and each user-data entry are overwritten one by one.
				boolean addAccountExplicitly = accountManager.addAccountExplicitly(account, accessToken, userinfo);
				if (!addAccountExplicitly) {
					accountManager.setPassword(account, accessToken);
					// Absolute expiry as a string, e.g. now plus 3,600,000 ms for a one-hour
					// token.
					accountManager.setUserData(account, "expires_in", String.valueOf(System.currentTimeMillis() + expiresIn));
					accountManager.setUserData(account, "authtoken", accessToken);
					accountManager.setUserData(account, "refresh_token", refreshToken);
					accountManager.setUserData(account, "transfer_token", transferToken);
				}
				// Cached under auth token type "com.jalsalio" so AccountManager can hand out this
				// token without another login.
				accountManager.setAuthToken(account, "com.jalsalio", accessToken);
				// get user name and avatar url.
				final AccountSession session = AccountSession.forAccount(account);
				JsonNode profileNode = node.get("profile");
				String profileId = profileNode.get("profile_id").asText();
				String userId = profileNode.get("user_id").asText();
				session.put("user_id", userId);
				session.put("profile_id", String.valueOf(profileId));
				session.put("transfer_token", transferToken);
				// user name
				JsonNode realNameNode = profileNode.get("name");
				// Falls back to the mail when the profile name is missing, not text, or empty, so
				// real_name is stored unless the mail itself is empty.
				String real_name = realNameNode == null || !realNameNode.isTextual() ? null : realNameNode.asText();
				if (real_name == null || real_name.length() == 0) {
					real_name = username;
				}
				if (real_name != null && real_name.length() > 0) {
					session.put("real_name", real_name);
				}
				// avatar url
				JsonNode avatarNode = profileNode.get("image");
				JsonNode linkNode = avatarNode == null ? null : avatarNode.get("link");
				// The avatar URL is saved only when the image link is non-empty text.
				String avatarUrl = linkNode == null || !linkNode.isTextual() ? null : linkNode.asText();
				if (avatarUrl != null && avatarUrl.length() > 0) {
					session.put("avatar_url", avatarUrl);
				}
				// enable sync
				ContentResolver.setIsSyncable(account, "com.jalsalio", 1);
				ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
				ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
				ContentResolver.setSyncAutomatically(account, "com.jalsalio", true);

				final Intent intent = new Intent();
				intent.putExtra("authAccount", username);
				intent.putExtra("accountType", "com.jalsalio");
				// Tokens go into the result only when the caller asked for the "com.jalsalio" OAuth
				// type. Otherwise the result carries just the account name and type.
				if (oAuthType != null && oAuthType.equals("com.jalsalio")) {
					intent.putExtra("authtoken", accessToken);
					intent.putExtra("expires_in", String.valueOf(System.currentTimeMillis() + expiresIn));
					intent.putExtra("refresh_token", refreshToken);
				}
				// The result is set before leaving, so a caller that started this screen for an
				// account gets the name and type, plus tokens when oAuthType asked for them.
				setResultBundle(intent.getExtras());
				setResult(RESULT_OK, intent);
				maybeFetchInactiveOrgs();
			}

			@Override
			public boolean handleError(boolean showAsError, JsonNode node) {
				// A failed status lookup dismisses the dialog and logs out through showAuthError.
				showAuthError();
				return false;
			}
		};
	}


	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	private void onImageAdded(FileErrorEvent event) {
		showImagePreview(event.getFile());
	}

	private void onImageUploaded(FileErrorEvent event) {
		// The uploaded file id is narrowed to int for the avatar value.
		setProfileImage((int) event.getFile().getId());
	}

	private void onImageFailed(FileErrorEvent event) {
		String message = event.getMessage();
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		// Clears the preview and the adder's files; dismissing the dialog ends the sign-up chain
		// here.
		resetImage();
		activatingDialog.dismiss();
	}

	/**
	 * Open the organization creation screen. Passes the inactive org that will
	 * be taken over, if the user has one.
	 */
	private void openCreateOrg(String orgName, int orgId) {

		// Reached from the org lookup; id -1 with a null name means there is no inactive org to
		// take over.
		activatingDialog.dismiss();

		// open org ceation screen
		finish();
		Intent createOrgIntent = new Intent(this, SignUpCreateOrg.class);
		createOrgIntent.putExtra("name", nameField.getText().toString());
		createOrgIntent.putExtra("inactive_org_name", orgName);
		createOrgIntent.putExtra("inactive_org_id", orgId);
		createOrgIntent.putExtra("signup_method", "email");
		startActivity(createOrgIntent);
	}

	private void openStartPage() {

		// Completion is tracked only on this path; the org-creation path doesn't record it here.
		PodioApplication.trackEventWithProperty("1ux.signup.complete","1ux", "podio.method", "email");

		activatingDialog.dismiss();

		// open the start page
		finish();
		startActivity(ActivityIntents.streamIntent());
	}

	/**
	 * Handle that auth request failed. Dismiss the dialog, and log out.
	 */
	private void showAuthError() {
		activatingDialog.dismiss();
		AppUtils.logout(this, false);
	}

	/**
	 * Picking disables the add button until delete re-enables it, so only one pick runs at a time.
	 */
	public void buttonClick(View v) {

		if (v.getId() == R.id.add_image) {
			fileManager.pickFile(this);
			addImageButton.setEnabled(false);
		} else if (v.getId() == R.id.delete_image) {
			addImageButton.setEnabled(true);
			resetImage();
		} else if (v.getId() == R.id.go) {
			submitSignUp();
		}
	}

	private void resetImage() {
		addImageButton.setScaleType(ScaleType.CENTER);
		addImageButton.setImageResource(R.drawable.camera);
		deleteImageButton.setVisibility(View.INVISIBLE);

		fileManager.clearFiles();
	}

	private void showImagePreview(FileAttachment attachment) {
		// The thumbnail is drawn into the add button itself, which doubles as the preview.
		attachment.bindThumbnail(addImageButton);

		addImageButton.setScaleType(ScaleType.CENTER_CROP);
		deleteImageButton.setVisibility(View.VISIBLE);
	}

	public void onSdkEvent(SdkResult result) {
	}

	@Override
	public void launchForResult(ActivityHost.ActivityResultListener host, Intent intent, int requestCode) {
		// The listener argument is unused; results come back through onActivityResult, which
		// forwards them to the file adder.
		startActivityForResult(intent, requestCode);
	}

    @Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Re-reads the adder from the auth fragment before forwarding the picker result to it.
        ensureFileManager();
        fileManager.onActivityResult(requestCode, resultCode, data);
	}

    private void ensureFileManager() {
        // Reuses the adder stored in the auth fragment; creates an image-only adder and stores it
        // only when none exists yet.
        fileManager = (FilesAdder) getAuthFragment().get(FilesAdder.class.getName());
        if (fileManager == null) {
            fileManager = new FilesAdder(FilesAdder.FileFilter.IMAGES);
            getAuthFragment().put(FilesAdder.class.getName(), fileManager);
        }
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finishReceiver = new FinishReceiver();

		// From API 33 a runtime receiver must declare its export state; this one is registered as
		// not exported.
		if(Build.VERSION.SDK_INT >= 33) {
			registerReceiver(finishReceiver, new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver,
					new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"));
		}

		// Closes the signed-out screens of this package now that sign-up has moved past them.
		Intent intentKill = new Intent();
		intentKill.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES");
		intentKill.setPackage("com.jalsalio");
		sendBroadcast(intentKill);

		accountManager = AccountManager.get(this);

		oAuthType = getIntent().getStringExtra("oAuth2");

		// get the activation code from the intent
		if (getIntent().getData() != null)
			activationCode = getIntent().getData().getQueryParameter("activation_code");

		setContentView(R.layout.act_sign_up_more_info);

		alreadyActiveLayout = (LinearLayout) findViewById(R.id.allready_active_layout);
		moreInfoLayout = (LinearLayout) findViewById(R.id.more_info_layout);

		goButton = (LinearLayout) findViewById(R.id.go);
		// Submit starts disabled; onTextChanged enables it once both fields have text.
		setSubmitEnabled(false);

		nameField = (EditText) findViewById(R.id.name);
		passwordField = (EditText) findViewById(R.id.password);

		nameField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);

		imageHolder = (FrameLayout) findViewById(R.id.image_holder);
		addImageButton = (ImageView) findViewById(R.id.add_image);
		deleteImageButton = (FrameLayout) findViewById(R.id.delete_image);
		imageScale = 4;

		// mdpi screens get a smaller image scale and their own top margin
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 160 dpi is mdpi. Such screens get scale 2 and a dedicated top margin for the image
		// holder.
		if (displayMetrics.densityDpi <= 160) {
			imageScale = 2;

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageHolder.getLayoutParams();
			params.topMargin = (int) getResources().getDimension(R.dimen.sign_up_image_margin_mdpi);
			params.bottomMargin = params.bottomMargin;
			imageHolder.setLayoutParams(params);
			imageHolder.requestLayout();
		}

		validatingDialog = createProgressDialog(getString(R.string.validating_account_dot));

		// restore the values from the saved state, or check the activation code

		if (savedInstanceState != null) {
			mail = savedInstanceState.getString(MAIL_KEY);
			nameField.setText(savedInstanceState.getString(NAME_KEY));
			addImageButton.setScaleType(ScaleType.CENTER);
			setMoreInfoVisible(true);
		} else {

			validatingDialog.show();

			Intent userStatus = PodioApplication.getServiceIntents().activateUser(activationCode, new MessageHandlerReceiver(new Handler(), this) {

				@Override
				public void onResult(int resultCode, String resultDescription) {
					// Verification is tracked only for 2xx responses.
					if (resultCode >= 200 && resultCode < 300) {
						PodioApplication.trackEvent("1ux.signup.email_verify","1ux");
					}
				}

				@Override
				public void onSuccess(JsonNode node) {
					// Status "inactive" means the user still needs name and password, so the form
					// shows; any other status shows the already-active layout.
					if (node.get("status").asText().equals("inactive")) {
						setMoreInfoVisible(true);
					} else {
						setMoreInfoVisible(false);
					}

					validatingDialog.dismiss();
				}

				@Override
				public boolean handleError(boolean showAsError, JsonNode node) {
					validatingDialog.dismiss();
					// A failed activation dismisses the validating dialog and also goes through
					// showAuthError, which logs out.
					showAuthError();
					return false;
				}
			});

			startService(userStatus);
		}

		passwordField.setOnEditorActionListener(this);

		// Created before any submit can run, since submitSignUp shows it right away.
		activatingDialog = createProgressDialog(getString(R.string.activating_account_dot));

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ensureFileManager();
        // After recreation the adder may already hold an image; the first one is shown as the
        // preview.
        fileManager.addListener(this);
        List<FileAttachment> attachments = fileManager.getAllFiles();
        if (!attachments.isEmpty()) {
            showImagePreview(attachments.get(0));
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


        // Detaches from the shared adder so it stops calling back into a destroyed activity.
        fileManager.removeListener();
        unregisterReceiver(finishReceiver);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Keyboard "Go" follows the same rule as the button: it submits only when both fields are
		// filled.
		if (actionId == EditorInfo.IME_ACTION_GO && goButton.isEnabled()) {
			submitSignUp();

			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		PodioApplication.trackEvent("1ux.signup.setup_user.view","1ux");
		AuthEvents.logSignupSetupUserView();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		savedState.putString(ACTIVATION_CODE_KEY, activationCode);
		savedState.putString(NAME_KEY, nameField.getText().toString());
		savedState.putString(MAIL_KEY, mail);
		super.onSaveInstanceState(savedState);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		final String name = getName();
		final String password = getPassword();
		// Both trimmed name and password must be non-empty, e.g. "Ann" with an empty password
		// keeps submit disabled.
		if (name.length() > 0 && password.length() > 0) {
			setSubmitEnabled(true);
		} else {
			setSubmitEnabled(false);
		}
	}

	protected void storeTokens(JSONObject response) {
		final Bundle userinfo = new Bundle();
		try {
			accessToken = response.getString("access_token");
			refreshToken = response.getString("refresh_token");
			// optString gives an empty string when the transfer token is absent, while the other
			// three keys are required.
			transferToken = response.optString("transfer_token");
			// Seconds to milliseconds, e.g. 3600 becomes 3,600,000.
			expiresIn = response.getLong("expires_in") * 1000;// seconds to ms
		} catch (JSONException e) {
			e.printStackTrace();
		}
		userinfo.putString("authtoken", accessToken);
		userinfo.putString("expires_in", String.valueOf(System.currentTimeMillis() + expiresIn));
		userinfo.putString("refresh_token", refreshToken);
		userinfo.putString("transfer_token", transferToken);
		startAccountService(userinfo, accessToken);
	}

	public void startAccountService(final Bundle userinfo, String auth_token) {
		// Queries the user status with the fresh access token; createAccountCallback stores the
		// account when the reply arrives.
		Intent userGetStatus = ApiIntents.UserIntents.getStatus(createAccountCallback(userinfo), auth_token);
		startService(userGetStatus);
	}

	@Override
	public void onAuthResult(Boolean authSuccess, JSONObject responseBundle) {
		// Failure only dismisses the activating dialog; any toast was already shown by
		// showAuthErrorDialog.
		if (authSuccess) {
			storeTokens(responseBundle);
		} else {
			activatingDialog.dismiss();
		}

	}

	public void showAuthErrorDialog(ApiException exception) {
		JSONObject response = AuthJsonUtils.errorToJson(exception);
		String toastMsg = getString(R.string.something_went_wrong);
		// The server's description is shown only when the exception says to propagate it and the
		// error is not "sso.user_not_found"; otherwise the generic message is used.
		toastMsg = exception.doPropagate() && !"sso.user_not_found".equals(exception.getError()) ? exception.getErrorDescription() : toastMsg;
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
		onAuthResult(false, response);
	}

	/**
	 * Shows the more info layout, or the layout telling that the account is
	 * already active.
	 */
	private void setMoreInfoVisible(boolean visible) {
		// The two layouts are exclusive, so exactly one of them is visible.
		moreInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		alreadyActiveLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Only fetches the inactive orgs if no image upload is pending.
	 */
	private void maybeFetchInactiveOrgs() {
		// When retryFailedFiles returns true, the org lookup is left to the upload path:
		// FILE_COMPLETE sets the avatar, which then calls fetchInactiveOrgs.
		if (!fileManager.retryFailedFiles()) {
			fetchInactiveOrgs();
		}
	}

	@Override
	public void onDataChanged(FileErrorEvent data) {
		// Routes file events: added shows the preview, complete sets the avatar, failed shows the
		// message and resets; other types are ignored.
		switch (data.getType()) {
		case FILE_COMPLETE:
			onImageUploaded(data);
			break;
		case FILE_FAILED:
			onImageFailed(data);
			break;
		case FILE_ADDED:
			onImageAdded(data);
			break;
		default:
			break;
		}
	}
}
