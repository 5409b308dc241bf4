/*
 * Exposes a contacts sync adapter to the Android sync framework through a bound service. Each sync
 * first runs two preference-guarded, one-time setup steps, then resolves the account's contact
 * group id. It starts an API service request for all contacts with a JSON callback and parks the
 * sync thread on a shared SignalGate. The callback writes contacts on success, logs on error, and
 * releases the gate in both cases.
 */
package com.jalsalio.contactsync;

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

import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.JsonResultReceiver;
import com.jalsalio.utils.SignalGate;

import org.codehaus.jackson.JsonNode;

public class ContactsSyncAdapterService extends Service {
	
	private static final String LOG_TAG = "ContactSync";
	
	private static final String PREFS_NAME = "com.jalsalio.contact_sync";
	private static final String CLEARED_FLAG_KEY = "novoda_contact_sync_cleared";
	private static final String VISIBILITY_SET_KEY = "account_contacts_visibility_set";

	/**
	 * Static, so every instance of this service hands out the same adapter; as an inner class it
	 * keeps a reference to the service that first created it.
	 */
	private static SyncAdapter syncAdapter = null;
	public ApiIntents service;

	private class SyncAdapter extends AbstractThreadedSyncAdapter {

		private SharedPreferences prefs;
		private SignalGate syncTracker;
		JsonResultReceiver syncCallback;

		public SyncAdapter(Context context) {
			super(context, true);

			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			syncTracker = new SignalGate();
		}

		public SyncAdapter(Context context, boolean autoInitialize) {
			super(context, autoInitialize);
			
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			syncTracker = new SignalGate();
		}
		
		private void clearContactTimestamp(Account account) {
			// The flag is set after the removal, so "contact_time_stamp" is removed from the
			// default preferences at most once while this flag stays stored.
			if (!prefs.getBoolean(CLEARED_FLAG_KEY, false)) {
				SharedPreferences defaultPrefs = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				defaultPrefs.edit().remove("contact_time_stamp").commit();
				
				prefs.edit().putBoolean(CLEARED_FLAG_KEY, true).commit();
			}
		}

		private void ensureContactsVisible(Account account) {
			// Same one-time pattern: ungrouped contacts are made visible only on the first sync
			// that finds the flag unset.
			if (!prefs.getBoolean(VISIBILITY_SET_KEY, false)) {
				ContactSync.setUngroupedVisible(getContext(), account, true);
				prefs.edit().putBoolean(VISIBILITY_SET_KEY, true).commit();
			}
		}

		@Override
		public void onPerformSync(final Account account, Bundle extras,
				String authority, ContentProviderClient provider,
				SyncResult syncResult) {

			clearContactTimestamp(account);
			ensureContactsVisible(account);
			
			// Resolved before the request is sent and held final so the anonymous callback can use
			// it when the result arrives.
			final long groupId = ContactSync.getOrCreateGroupId(getContext(),
					account);

			service = PodioApplication.getService();

			// A new receiver is built for each sync, replacing the previous one in the field.
			syncCallback = new JsonResultReceiver(null) {
				@Override
				public void onError(String message) {
					Log.e(LOG_TAG, "Sync fail: " + message);
					// Releasing on failure as well keeps a failed request from leaving the sync
					// thread waiting.
					syncTracker.release();
				}

				@Override
				public void onResult(int responseCode, String response) {
				}

				@Override
				public void onSuccess(JsonNode result) {
					ContactSync.syncContactsFromJson(result, getContext(),
							account, groupId);
					Log.d(LOG_TAG, "Sync done");
					syncTracker.release();
				}
			};

			Log.d(LOG_TAG, "Starting sync");

			final Intent intent = ApiIntents.ContactIntents
					.getOverallContacts(syncCallback);
			// The request runs in the started service, and results come back only through
			// syncCallback.
			getContext().startService(intent);

			// Block the sync thread until the callback reports completion
			syncTracker.awaitSignal();

		}

	}

	private SyncAdapter getSyncAdapter() {
		if (syncAdapter == null) {
			// The one-argument constructor passes autoInitialize as true.
			syncAdapter = new SyncAdapter(this);
		}
		return syncAdapter;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getSyncAdapter().getSyncAdapterBinder();

	}

}
