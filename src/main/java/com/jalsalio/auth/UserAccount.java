package com.jalsalio.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.AppUtils;

/**
 * Process-wide holder for the account kept by AccountManager. The logged-in account is the first
 * account of type AUTHTOKEN_TYPE that has a non-null password.
 */
public class UserAccount {
	// android keys
	public static final String ACTION_LOGIN = "com.jalsalio.action.LOGIN";

	// authentication keys
	public static final String AUTHTOKEN_TYPE = "com.jalsalio";
	public static final String PARAM_AUTHTOKEN_TYPE = "oAuth2";
	public static final String PARAM_USERNAME = "username";

	// login response keys
	public static final String EXPIRE = "expires_in";
	public static final String AUTH_FAILURE_HTTP_CODE = "failure_code";
	public static final String OAUTH_TOKEN = "access_token";
	public static final String PROFILE_ID = "profile_id";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String USER_ID = "user_id";

	// account types
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String PODIO_ACCOUNT_TYPE = "com.jalsalio";

	/**
	 * instance of UserAccount
	 */
	private static UserAccount user;

	/**
	 * The logged in account
	 */
	private Account account;

	/**
	 * Instance of AccountManager
	 */
	private final AccountManager manager;

	/**
	 * Application context
	 */
	private final Context context;


	/**
	 * Simulates that the user is signed in
	 */
	private boolean mockSignedIn;

	/**
	 * Returns the SINGLETON instance of this class.
	 * 
	 * @return UserAccount
	 */
	public static UserAccount getInstance() {
		// The instance is not thread safe. Later calls re-run init, which clears the cached
		// account once no account with a password remains.
		if (user == null) {
			user = new UserAccount();
		} else {
			user.init();
		}
		return user;
	}

	/**
	 * Returns the SINGLETON instance of this class.
	 *
	 * @return UserAccount
	 */
	public static UserAccount getInstance(Account account) {
		if (account == null) {
			throw new NullPointerException();
		}

		if (user == null) {
			user = new UserAccount(account);
		} else {
			// The account passed in is taken only while nobody is logged in. Otherwise
			// isUserLoggedIn has already picked the stored account and the argument is ignored.
			user.init(account);
		}
		return user;
	}

	private UserAccount() {
		this.context = PodioApplication.getContext();
		this.manager = AccountManager.get(context);
		init();
	}

	private UserAccount(Account account) {
		this.context = PodioApplication.getContext();
		this.manager = AccountManager.get(context);
		init(account);
	}

	/**
	 * Disable mock sign-in
	 */
	public void disableMockSignedIn() {
		mockSignedIn = false;
	}

	/** 
	 * Enable mock sign-in
	 */
	public void enableMockSignedIn() {
		mockSignedIn = true;
	}

	/**
	 * Gets the access token expiration time.
	 *
	 * @return the access token expire time
	 */
	public long getAccessTokenExpireTime() {
		String expire = manager.getUserData(account, EXPIRE);
		// Reads the same key as getAccessTokenExpiry. A missing value gives 0. A stored value that
		// is not numeric throws NumberFormatException.
		return TextUtils.isEmpty(expire) ? 0 : Long.parseLong(manager.getUserData(account, EXPIRE));
	}

	/**
	 * Gets the expiry.
	 *
	 * @return the expiry
	 */
	public long getAccessTokenExpiry() {
		String value = manager.getUserData(account, EXPIRE);
		return TextUtils.isEmpty(value) ? 0 : Long.parseLong(manager.getUserData(account, EXPIRE));
	}

	/**
	 * @return the manager
	 */
	public AccountManager getAccountManager() {
		return manager;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Returns the logged in account.
	 * 
	 * @return Account
	 */
	public Account getLoggedInAccount() {
		return account;
	}

	/**
	 *
	 * Get logged user profile id. Returns -1 if no id is stored and an empty
	 * string if it can't be read.
	 * 
	 * @return String
	 */
	public String getLoggedInProfileId() {
		String profileID = "";

		// In mock mode, ids are "0" and no AccountManager lookup happens.
		if (mockSignedIn) {
			profileID = "0";
		} else {
			try {
				profileID = manager.getUserData(account, PROFILE_ID);
				if (AppUtils.isEmptyText(profileID)) {
					// There are three results: "-1" when nothing is stored, "" when the read
					// throws, such as with a null account, otherwise the stored id.
					profileID = String.valueOf(-1);
				}
			} catch (Exception e) {
				profileID = "";
			}
		}

		return profileID;
	}

	/**
	 * Get logged user account name by extracting if from the current logged
	 * account.
	 * 
	 * @return String
	 */
	public String getLoggedInUserAccountName() {
		String accountName = "";
		try {
			// A null account throws NullPointerException, which is caught, so an empty string is
			// returned.
			accountName = account.name;
		} catch (Exception e) {

		}
		return accountName;
	}

	/**
	 * Get logged user account type by extracting it from the current logged
	 * account.
	 * 
	 * @return String
	 */
	public String getLoggedInUserAccountType() {
		String accountType = "";
		try {
			accountType = account.type;
		} catch (Exception e) {

		}
		return accountType;
	}

	/**
	 * Get logged user id. Returns -1 if no id is stored and an empty string
	 * if it can't be read.
	 * 
	 * @return String
	 */
	public String getLoggedInUserId() {
		String userId = "";

		if (mockSignedIn) {
			userId = "0";
		} else {
			try {
				userId = manager.getUserData(account, USER_ID);
				if (AppUtils.isEmptyText(userId)) {
					userId = String.valueOf(-1);
				}
			} catch (Exception e) {
				userId = "";
			}
		}
		return userId;

	}

	/**
	 * Returns the logger in user password. It returns null if no current user
	 * is logged in.
	 * 
	 * @return the logged in user password
	 */
	//noinspection deprecation
	public String getLoggedInUserPassword() {
		return account == null ? null : manager.getPassword(account);
	}

	private void init() {
		// isUserLoggedIn also sets account as a side effect when it finds one, so this only clears
		// it when nobody is logged in.
		if (!isUserLoggedIn()) {
			account = null;
		}
	}

	private void init(Account account) {
		if (!isUserLoggedIn()) {
			this.account = account;
		}
	}

	private void invalidateAuthToken() {
		if (account != null) {
			String oldToken = manager.peekAuthToken(account, AUTHTOKEN_TYPE);
			manager.invalidateAuthToken(AUTHTOKEN_TYPE, oldToken);
		}
	}

	/**
	 * Indicates if a user is logged-in or not.
	 * 
	 * @return boolean
	 */
	public boolean isUserLoggedIn() {
		// A mock sign-in always reports true without touching AccountManager. Any AccountManager
		// failure reports false.
		boolean loggedIn = true;

		if (!mockSignedIn) {
			try {
				Account[] accounts = manager.getAccountsByType(AUTHTOKEN_TYPE);
				if (accounts.length > 0) {
					for (Account a : accounts) {
						//noinspection deprecation
						String password = manager.getPassword(a);
						if (password != null) {
							// The first account with a stored password becomes the current
							// account. Accounts without one are skipped.
							account = a;
							return loggedIn;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}
			loggedIn = false;
		}
		return loggedIn;
	}

	/**
	 * Get logged user account token from the Account Manager cache. Requests a
	 * new token if none is cached.
	 *
	 * @param activity the activity
	 * @return String
	 */
	public String peekLoggedInUserAccountToken(Activity activity) {
		String token = "";
		if (account != null) {
			// Returns the cached token, which may be empty or null. A refresh is then started
			// asynchronously, and the token it fetches is not returned by this call.
			token = manager.peekAuthToken(account, AUTHTOKEN_TYPE);
			if (TextUtils.isEmpty(token)) {
				refreshAuthToken(activity, null);
			}
		}
		return token;
	}

	/**
	 * Invalidates the current token and requests a new one from the Account
	 * Manager.
	 *
	 * @param callback the callback
	 */
	public void refreshAuthToken(Activity activity,
			AccountManagerCallback<Bundle> callback) {
		Account[] accounts = manager.getAccountsByType(AUTHTOKEN_TYPE);

		if (accounts != null && accounts.length > 0 && account != null) {
			// The old token is invalidated first so that getAuthToken asks the authenticator for a
			// new one instead of returning the cached token.
			invalidateAuthToken();
			// With no activity, the AccountManager notifies instead of launching any needed login
			// screen itself.
			if (activity == null) {
				manager.getAuthToken(account,
						AUTHTOKEN_TYPE, null, true, callback, null);
			} else {
				manager.getAuthToken(account,
						AUTHTOKEN_TYPE, null, activity, callback, null);
			}
		}
	}

	/**
	 * Keeps track of the user data for Authentication failure.
	 *
	 * @param failReqCode the new auth failure request code
	 */
	public void setAuthFailureRequestCode(int failReqCode) {
		// The account is not null-checked here, unlike in setLoggedInUserData.
		manager.setUserData(account, AUTH_FAILURE_HTTP_CODE, String.valueOf(failReqCode));
	}

	/**
	 * Set user custom account data
	 * 
	 * @param key
	 * @param value
	 */
	public void setLoggedInUserData(String key, String value) {
		if (this.manager != null && account != null) {
			manager.setUserData(account, key, value);
		}
	}
}
