/*
 * Hosts the contacts sync adapter that the Android sync framework binds to. Each sync asks a
 * background service for contact data and writes the reply into the contacts provider.
 * onPerformSync first runs two setup steps guarded by preference flags and ensures a group for the
 * account, then starts the service with a receiver and blocks its sync thread on a WaitingMonitor.
 * The receiver's failure and parse-completion callbacks both release that wait, the latter only
 * after ContactManager has added or updated the contacts.
 */
package com.jalsalio.auth.contactsync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.ServiceDataReceiver;
import com.jalsalio.utils.WaitingMonitor;

import org.codehaus.jackson.JsonNode;

public class ContactsSyncAdapterService extends Service {

	private class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

		/**
		 * Private preferences holding the one-time setup flags.
		 */
		private SharedPreferences mPrefs;

		/**
		 * Blocks the sync thread until a receiver callback calls setWaitDone.
		 */
		private WaitingMonitor mWaitingMonitor;
		ServiceDataReceiver receiver;

		public ContactSyncAdapter(Context context) {
			super(context, true);
			mPrefs = context.getSharedPreferences(CONTACT_SYNC_PREFERENCES, Context.MODE_PRIVATE);
			mWaitingMonitor = new WaitingMonitor();
		}

		public ContactSyncAdapter(Context context, boolean autoInitialize) {
			super(context, autoInitialize);
			mPrefs = context.getSharedPreferences(CONTACT_SYNC_PREFERENCES, Context.MODE_PRIVATE);
			mWaitingMonitor = new WaitingMonitor();
		}

		private void cleanUpNovodaProperties(final Account account) {
			// Runs its body only while the flag is unset: removes the contact_time_stamp key from
			// the default preferences, then records the flag. commit writes synchronously, so a
			// crash between the two steps only repeats the removal on the next sync.
			final boolean cleared = mPrefs.getBoolean(PROPERTY_NOVODA_CONTACT_SYNC_CLEARED, false);
			if (!cleared) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("contact_time_stamp").commit();
				mPrefs.edit().putBoolean(PROPERTY_NOVODA_CONTACT_SYNC_CLEARED, true).commit();
			}
		}

		@Override
		public void onPerformSync(final Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
			cleanUpNovodaProperties(account);
			setAccountContactsVisibility(account);
			// This group id is handed to addOrUpdateContacts in the completion callback.
			final long sampleGroupId = ContactManager.ensureSampleGroupExists(getContext(), account);

			// Stores the API on the outer service's public field at every sync.
			api = PodioApplication.getAPI();
			receiver = new ServiceDataReceiver(null) {
				@Override
				public void onFailure(String message) {
					if (AppBuildConfig.DEV_MODE) {
						Log.d(TAG, "Sync fail: " + message);
					}
					mWaitingMonitor.setWaitDone();
				}

				@Override
				public void onJsonParseCompletion(JsonNode jsonResult) {
					ContactManager.addOrUpdateContacts(jsonResult, ContactSyncAdapter.this.getContext(), account, sampleGroupId);
					if (AppBuildConfig.DEV_MODE) {
						Log.d(TAG, "Sync done");
					}
					mWaitingMonitor.setWaitDone();
				}

				// Does nothing and does not release the wait, so only onFailure or
				// onJsonParseCompletion ends the sync.
				@Override
				public void onServerResponse(int statusCode, String strResponse) {
				}
			};
			if (AppBuildConfig.DEV_MODE) {
				Log.d(TAG, "Starting sync");
			}
			getContext().startService(API.Contacts.getContactsSync(receiver));
			// Blocks until a callback calls setWaitDone; returning earlier would end the sync
			// before the contacts are written.
			mWaitingMonitor.waitForNotify();

		}

		/**
		 * Makes the account's contacts visible once, then records the flag so later syncs skip it.
		 */
		private void setAccountContactsVisibility(final Account account) {
			final boolean visibilityIsSet = mPrefs.getBoolean(PROPERTY_ACCOUNT_CONTACTS_VISIBILITY_SET, false);
			if (!visibilityIsSet) {
				ContactManager.setAccountContactsVisibility(getContext(), account, true);
				mPrefs.edit().putBoolean(PROPERTY_ACCOUNT_CONTACTS_VISIBILITY_SET, true).commit();
			}
		}

	}

	private static final String CONTACT_SYNC_PREFERENCES = "com.jalsalio.contact_sync";

	private static final String PROPERTY_ACCOUNT_CONTACTS_VISIBILITY_SET = "account_contacts_visibility_set";

	private static final String PROPERTY_NOVODA_CONTACT_SYNC_CLEARED = "novoda_contact_sync_cleared";
	private static final String TAG = "ContactSync";

	/**
	 * Created on first bind and kept in a static field, so later binds return the same adapter's
	 * binder.
	 */
	private static ContactSyncAdapter syncAdapter = null;
	public API api;

	private ContactSyncAdapter getSyncAdapter() {
		if (syncAdapter == null) {
			syncAdapter = new ContactSyncAdapter(this);
		}
		return syncAdapter;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getSyncAdapter().getSyncAdapterBinder();
	}
}
