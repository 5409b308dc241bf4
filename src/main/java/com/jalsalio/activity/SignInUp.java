/*
 * Each sign-in path starts its request through AuthService with this activity as the result
 * listener. Fragment listeners reach those paths through SignInCallbackAdapter subclasses, which
 * check the network first. A successful outcome reaches onAuthResult, and handleSsoTokens caches
 * the tokens in fields and starts a user-status request. That request's callback writes the
 * account, session data and sync settings, then checkOrganizations chooses between the stream and
 * organization creation. The token, method and provider fields are shared across these
 * asynchronous steps and survive recreation through onSaveInstanceState and restoreState.
 */
package com.jalsalio.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.AppOpenFragment;
import com.jalsalio.activity.fragments.BaseSignInFragment;
import com.jalsalio.activity.fragments.MsAuthFragment;
import com.jalsalio.activity.fragments.RecoveryCodeFragment;
import com.jalsalio.activity.fragments.RecoveryCodeFragment2;
import com.jalsalio.activity.fragments.ShareFileAuthFragment;
import com.jalsalio.activity.fragments.SignInFragment;
import com.jalsalio.activity.fragments.SignUpFragment;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.utils.WindowInsetsHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.auth.AuthService;
import com.jalsalio.auth.SsoProvider;
import com.jalsalio.auth.oauth.AuthConfig;
import com.jalsalio.mvvm.AuthFragment;
import com.jalsalio.mvvm.tasks.taskappwidget.TasksAppWidgetProvider;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.SdkResult;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.UserProfileHandler;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import com.jalsalio.utils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import analytics2.AuthEvents;
import app.config.AppConfig;
import view.ScreenView;

/**
 * Sign-in and sign-up host activity. It swaps the welcome, login and sign-up fragments, runs
 * Google, Microsoft, ShareFile, SSO-verification and email sign-in, then stores the resulting
 * tokens as a "com.jalsalio" account and routes to home or organization creation.
 */
public class SignInUp extends AuthenticatorActivity
        implements AuthService.AuthRequests.AuthResultListener, AlertDialogFragment.ButtonListener, ScreenView {

    /**
     * Scope string in the form GoogleAuthUtil.getToken accepts: an oauth2: prefix followed by
     * space-separated scope URLs, here the profile and email user-info scopes.
     */
    private static final String GOOGLE_PROFILE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile "
                                                       + "https://www.googleapis.com/auth/userinfo.email";
    private static final String[] DEFAULT_PERMISSIONS = { "email", "user_about_me", "user_location", "user_website",
                                                          "user_work_history" };

    // Request codes
    private static final int REQUEST_CODE_NEW_GOOGLE_ACCOUNT_MAR2012 = 989;
    /**
     * Used for the consent screen from a UserRecoverableAuthException, while 989 above is used for
     * the account picker; both lead back to fetchGoogleToken from onActivityResult.
     */
    private static final int REQUEST_CODE_NEW_GOOGLE_ACCOUNT_AUG2012 = 990;
    /**
     * Passed to the Play services error dialog; onActivityResult fetches a token for this code
     * only when the result carries a non-null account name.
     */
    private static final int REQUEST_CHOOSE_GOOGLE_ACCOUNT = 988;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper; it is handed to each AuthService request.
     */
    private final Handler handler = new Handler();

    private KillActivitiesReceiver killActivitiesReceiver;
    /**
     * Non-cancelable overlay shown while an auth or profile request runs; created late in
     * onCreate, so it is still null when onCreate jumps straight to openHome.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog googleProgressDialog;

    private SharedPreferences preferences;
    private AccountManager accountManager;

    /**
     * Kept after a failed attempt so onAccept can resend the same provider and token, and so the
     * SSO dialogs can show the provider's display name.
     */
    private SsoProvider ssoProvider = SsoProvider.UNKNOWN;
    private String ssoAccessToken;
    /**
     * Set while a Google sign-in is in flight so repeated taps are ignored; cleared on decline,
     * token errors, cancellation and any failed auth result.
     */
    private boolean performingSsoSignin;
    /**
     * Taken from new_user_created in a successful auth result; decides whether openHome and
     * openCreateOrg log signup or login completion.
     */
    private boolean isAccountCreated;
    private String accessToken;
    private String refreshToken;
    private String transferToken;
    private String loginMethod;
    private String signupMethod;
    /**
     * Token lifetime in milliseconds once handleSsoTokens has converted the server's seconds;
     * boxed so onSaveInstanceState can leave it out while unset.
     */
    private Long expiresIn;

    private View signInContainer;
    private FrameLayout fragmentContainer;
    private ImageView backgroundImage;

    /**
     * Value of the oAuth2 launch extra, read in onCreate; only the value com.jalsalio makes the
     * result intent carry raw tokens.
     */
    private String oauth2Mode;

    /**
     * A set, so an address found in several sources is suggested once.
     */
    private Set<String> emailSuggestions = new HashSet<String>();

    public static final String UTF8_CHARSET = "UTF-8";
    private static final String LOG_TAG = "SignInUp";

    /**
     * Instance-state bundle keys; KEY_AUTHTOKEN, KEY_REFRESH_TOKEN, KEY_TRANSFER_TOKEN and
     * KEY_EXPIRES_IN also name account user-data entries, and the last three are read from the
     * auth JSON too.
     */
    private static final String KEY_SSO_PROVIDER = "sso_provider";
    private static final String KEY_SSO_ACCESS_TOKEN = "sso_access_token";
    private static final String KEY_PERFORMING_SSO_SIGNIN = "performing_sso_signin";
    private static final String KEY_IS_ACCOUNT_CREATED = "is_account_created";
    private static final String KEY_AUTHTOKEN = "authtoken";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TRANSFER_TOKEN = "transfer_token";
    private static final String KEY_LOGIN_METHOD = "login_method";
    private static final String KEY_SIGNUP_METHOD = "signup_method";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * Actions a sign-in screen can request; SignInCallbackAdapter implements them by calling back
     * into this activity.
     */
    public interface SignInCallbacks {
        void onGoogleSignIn();

        void onSsoFragmentRequested(SdkResult result);

        void onMicrosoftSignIn();

        void onEmailSignIn(String email, String password);

        void onShareFileSignIn();

        void onSsoSignIn(SdkResult result, String verificationKey, boolean isAlreadyConfirmed,
                         ApiRequest.ErrorListener errorListener);
    }

    /**
     * Finishes this activity when a kill broadcast arrives from another task
     */
    private final class KillActivitiesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Only a broadcast carrying a different task id finishes
            // this activity, so a broadcast from this task leaves it open.
            if (intent.getIntExtra("activity_tqsk_id", 0) != getTaskId()) {
                finish();
            }
        }
    }

    /**
     * Both branches replace what fills fragment_container, with fade animations in both
     * directions. The welcome fragment is left off the back stack as the base screen; every other
     * screen is pushed, so Back returns to the one before it.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        if (fragment instanceof AppOpenFragment) {
            transaction.replace(R.id.fragment_container, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Runs after the account is stored and picks the next screen from the user's organizations;
     * name is passed on to organization creation.
     */
    private void checkOrganizations(final String name) {
        startService(PodioApplication.getService().getOrgs(
                new MessageHandlerReceiver(new Handler(), SignInUp.this) {
                    @Override
                    public void onResult(int resultCode, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(JsonNode resultJson) {

                        String inactiveOrgName = null;
                        int inactiveOrgId = -1;

                        // Example: orgs [inactive A with update rights, inactive B with update
                        // rights] reach openCreateOrg with B, since a later match overwrites an
                        // earlier one. Any active org ends the loop in openHome at once.
                        int size = resultJson.size();
                        if (size > 0) {
                            Iterator<JsonNode> elements = resultJson.getElements();
                            while (elements.hasNext()) {
                                JsonNode orgJson = elements.next();

                                String status = orgJson.get("status").asText();

                                if (status.equals("active")) {
                                    openHome();
                                    return;
                                }

                                // Rights are matched on the JSON text of the node, so any entry
                                // whose text contains update qualifies.
                                if (status.equals("inactive") && orgJson.get("rights").toString().contains("update")) {
                                    inactiveOrgName = orgJson.get("name").asText();
                                    inactiveOrgId = orgJson.get("org_id").asInt();
                                }
                            }

                            openCreateOrg(name, inactiveOrgName, inactiveOrgId);
                        } else {
                            openCreateOrg(name, null, -1);
                        }

                    }

                    @Override
                    public boolean handleError(boolean isNotLoggedIn, JsonNode resultJson) {
                        // Hides both overlays; dismissLoadingDialogs also calls AppUtils.logout.
                        progressDialog.dismiss();
                        dismissLoadingDialogs();

                        return false;
                    }
                }));
    }

    /**
     * Builds a blocking overlay: dim amount 0 with FLAG_DIM_BEHIND leaves the screen undimmed, and
     * setCancelable(false) means only code can dismiss it.
     */
    private ProgressDialog createLoadingDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(message);

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Splits the query on & and each pair at its first =, URL-decoding both halves as UTF-8.
     * Example: code=a%20b&subdomain=x=y gives code -> a b and subdomain -> x=y; a repeated key
     * keeps its last value.
     */
    private Map<String, String> parseQueryParams(URL redirectUrl) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new HashMap<String, String>();

        String query = redirectUrl.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), UTF8_CHARSET),
                    URLDecoder.decode(pair.substring(idx + 1), UTF8_CHARSET));
        }
        return query_pairs;
    }

    /**
     * Builds the receiver for the user-status request; userData is the bundle from handleSsoTokens
     * and becomes the new account's initial user data.
     */
    private ReceiverWithHandler createSsoCallback(final Bundle userData) {
        ReceiverWithHandler receiver =
                new ReceiverWithHandler(new Handler(), new UserProfileHandler(), SignInUp.this) {

                    @Override
                    public void onSuccess(JsonNode resultJson) {
                        // The mail address names the account and is remembered as the last
                        // signed-in address, which populateEmailSuggestions later offers.
                        final String mail = resultJson.get("user").get("mail").asText();
                        preferences.edit().putString("com.jalsalio.LAST_SIGNED_IN_ACCOUNT_KEY", mail).apply();
                        final Account account = new Account(mail, "com.jalsalio");

                        // The access token is stored as the account password and, further down, as
                        // the auth token for the app's own account type.
                        accountManager.addAccountExplicitly(account, accessToken, userData);
                        accountManager.setPassword(account, accessToken);

                        // And explicitly pass back expires_in and the refresh
                        // token to the account manager
                        long expiresInMillis = System.currentTimeMillis() + expiresIn;
                        // Recomputed from the current time, so the stored expiry counts from when
                        // the profile arrives. Example: a 3,600,000 ms lifetime at time T stores T
                        // + 3,600,000, replacing the value from userData.
                        accountManager.setUserData(account, KEY_EXPIRES_IN, String.valueOf(expiresInMillis));
                        accountManager.setUserData(account, KEY_AUTHTOKEN, accessToken);
                        accountManager.setUserData(account, KEY_REFRESH_TOKEN, refreshToken);
                        accountManager.setUserData(account, KEY_TRANSFER_TOKEN, transferToken);

                        accountManager.setAuthToken(account, "com.jalsalio", accessToken);

                        // Store these values in the Account Session
                        AccountSession session = AccountSession.getInstance(account);

                        JsonNode profile = resultJson.get("profile");
                        String profileId = profile.get("profile_id").asText();
                        String userId = profile.get("user_id").asText();
                        String name = profile.get("name").asText();
                        // An empty profile name falls back to the mail address, so real_name is
                        // normally set.
                        if (name == null || name.length() == 0) {
                            name = mail;
                        }

                        session.setUserData("user_id", userId);
                        session.setUserData("profile_id", profileId);
                        session.setUserData("transfer_token", transferToken);

                        if (name != null && name.length() > 0) {
                            session.setUserData("real_name", name);
                        }

                        String avatarUrl = null;
                        // Avatar is optional: a missing image, a missing link or a non-text link
                        // leaves avatarUrl null and avatar_url unset.
                        JsonNode image = profile.get("image");
                        JsonNode link = image != null ? image.get("link") : null;
                        if (link != null && link.isTextual())
                            avatarUrl = link.asText();

                        if (avatarUrl != null && avatarUrl.length() > 0) {
                            session.setUserData("avatar_url", avatarUrl);
                        }

                        // .. and make sure to activate syncing
                        ContentResolver.setIsSyncable(account, "com.jalsalio", 1);
                        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                        ContentResolver.setSyncAutomatically(account, "com.jalsalio", true);

                        // Result for the caller that started this activity, also handed to
                        // setResultBundle; account name and type are always included.
                        Intent result = new Intent();
                        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, mail);
                        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.jalsalio");

                        // Only callers that launched this activity with the extra
                        // oAuth2="com.jalsalio" get the raw tokens back in the result intent.
                        if (oauth2Mode != null && oauth2Mode.equals("com.jalsalio")) {
                            result.putExtra("authtoken", accessToken);
                            result.putExtra("expires_in", String.valueOf(expiresIn + System.currentTimeMillis()));
                            result.putExtra("refresh_token", refreshToken);
                        }

                        setResultBundle(result.getExtras());
                        setResult(RESULT_OK, result);

                        // Routing happens only after the account, session data and sync settings
                        // are all written.
                        checkOrganizations(name);
                    }

                    @Override
                    public boolean handleError(boolean isNotLoggedIn, JsonNode resultJson) {
                        dismissLoadingDialogs();
                        return false;
                    }

                    @Override
                    public void onResult(int resultCode, String errorMessage) {
                    }
                };
        return receiver;
    }

    /**
     * Fetches a Google token off the main thread, since GoogleAuthUtil.getToken blocks, and maps
     * the outcome to one of four codes for onPostExecute.
     */
    private void fetchGoogleToken(final String email) {
        new AsyncTask<Void, Void, Integer>() {

            private static final int RESULT_SUCCESS = 0;
            private static final int RESULT_RECOVERABLE = 1;
            private static final int RESULT_ERROR = 2;
            private static final int RESULT_NETWORK = 3;

            private String googleToken;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    googleToken = GoogleAuthUtil.getToken(SignInUp.this, email, GOOGLE_PROFILE_SCOPE);
                    return RESULT_SUCCESS;
                } catch (IOException e) {
                    return RESULT_NETWORK;
                } catch (UserRecoverableAuthException e2) {
                    // The consent screen from the exception is launched here; its result returns
                    // to onActivityResult under this request code, which calls fetchGoogleToken
                    // again.
                    startActivityForResult(e2.getIntent(), REQUEST_CODE_NEW_GOOGLE_ACCOUNT_AUG2012);
                    return RESULT_RECOVERABLE;
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                    return RESULT_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // RESULT_RECOVERABLE matches no case, so only the dialog is hidden and
                // performingSsoSignin stays set until onActivityResult handles the consent result.
                googleProgressDialog.dismiss();

                switch (result) {
                case RESULT_SUCCESS:
                    progressDialog.show();
                    // Provider and token are stored before the request so onAccept can resend
                    // them, passing true in place of false, if the server reports
                    // sso.user_not_found.
                    ssoProvider = SsoProvider.GOOGLE;
                    ssoAccessToken = googleToken;
                    AuthService.AuthRequests.authenticateWithSsoToken(ssoProvider, ssoAccessToken, false, handler,
                            SignInUp.this);

                    break;

                case RESULT_ERROR:
                    Toast.makeText(SignInUp.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    performingSsoSignin = false;
                    break;

                case RESULT_NETWORK:
                    Toast.makeText(SignInUp.this, R.string.no_network_try_later, Toast.LENGTH_SHORT).show();
                    performingSsoSignin = false;
                    break;
                }
            }

        }.execute();
    }

    /**
     * Starts Google sign-in once per attempt. With Play services available, a device holding
     * exactly one Google account goes straight to the token fetch; zero or several open the
     * account picker. An invalid or unresolvable Play services state only shows the overlay; a
     * resolvable one offers the Play services error dialog.
     */
    private void startGoogleSignIn() {
        if (performingSsoSignin) {
            return;
        }

        loginMethod = "google";
        signupMethod = "google";

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int googlePlayStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            performingSsoSignin = true;
            googleProgressDialog.show();

            Account[] googleAccounts = accountManager.getAccountsByType("com.google");
            if (googleAccounts.length == 1) {
                fetchGoogleToken(googleAccounts[0].name);
            } else {
                Intent intent =
                        AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
                                null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_NEW_GOOGLE_ACCOUNT_MAR2012);
            }
        } else if (googlePlayStatus == ConnectionResult.SERVICE_INVALID
                || !googleApiAvailability.isUserResolvableError(googlePlayStatus)) {
            googleProgressDialog.show();
        } else {
            // Ask user if he/she would like to install google play
            try {
                // A NoClassDefFoundError while showing the Play services dialog is swallowed,
                // leaving the screen unchanged.
                googleApiAvailability.getErrorDialog(this, googlePlayStatus, REQUEST_CHOOSE_GOOGLE_ACCOUNT).show();
            } catch (NoClassDefFoundError e) {
            }

        }
    }

    void signInWithEmail(String email, String password) {
        loginMethod = "email";
        email = email == null ? null : email.trim();
        password = password == null ? null : password.trim();

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            progressDialog.show();
            AuthService.AuthRequests.authenticateWithPassword(email, password, handler, this);
        } else {
            Toast.makeText(SignInUp.this, getString(R.string.toast_no_uname_pass), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Verification-key sign-in: errorListener goes straight to AuthService, and this activity is
     * passed as the result listener.
     */
    private void signInWithSso(SdkResult result, String verificationKey, boolean isAlreadyConfirmed,
            ApiRequest.ErrorListener errorListener) {
        progressDialog.show();
        AuthService.AuthRequests.authenticateWithVerificationKey(result, verificationKey, isAlreadyConfirmed, handler,
                this, errorListener);
    }

    /**
     * Adds MsAuthFragment by tag with no view container; its redirect callback forwards the URL to
     * handleMicrosoftRedirect. commitAllowingStateLoss lets the commit go through even after state
     * was saved.
     */
    private void startMicrosoftSignIn() {
        ssoProvider = SsoProvider.MICROSOFT;

        getSupportFragmentManager().beginTransaction()
                .add(MsAuthFragment.newInstance(new AuthConfig() {
                    @Override
                    public void onRedirect(URL redirectUrl) {
                        handleMicrosoftRedirect(redirectUrl);
                    }
                }), "MSAuthFrag").commitAllowingStateLoss();
    }

    /**
     * Same pattern as the Microsoft flow, with the ShareFile fragment and redirect handler.
     */
    private void startShareFileSignIn() {
        ssoProvider = SsoProvider.SHAREFILE;
        getSupportFragmentManager().beginTransaction()
                .add(ShareFileAuthFragment.newInstance(new AuthConfig() {
                    @Override
                    public void onRedirect(URL redirectUrl) {
                        SignInUp.this.handleShareFileRedirect(redirectUrl);
                    }
                }), "ShareFileAuthFragment").commitAllowingStateLoss();
    }

    /**
     * Logs completion as signup or login, then finishes this activity and opens SignUpCreateOrg.
     * It passes the name, the signup method and the inactive org chosen in checkOrganizations, or
     * null and -1 when there is none.
     */
    private void openCreateOrg(String name, String inactiveOrgName, int inactiveOrgId) {
        if (isAccountCreated) {
            PodioApplication.logMessageWithArgs("1ux.signup.complete", "1ux", "podio.method", signupMethod);
        } else {
            PodioApplication.logMessageWithArgs("1ux.login.complete", "1ux", "podio.method", loginMethod);
            trackLoginMethod();
        }

        progressDialog.dismiss();
        finish();
        Intent intent = new Intent(this, SignUpCreateOrg.class);
        intent.putExtra("name", name);
        intent.putExtra("signup_method", signupMethod);
        intent.putExtra("inactive_org_name", inactiveOrgName);
        intent.putExtra("inactive_org_id", inactiveOrgId);
        startActivity(intent);
    }

    /**
     * Same completion logging as openCreateOrg, then sends the widget its initial state and opens
     * the stream.
     */
    private void openHome() {
        if (isAccountCreated) {
            PodioApplication.logMessageWithArgs("1ux.signup.complete", "1ux", "podio.method", signupMethod);
        } else {
            PodioApplication.logMessageWithArgs("1ux.login.complete", "1ux", "podio.method", loginMethod);
            trackLoginMethod();
        }

        // Null when onCreate reaches here for an already valid account, because the dialogs are
        // created after that check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        TasksAppWidgetProvider.sendInitState();
        startActivity(ActivityIntents.streamIntent());
        finish();
    }

    private void handleMicrosoftRedirect(URL redirectUrl) {
        // Microsoft sign-ins record live as both the login and the signup method.
        handleSsoRedirect(redirectUrl, SsoProvider.MICROSOFT, "live", "live");
    }

    /**
     * Button handlers of the confirm dialog from showSsoCreateUserDialog. Decline ends the
     * attempt; accept resends the stored provider token with true instead of the false used on the
     * first try.
     */
    @Override
    public void onDecline() {
        progressDialog.dismiss();
        performingSsoSignin = false;
    }

    @Override
    public void onAccept() {
        progressDialog.show();
        AuthService.AuthRequests.authenticateWithSsoToken(ssoProvider, ssoAccessToken, true, handler, this);
    }

    /**
     * Hides both progress dialogs and calls AppUtils.logout with false; used when the status or
     * organization request fails after tokens arrived.
     */
    private void dismissLoadingDialogs() {
        progressDialog.dismiss();
        googleProgressDialog.dismiss();
        AppUtils.logout(this, false);
    }

    /**
     * Mirror of onSaveInstanceState. Keys are written only for non-null values, so absent string
     * keys restore as null, while ssoProvider and expiresIn keep their current values when their
     * keys are missing.
     */
    private void restoreState(Bundle inState) {
        if (inState == null) {
            return;
        }

        if (inState.containsKey(KEY_SSO_PROVIDER)) {
            ssoProvider = (SsoProvider) inState.getSerializable(KEY_SSO_PROVIDER);
        }

        ssoAccessToken = inState.getString(KEY_SSO_ACCESS_TOKEN);
        performingSsoSignin = inState.getBoolean(KEY_PERFORMING_SSO_SIGNIN, false);
        isAccountCreated = inState.getBoolean(KEY_IS_ACCOUNT_CREATED, false);
        accessToken = inState.getString(KEY_AUTHTOKEN);
        refreshToken = inState.getString(KEY_REFRESH_TOKEN);
        transferToken = inState.getString(KEY_TRANSFER_TOKEN);
        loginMethod = inState.getString(KEY_LOGIN_METHOD);
        signupMethod = inState.getString(KEY_SIGNUP_METHOD);
        if (inState.containsKey(KEY_EXPIRES_IN)) {
            expiresIn = inState.getLong(KEY_EXPIRES_IN);
        }
    }

    private void handleShareFileRedirect(URL redirectUrl) {
        // ShareFile sign-ins record sharefile as both the login and the signup method.
        handleSsoRedirect(redirectUrl, SsoProvider.SHAREFILE, "sharefile", "sharefile");
    }

    private void showWelcomeFragment() {
        showFragment(new AppOpenFragment());
    }

    /**
     * Asks whether to create a user for the provider account after sso.user_not_found; this
     * activity is the button listener, so the answer lands in onAccept or onDecline.
     */
    private void showSsoCreateUserDialog() {
        DialogFragment dialog =
                DialogFactory.newConfirmDialog(
                        getString(R.string.sso_create_title),
                        getString(R.string.sso_create_message, ssoProvider.getDisplayName(this)),
                        getString(R.string.sso_accept),
                        getString(R.string.sso_decline), this);

        dialog.show(getSupportFragmentManager(), "confirmSsoCreateUserDialog");
    }

    /**
     * Informational only, with no button listener; the attempt was already reset in onAuthResult.
     */
    private void showSsoUnverifiedDialog() {
        String title = getString(R.string.sso_account_unverified);
        String message = getString(R.string.sso_account_unverified_message, ssoProvider.getDisplayName(this));

        DialogFragment dialog = DialogFactory.newMessageDialog(title, message, getString(R.string.ok), null);
        dialog.show(getSupportFragmentManager(), "sso_error_dialog");
    }

    /**
     * The fragment receives the result through setSession before it is shown.
     */
    private void showSdkResultFragment(SdkResult result, BaseSignInFragment fragment) {
        progressDialog.dismiss();
        fragment.setSession(result);
        showFragment(fragment);
    }

    /**
     * Package-private so SignInUpBackStackHandler can return to the login screen.
     */
    void showLoginFragment() {
        showFragment(new SignInFragment());
    }

    /**
     * Opens SignUpFragment; reached from the welcome screen's create-account action.
     */
    private void showPasswordResetFragment() {
        showFragment(new SignUpFragment());
    }

    private void trackLoginMethod() {
        AuthEvents.logLoginComplete(loginMethod);
    }

    /**
     * Shared by the Microsoft and ShareFile redirects. It records the method names used for
     * completion logging, shows the overlay, then exchanges the code, apicp, appcp and subdomain
     * query values; a parameter that is absent is passed as null.
     */
    private void handleSsoRedirect(URL redirectUrl, SsoProvider ssoProvider, String loginMethod, String signupMethod) {
        this.loginMethod = loginMethod;
        this.signupMethod = signupMethod;
        progressDialog.show();

        try {
            Map<String, String> queryParams = parseQueryParams(redirectUrl);
            AuthService.AuthRequests.authenticateWithAuthorizationCode(
                    ssoProvider,
                    queryParams.get("code"),
                    queryParams.get("apicp"),
                    queryParams.get("appcp"),
                    queryParams.get("subdomain"),
                    handler,
                    true,
                    this);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Copies the tokens into fields, converting expires_in from seconds to milliseconds, then
     * starts the user-status request. Example: expires_in 3600 becomes 3,600,000, and the bundle
     * stores the current time plus that. transfer_token is optional and may be null.
     */
    @SuppressWarnings("boxing")
    protected void handleSsoTokens(JSONObject resultJson) {
        Bundle accountDataBundle = new Bundle();
        try {
            accessToken = resultJson.getString("access_token");
            refreshToken = resultJson.getString(KEY_REFRESH_TOKEN);
            transferToken = resultJson.optString(KEY_TRANSFER_TOKEN, null);
            expiresIn = resultJson.getLong(KEY_EXPIRES_IN) * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        accountDataBundle.putString(KEY_AUTHTOKEN, accessToken);
        accountDataBundle.putString(KEY_EXPIRES_IN, String.valueOf(System.currentTimeMillis() + expiresIn));
        accountDataBundle.putString(KEY_REFRESH_TOKEN, refreshToken);
        accountDataBundle.putString(KEY_TRANSFER_TOKEN, transferToken);
        startSsoAccountService(accountDataBundle, accessToken);
    }

    @Override
    public int getLayoutId() {
        // Returns 0; onCreate sets the layout itself with setContentView.
        return 0;
    }

    @Override
    public void showMessage(String texto) {

    }

    @Override
    public AuthFragment getAuthFragment() {
        return null;
    }

    /**
     * Success records whether the server created a new user and moves on to token handling.
     * Failure hides the overlay and clears the in-flight flag; only the two error codes below open
     * a dialog, and any other error leaves the current screen as it is.
     */
    @Override
    public void onAuthResult(final Boolean success, final JSONObject resultJson) {
        if (success) {
            isAccountCreated = resultJson.has("new_user_created")
                    && resultJson.optBoolean("new_user_created", false);
            handleSsoTokens(resultJson);
        } else {
            String errorString = resultJson.optString("error");
            progressDialog.dismiss();
            performingSsoSignin = false;

            if ("sso.user_not_found".equals(errorString)) {
                showSsoCreateUserDialog();
            }

            if ("sso.linked_account_unverified".equals(errorString)) {
                showSsoUnverifiedDialog();
            }
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * The access token authenticates the status request; the receiver from createSsoCallback
     * finishes storing the account.
     */
    public void startSsoAccountService(Bundle userData, String authToken) {
        startService(ApiIntents.UserIntents.getStatus(createSsoCallback(userData), authToken));
    }

    /**
     * Base for the fragment listeners. Each network-bound action shows a toast instead when
     * offline; onSsoFragmentRequested runs without the check, and only the email action differs
     * between subclasses.
     */
    abstract class SignInCallbackAdapter implements SignInCallbacks {
        private boolean hasNetwork() {
            return AppUtils.isNetworkAvailable();
        }

        private void showNoNetworkToast() {
            Toast.makeText(SignInUp.this, getString(R.string.no_network_try_later), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGoogleSignIn() {
            if (!hasNetwork()) {
                showNoNetworkToast();
            } else {
                startGoogleSignIn();
            }
        }

        @Override
        public void onSsoFragmentRequested(SdkResult result) {
            // Pushes RecoveryCodeFragment2, unlike onVerificationRequired, which uses
            // RecoveryCodeFragment.
            showSdkResultFragment(result, new RecoveryCodeFragment2());
        }

        @Override
        public void onMicrosoftSignIn() {
            if (!hasNetwork()) {
                showNoNetworkToast();
            } else {
                startMicrosoftSignIn();
            }
        }

        @Override
        public void onEmailSignIn(String email, String password) {
            if (!hasNetwork()) {
                showNoNetworkToast();
            } else {
                handleEmailCredentials(email, password);
            }
        }

        /**
         * Called only when the network is available; each subclass decides whether to sign in, go
         * back to login or ignore the credentials.
         */
        abstract void handleEmailCredentials(String email, String password);

        @Override
        public void onShareFileSignIn() {
            if (!hasNetwork()) {
                showNoNetworkToast();
            } else {
                startShareFileSignIn();
            }
        }

        @Override
        public void onSsoSignIn(SdkResult result, String verificationKey, boolean isAlreadyConfirmed,
                ApiRequest.ErrorListener errorListener) {
            if (!hasNetwork()) {
                showNoNetworkToast();
            } else {
                signInWithSso(result, verificationKey, isAlreadyConfirmed, errorListener);
            }
        }
    }

    /**
     * Both welcome actions push a new screen above the welcome fragment, which stays as the
     * back-stack base.
     */
    public void setupWelcomeCallbacks(AppOpenFragment fragment) {
        fragment.setListener(new AppOpenFragment.AppOpenListener() {

            @Override
            public void onAlreadyHaveAccount() {
                showLoginFragment();
            }

            @Override
            public void onCreateAccount() {
                showPasswordResetFragment();
            }

        });
    }

    /**
     * Screens that receive an SdkResult get a listener whose email action does nothing.
     */
    public void setupSdkResultCallbacks(BaseSignInFragment fragment) {
        fragment.setSignInListener(new SignInUpNoOpHandler(SignInUp.this));
    }

    /**
     * The login screen's email action signs in with the entered credentials.
     */
    public void setupLoginCallbacks(SignInFragment fragment) {
        fragment.setListener(new SignInUpEmailHandler(this));
    }

    /**
     * The sign-up screen's email action returns to the login screen.
     */
    public void setupPasswordResetCallbacks(SignUpFragment fragment) {
        fragment.setListener(new SignInUpBackStackHandler(this));
    }

    /**
     * Suggestions come from the last signed-in address, this app's accounts whose names contain @,
     * and, with Play services installed, Google accounts or every device account when there are
     * none. Names without @ are skipped, and the set gives a duplicate-free list in no fixed
     * order.
     */
    public void populateEmailSuggestions(AutoCompleteTextView view) {
        AccountManager accountManager = AccountManager.get(this);

        String username = getIntent().getStringExtra("username");

        String storedMail = preferences.getString("com.jalsalio.LAST_SIGNED_IN_ACCOUNT_KEY", null);

        if (storedMail != null) {
            emailSuggestions.add(storedMail);
        }

        Account[] existingPodioAccounts = accountManager.getAccountsByType("com.jalsalio");

        if (existingPodioAccounts != null && existingPodioAccounts.length > 0) {
            for (Account account : existingPodioAccounts) {
                if (existingPodioAccounts.length > 0) {
                    String name = account.name;
                    if (name.contains("@")) {
                        emailSuggestions.add(name);
                    }
                }
            }
        }

        if (AppUtils.isPlayServicesInstalled(this)) {
            Account[] googleAccounts = accountManager.getAccountsByType("com.google");

            if (googleAccounts == null || googleAccounts.length == 0) {
                googleAccounts = accountManager.getAccounts();
            }

            for (Account account : googleAccounts) {
                if (googleAccounts.length > 0) {
                    String name = account.name;
                    if (name.contains("@")) {
                        emailSuggestions.add(name);
                    }
                }
            }
        }

        // Prefilled from the username launch extra, which may be absent and then null.
        view.setText(username);
        view.setAdapter(new ArrayAdapter<>(SignInUp.this, R.layout.list_item_login_auto_complete, emailSuggestions
                .toArray(new String[emailSuggestions.size()])));
    }

    @Override
    public void createOptionsMenu(Menu menu) {
    }

    @Override
    public void onBackPressed2() {

    }

    /**
     * All three request codes lead to fetchGoogleToken with the returned account name; only the
     * last one checks it for null. A cancel on any request clears the in-flight flag and the
     * Google overlay so sign-in can start again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NEW_GOOGLE_ACCOUNT_MAR2012 && resultCode == RESULT_OK) {
            fetchGoogleToken(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        } else if (requestCode == REQUEST_CODE_NEW_GOOGLE_ACCOUNT_AUG2012 && resultCode == RESULT_OK) {
            fetchGoogleToken(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        } else if (requestCode == REQUEST_CHOOSE_GOOGLE_ACCOUNT && resultCode == RESULT_OK) {
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (account != null) {
                fetchGoogleToken(account);
            }
        }

        if (resultCode == RESULT_CANCELED) {
            performingSsoSignin = false;
            googleProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        killActivitiesReceiver = new KillActivitiesReceiver();
        // Context.RECEIVER_NOT_EXPORTED exists from Android 13 on; it keeps broadcasts from other
        // apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(killActivitiesReceiver,
                    new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(killActivitiesReceiver,
                    new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES"));
        }

        preferences = getPreferences(MODE_PRIVATE);
        setContentView(R.layout.act_sign_in);

        signInContainer = findViewById(R.id.sign_in_fragment_container);
        WindowInsetsHelper.applySystemBarPadding(signInContainer);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        backgroundImage = (ImageView) findViewById(R.id.app_open_background_image_view);

        // Check if we have some existing state to restore
        if (savedInstanceState == null) {
            // Only a fresh start shows the welcome screen; on recreation the fragment manager
            // restores the shown fragments, and only the fields are restored here.
            showWelcomeFragment();
        } else {
            restoreState(savedInstanceState);
        }

        accountManager = AccountManager.get(this);

        // An already valid account skips the sign-in UI and returns before the dialogs are
        // created; the receiver above is registered either way.
        if (AccountSession.getInstance().hasValidAccount()) {
            openHome();
            return;
        }

        oauth2Mode = getIntent().getStringExtra("oAuth2");

        progressDialog = createLoadingDialog(getString(R.string.loading_please_wait));
        googleProgressDialog = createLoadingDialog(getString(R.string.getting_google_credentials_dot));

        AuthEvents.logLoginView();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing at destroy would leak its window, so it is dismissed first; the
        // receiver is always registered in onCreate, so unregistering here is balanced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        unregisterReceiver(killActivitiesReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the username lookup in populateEmailSuggestions, then see
        // the newest launch extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The staging region shows a solid color_secondary background instead of the page image.
        if (AppConfig.getRegion() == AppConfig.ServerRegion.STAGING) {
            backgroundImage.setBackgroundColor(getResources().getColor(R.color.color_secondary));
        } else {
            backgroundImage.setImageResource(R.drawable.create_account_page_background);
        }

        // With no valid account, a broadcast limited to this package asks signed-in activities to
        // close; it carries this task id under the same extra KillActivitiesReceiver compares.
        if (AccountSession.getInstance().hasValidAccount() == false) {
            Intent intent = new Intent();
            intent.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES");
            intent.setPackage("com.jalsalio");
            intent.putExtra("activity_tqsk_id", getTaskId());

            sendBroadcast(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written; the two booleans are always saved.
        if (ssoProvider != null) {
            outState.putSerializable(KEY_SSO_PROVIDER, ssoProvider);
        }

        if (ssoAccessToken != null) {
            outState.putString(KEY_SSO_ACCESS_TOKEN, ssoAccessToken);
        }

        outState.putBoolean(KEY_PERFORMING_SSO_SIGNIN, performingSsoSignin);
        outState.putBoolean(KEY_IS_ACCOUNT_CREATED, isAccountCreated);

        if (accessToken != null) {
            outState.putString(KEY_AUTHTOKEN, accessToken);
        }

        if (refreshToken != null) {
            outState.putString(KEY_REFRESH_TOKEN, refreshToken);
        }

        if (transferToken != null) {
            outState.putString(KEY_TRANSFER_TOKEN, transferToken);
        }

        if (loginMethod != null) {
            outState.putString(KEY_LOGIN_METHOD, loginMethod);
        }

        if (signupMethod != null) {
            outState.putString(KEY_SIGNUP_METHOD, signupMethod);
        }

        if (expiresIn != null) {
            outState.putLong(KEY_EXPIRES_IN, expiresIn);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The app-launch event is logged only when getForegroundCount returns 1; the login view is
        // logged on every start.
        if (PodioApplication.getForegroundCount() == 1) {
            PodioApplication.logMessage("1ux.app_launch", "1ux");
        }

        PodioApplication.logMessage("1ux.login.view", "1ux");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * Shows RecoveryCodeFragment with the given result after hiding the overlay.
     */
    public void onVerificationRequired(SdkResult sdkResult) {
        showSdkResultFragment(sdkResult, new RecoveryCodeFragment());
    }

}
