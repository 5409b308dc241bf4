/*
 * Keeps one shared session over the device's AccountManager accounts of this app's account type.
 * It exposes the current account, its stored user data (ids, token expiry, failure code) and its
 * OAuth token. Each getInstance call re-runs hasValidAccount, which selects the first account of
 * that type with a stored password, so the chosen account can change between calls. Offline mode
 * short-circuits that check and makes user and profile ids read "0". Push-notification opt-in is
 * remembered per user id in private shared preferences, once the server call succeeds.
 */
package com.jalsalio.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.utils.AppUtils;

public class AccountSession {

    public final static String PODIO_ACCOUNT_TYPE = "com.jalsalio",
            GOOGLE_ACCOUNT_TYPE = "com.google",
            AUTH_TOKEN_TYPE = "oAuth2",
            ACTION_LOGIN = "com.jalsalio.action.LOGIN";

    // Keys of the account's user data
    public static final String ACCESS_TOKEN_KEY = "access_token",
            REFRESH_TOKEN_KEY = "refresh_token",
            TRANSFER_TOKEN_KEY = "transfer_token",
            EXPIRES_IN_KEY = "expires_in",
            USER_ID_KEY = "user_id",
            FAILURE_CODE_KEY = "failure_code";

    private static final String PUSH_PREFS_NAME = "com.jalsalio.user.push_notification";
    public final static String PODIO_PACKAGE = "com.jalsalio";
    public final static String USERNAME_KEY = "username",
            PROFILE_ID_KEY = "profile_id",
            REAL_NAME_KEY = "real_name",
            AVATAR_URL_KEY = "avatar_url";

    /**
     * When true, hasValidAccount reports true without querying any accounts, and getUserId and
     * getProfileId return "0".
     */
    private boolean offlineMode;
    private Account account;
    private final Context context;
    private final AccountManager accountManager;

    /**
     * Single shared session: both getInstance overloads create it on first use and reuse it
     * afterwards.
     */
    private static AccountSession instance;

    private AccountSession(){
        context = PodioApplication.getAppContext();
        accountManager = AccountManager.get(context);
        refreshAccount();
    }

    private AccountSession(Account account) {
        context = PodioApplication.getAppContext();
        accountManager = AccountManager.get(context);
        setAccount(account);
    }

    /**
     * Creates the session on the first call. On later calls, refreshAccount re-selects the first
     * account with a stored password, or clears the account when there is none; in offline mode
     * the current account is left as it is.
     */
    public static AccountSession getInstance() {
        if (instance == null) instance = new AccountSession();
        else instance.refreshAccount();

        return instance;
    }

    public static AccountSession forAccount(Account account) {
        return getInstance(account);
    }

    /**
     * Throws NullPointerException for a null account. The given account is kept only when
     * hasValidAccount finds no stored account with a password; otherwise the account it finds
     * wins, and in offline mode the current account is left unchanged.
     */
    public static AccountSession getInstance(Account account) {
        //Don't allow to set accounts that are null.
        if(account == null) throw new NullPointerException();

        if (instance == null) instance = new AccountSession(account);
        else instance.setAccount(account);

        return instance;
    }

    private void refreshAccount(){
        // hasValidAccount assigns the account field itself when it succeeds, so only the failing
        // case needs handling here.
        if (!hasValidAccount()) account = null;
    }

    private void setAccount(Account account) {
        if (!hasValidAccount()) this.account = account;
    }

    /**
     * Invalidating the cached token stops AccountManager from handing the same token back on the
     * next getAuthToken.
     */
    private void invalidateToken() {
        if (account != null) {
            // The token type used here is the account-type string, the same key getAccessToken and
            // refreshAuthToken use.
            String token = accountManager.peekAuthToken(account, PODIO_ACCOUNT_TYPE);
            accountManager.invalidateAuthToken(PODIO_ACCOUNT_TYPE, token);
        }
    }

    /**
     * Whether push notifications is enabled for the current account or not
     * @return boolean
     */
    private boolean isPushEnabled() {
        SharedPreferences mPrefs = getPushPreferences();

        // A user id of "-1" means no user id is stored (see getUserId), so push counts as
        // disabled; in offline mode the id reads "0" and is looked up like any other key.
        if (mPrefs == null
                || getUserId().equalsIgnoreCase(String.valueOf(-1)))
            return false;

        return mPrefs.getBoolean(getUserId(), false);
    }

    private SharedPreferences getPushPreferences() {
        return PodioApplication.getAppContext().getSharedPreferences(PUSH_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void goOnline() {
        offlineMode = false;
    }

    public void goOffline() {
        offlineMode = true;
    }

    /**
     * Reads the same expires_in user data as getExpiry. An empty or missing value yields 0, while
     * a non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    public long getTokenExpiry() {
        return TextUtils.isEmpty(accountManager.getUserData(account, EXPIRES_IN_KEY)) ?
                0 : Long.parseLong(accountManager.getUserData(account, EXPIRES_IN_KEY));
    }

    public long getExpiry() {
        return TextUtils.isEmpty(accountManager.getUserData(account, EXPIRES_IN_KEY)) ?
                0 : Long.parseLong(accountManager.getUserData(account, EXPIRES_IN_KEY));
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public Context getContext() {
        return context;
    }

    public Account getAccount() {
        return account;
    }

    public String getProfileId(){
        // Offline mode returns "0". A stored value that AppUtils.isEmpty reports as empty becomes
        // "-1", and any exception while reading yields an empty string.
        if (offlineMode) return "0";
        try{
            String profileId = accountManager.getUserData(account, PROFILE_ID_KEY);
            return AppUtils.isEmpty(profileId) ? String.valueOf(-1) : profileId;
        }
        catch(Exception ex){
            return "";
        }
    }

    public String getAccountName() {
        try{
            // A null account throws NullPointerException here, which is caught and turned into an
            // empty string; getAccountType works the same way.
            return account.name;
        }
        catch(Exception ex){
            return "";
        }
    }

    public String getAccountType(){
        try{
            return account.type;
        }
        catch(Exception ex){
            return "";
        }
    }

    public String getUserId() {
        // Same three-way result as getProfileId: "0" offline, "-1" when nothing is stored, and an
        // empty string on any exception.
        if(offlineMode) return "0";
        try{
            String userId = accountManager.getUserData(account, USER_ID_KEY);
            return AppUtils.isEmpty(userId) ? String.valueOf(-1) : userId;
        }
        catch(Exception ex){
            return "";
        }
    }

    public String getPassword(){ return accountManager.getPassword(account); }

    /**
     * Whether we have already a valid account or not.
     * @return true in offline mode or if an account with a stored password exists
     */
    public boolean hasValidAccount(){
        // Side effect: on success, the account field is replaced by the first account of the type
        // whose stored password is non-null, and accounts without a password are skipped. Any
        // exception from AccountManager makes the result false and leaves the field as it was.
        if(!offlineMode) {
            try {
                Account[] accounts = accountManager.getAccountsByType(PODIO_ACCOUNT_TYPE);
                if (accounts.length > 0)
                    for (Account account : accounts)
                        if (accountManager.getPassword(account) != null) {
                            this.account = account;
                            return true;
                        }
            } catch (Exception ex) {
                return false;
            }
        }
        else{
            return true;
        }
        return false;
    }

    /** Returns the cached access token of the current account. If no token is cached,
     * a token refresh is started.
     * @param activity - The {@link Activity} used by the refresh to prompt the user; may be
     *                 <code>null</code>.*/
    public String getAccessToken(Activity activity){
        // Returns the cached token as it is. When that token is null or empty, a refresh starts
        // without a callback, yet this call still returns the empty value, so only a later call
        // sees the new token. Without an account, the result is an empty string.
        String token = "";
        if (account != null) {
            token = accountManager.peekAuthToken(account, PODIO_ACCOUNT_TYPE);
            if (TextUtils.isEmpty(token)) this.refreshAuthToken(activity, null);
        }
        return token;
    }

    /** If an account of our type exists, invalidate the current token and request a new one.
     *
     * @param activity activity used to prompt the user; may be null
     * @param callback called when the token request completes
     */
    public void refreshAuthToken(Activity activity, AccountManagerCallback<Bundle> callback) {
        // Does nothing when no account of the type exists. The old token is invalidated first;
        // otherwise getAuthToken would return the cached one. Without an activity, the
        // notifyAuthFailure form is used, so the system posts a notification if the user must sign
        // in again. With an activity, any prompt is launched from it. A null handler delivers the
        // callback on the main thread.
        Account[] accounts = accountManager.getAccountsByType(PODIO_ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            invalidateToken();
            if(activity == null) accountManager.getAuthToken(account, PODIO_ACCOUNT_TYPE, null, true, callback, null);
            else accountManager.getAuthToken(account, PODIO_ACCOUNT_TYPE, null, activity, callback, null);
        }
    }

    public void setFailureCode(int code){
        // The code is stored as a decimal string under failure_code.
        accountManager.setUserData(account, FAILURE_CODE_KEY, String.valueOf(code));
    }

    public void put(String key, String value) {
        setUserData(key, value);
    }

    public boolean isLoggedIn() {
        return hasValidAccount();
    }

    public Context getAppContext() {
        return getContext();
    }

    /**
     * Points the SDK at the stored account's tokens; false when no account is signed in.
     */
    public boolean setupSdk() {
        // hasValidAccount may switch the current account before the SDK session is restored.
        if (!hasValidAccount()) {
            return false;
        }
        PodioApplication.restoreSession();
        return true;
    }

    public void setUserData(String key, String value){
        // Does nothing when there is no account.
        if(accountManager != null && account != null){
            accountManager.setUserData(account, key, value);
        }
    }

    public void enablePushNotifications(){
        // The server call is made only when push is not already enabled. The flag is written only
        // on success, and under the user id that is current when the request completes.
        if(!isPushEnabled()){
            PodioSdk.user.setPushNotificationTrue().withResultListener(new ApiRequest.ResultListener<Void>() {
                @Override
                public boolean onRequestPerformed(Void data) {
                    SharedPreferences.Editor mEditor = getPushPreferences().edit();
                    mEditor.putBoolean(getUserId(), true);
                    mEditor.apply();
                    return true;
                }
            });
        }
    }
}
