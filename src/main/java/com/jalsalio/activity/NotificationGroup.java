/*
 * Shows the notifications that share one reference (a ref_type and ref_id pair) as a list, loaded
 * by a CursorLoader from the activity's uri and sorted oldest first. The pair comes straight from
 * the URI query when no notification_id is given. Otherwise it starts empty, and an API fetch
 * fills it in from the stored notification row, then restarts the loader. Every finished load
 * installs a fresh adapter, asks the API to mark the reference as viewed, and starts one refresh
 * while the inherited mInitialRefreshLaunched flag is false. A click on any row opens the
 * referenced object through a VIEW intent.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.core.app.NavUtils;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.adapters.NotificationGroupListAdapter;
import com.jalsalio.activity.parsers.NotificationJsonParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gcm.notifications.PodioNotificationFactory;
import com.jalsalio.gcm.notifications.PushNotificationCleanerIntentBuilder;
import com.jalsalio.gcm.notifications.PushPayload;
import com.jalsalio.pojos.GrantMessage;
import com.jalsalio.rest.Podio;
import com.jalsalio.sdk.SuperPodio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.NotificationHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.service.receiver.LiveDataReceiver;

import org.codehaus.jackson.JsonNode;

public class NotificationGroup extends PodioListActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final int PODIO_NOTIFICATION_GROUP_CURSOR_LOADER = 0;
	/**
	 * Query parameter read from the activity URI; when it is non-empty the reference pair is
	 * resolved through the API instead of being read from the URI.
	 */
	public static final String NOTIFICATION_ID = "notification_id";

	/**
	 * May be null when the URI has no such parameter, which also keeps refresh from calling the
	 * API.
	 */
	private String notificationId;
	/**
	 * contextType and contextId are the two selection arguments of every loader query and the path
	 * segments of the item URI; both stay empty strings until resolved when a notification id is
	 * given.
	 */
	private String contextId;
	private String contextType;

	private LoaderManager mLoaderManager;
	NotificationGroupListAdapter adapter;
	private DataReceiver receiver;
	private API mApi;

	@Override
	protected CharSequence getEmptyDescription() {
		return null;
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return null;
	}

	/**
	 * Appends contextType and then contextId as encoded path segments, so type T and id N give
	 * CONTENT_URI/T/N. Any exception from building extras or starting the activity shows a short
	 * "unsupported" toast instead.
	 */
	private void goToItem() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Podio.CONTENT_URI.buildUpon()
					.appendEncodedPath(contextType).appendEncodedPath(contextId)
					.build();
			intent.setData(uri);
			
			if (adapter != null) {
				// Always row 0, which is the oldest row under the created_on ASC sort, whatever
				// row was clicked.
				NotificationJsonParser details = adapter.getItem(0);
				
				intent.putExtra("notif_type", details.notifTypeText);
				
				// For grant-creation rows a GrantMessage is built from the row's data node and
				// creator fields; Long.parseLong throws on non-numeric ids, which lands in the
				// toast path.
				if (details.notifType == NotificationJsonParser.NOTIF_TYPE.GRANT_CREATE) {
					long grantId = details.data.get("grant_id").asLong();
					JsonNode messageNode = details.data.get("message");
					String message = null; 
					// A JSON null message leaves message as null rather than the text "null".
					if (!messageNode.isNull()) {
						message = messageNode.asText();
					}
					
					GrantMessage grantMessage = new GrantMessage(grantId,
							Long.parseLong(details.createdById),
							Long.parseLong(details.createdByAvatarId),
							details.createdByName, message);
					
					intent.putExtra("grant_message", grantMessage);
				}
			}
			
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.notification_unsupported),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Calls the API only when both ref and refId are non-null and non-empty. A 2xx response starts
	 * the push cleaner service to prune default notifications; other results are ignored.
	 */
	private void markNotificationAsRead(String ref, String refId){
		LiveDataReceiver liveReceiver = new LiveDataReceiver(
				new Handler(), this) {

			@Override
			public void onChildPostExecute(JsonNode item) {
			}

			@Override
			public void onServerResponse(int resultCode, String resultData) {
				if (resultCode >= 200 && resultCode < 300) {
					startService(PushNotificationCleanerIntentBuilder.buildPruneDefaultNotificationsIntent());
				}
			}

			@Override
			public boolean onFailure(boolean exceptionThrown, JsonNode response) {
				return false;
			}
		};
		// Logged before the check, so empty pairs are logged too.
		PodioLog.printInfo("PUSH_CLEANER", "ref: " + ref + " refId: " + refId);
		if (ref != null && !ref.isEmpty() && refId != null && !refId.isEmpty()) {
			startAPIService(mApi.markNotifAsViewedByRef(ref, refId, liveReceiver));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		notificationId = uri.getQueryParameter(NOTIFICATION_ID);

        // Either the reference pair comes directly from the URI, or it is left empty for the
        // receiver to fill in after the API fetch.
        if (TextUtils.isEmpty(notificationId)) {
		    contextType = uri.getQueryParameter("ref_type");
		    contextId = uri.getQueryParameter("ref_id");
        } else {
            contextType = "";
            contextId = "";
        }

		mApi = PodioApplication.getAPI();
		// Passed to getNotification in refresh. On success it reads the stored row for
		// notificationId to set the pair, then restarts loader 0 so onCreateLoader builds a query
		// with the new selection arguments.
		receiver = new DataReceiver(new Handler(),
				new NotificationHandler(), this) {

			@Override
			public void onServerResponse(int resultCode, String resultData) {
			}

			@Override
			public void onChildPostExecute(JsonNode item) {
                if(!TextUtils.isEmpty(notificationId)) {
                    CursorLoader cursorLoader = new CursorLoader(
                            NotificationGroup.this,
                            Podio.CONTENT_URI_VIEW_NOTIFICATIONS.buildUpon()
                                    .appendEncodedPath(notificationId).build(), null,
                            null, null, null);
                    // Runs the query synchronously on the calling thread; if no row exists the
                    // pair keeps its previous values, and the cursor is closed either way.
                    Cursor cursor = cursorLoader.loadInBackground();
                    if (cursor.moveToFirst()) {
                        contextType = cursor.getString(cursor
                                .getColumnIndex("ref_type"));
                        contextId = cursor.getString(cursor
                                .getColumnIndex("ref_id"));
                    }
                    cursor.close();
                }
				if (mLoaderManager != null && NotificationGroup.this != null) {
					mLoaderManager.restartLoader(0, null, NotificationGroup.this);
				}
			}

			@Override
			public boolean onFailure(boolean exceptionThrown, JsonNode response) {
				// The list is reloaded on failure too, so the progress state set up in
				// onCreateLoader still gets a load result.
				if (mLoaderManager != null && NotificationGroup.this != null) {
					mLoaderManager.restartLoader(0, null, NotificationGroup.this);
				}
				return false;
			}

			@Override
			public void onEmptyResponse() {
			}
		};
		
		mLoaderManager = getSupportLoaderManager();

		// The first load uses the pair as it stands now, which is empty strings when a
		// notification id was given.
		mLoaderManager.initLoader(0, null, this);

		PushPayload payload = PodioNotificationFactory.getPushPayload(getIntent());
		// Skipped on recreation so a single push open is reported once per launch rather than once
		// per configuration change.
		if(savedInstanceState == null && payload != null) {
			SuperPodio.device.markPushAsOpened(payload.getPayloadType(), payload.getPayloadId());
		}
	}

	@Override
	public CursorLoader onCreateLoader(int id, Bundle args) {

		// The progress loader is shown only until the first refresh has been launched.
		if (!mInitialRefreshLaunched) {
			showProgressLoader();
		}

		// The two placeholders are bound in order to contextType and contextId.
		String selection = "ref_type =? AND ref_id =?  ";
		String[] selectionArgs = new String[] { contextType, contextId };
		String sortOrder = "created_on ASC";

		return new CursorLoader(this, uri, null, selection, selectionArgs,
				sortOrder);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		goToItem();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		NotificationGroupListAdapter cursorAdapter = (NotificationGroupListAdapter) getListAdapter();
		if (cursorAdapter != null) {
			// Detaches the old cursor before the adapter is dropped; passing false clears the list
			// without restoring the scroll position.
			cursorAdapter.changeCursor(null);
		}
		cursorAdapter = null;
		setListAdapter(cursorAdapter, false);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// With zero rows and no refresh launched yet, the progress state stays on while the first
		// refresh runs.
		if (data.getCount() > 0 || mInitialRefreshLaunched) {
			showMainContent();
		}

		// Runs after every load, including each reload caused by restartLoader.
		markNotificationAsRead(contextType, contextId);
		
		adapter = new NotificationGroupListAdapter(this, data);
		// Passing true keeps the current scroll offset across the adapter swap.
		setListAdapter(adapter, true);

		if (!mInitialRefreshLaunched) {
			refresh();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Home either finishes, acting as Back when the intent extra asks for it, or opens the
		// parent activity on the notification inbox URI.
		case android.R.id.home:
			boolean returnBehaviour = this.getIntent().getBooleanExtra(
					"is_navigation_up_a_back_behaviour",
					false);

			if (returnBehaviour) {
				finish();
			} else {

				Intent i = NavUtils.getParentActivityIntent(this);
				Uri streamNotificationUri = Podio.CONTENT_URI_NOTIFICATION_INBOX;
				i.setData(streamNotificationUri);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(i);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected boolean onUpPressed() {
		return true;
	}

	@Override
	protected void refresh() {

		if (notificationId != null) {

			super.refresh();

			startAPIService(mApi
					.getNotification(notificationId, receiver));

		}
	}
}
