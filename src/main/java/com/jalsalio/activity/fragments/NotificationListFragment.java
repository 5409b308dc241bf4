/*
 * Shows one of two notification lists, new or viewed, picked by the "tab_content_index" argument
 * that newInstance stores and onCreate reads back. onCreate sets up a DataReceiver whose
 * successful result becomes a new EndlessNotificationListAdapter. onResume triggers refresh, which
 * starts the API service with the intent from getRefreshIntent and shows the loader only while the
 * list is empty. Clicking a row marks it read on the new list and opens either the grouped
 * notification view or the referenced item, with fallbacks when no screen can be built. On the new
 * list, a menu action marks everything viewed.
 */
package com.jalsalio.activity.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.EndlessNotificationListAdapter;
import com.jalsalio.activity.adapters.NotificationListAdapter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.BuildAppIntentException;
import com.jalsalio.activity.builders.BuildSpaceIntentException;
import com.jalsalio.activity.parsers.NotificationJsonParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gcm.notifications.PushNotificationCleanerIntentBuilder;
import com.jalsalio.pojos.GrantMessage;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.NotificationHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.tracking.TrackingViewHelper;
import com.jalsalio.utils.PNovodaLog;

import java.util.HashSet;

import org.codehaus.jackson.JsonNode;

public class NotificationListFragment extends PodioListFragment {

	private DataReceiver			receiver;
	private int						mNotificationListType;
	private API						api;
	/**
	 * Set by setAdapter and cleared in onDestroyView; refresh treats null as an empty list when
	 * deciding whether to show the loader.
	 */
	protected EndlessNotificationListAdapter adapter;
	/**
	 * Həll edilməmiş və lakin baxılmış inbox items-lər bunlarda toplanılır.
	 */
	public HashSet<String> unreadButClickedInboxItems;

	/**
	 * These values are the tab indexes passed to newInstance, so they must match the tab order
	 * that creates the fragments.
	 */
	public static final int NEW = 0;
	public static final int VIEWED = 1;

	/**
	 * Created with the fragment, so the mark-as-read receiver posts its callbacks to the thread
	 * that built the fragment.
	 */
	private Handler handler = new Handler();

	/**
	 * Use this instead of the constructor: onCreate reads "tab_content_index" from the arguments,
	 * and without a Bundle that call would fail.
	 */
	public static NotificationListFragment newInstance(int index) {
		Bundle args = new Bundle();
		args.putInt("tab_content_index", index);

		NotificationListFragment fragment = new NotificationListFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected CharSequence getEmptyDescription() {
		CharSequence result = null;
		switch (mNotificationListType) {
		case NEW:
			result = getText(R.string.list_empty_description_notifications);
			break;
		case VIEWED:
			result = getText(R.string.list_empty_description_viewed_notifications);
			break;
		}
		return result;
	}

	@Override
	protected CharSequence getEmptyTitle() {
		CharSequence result = null;
		switch (mNotificationListType) {
		case NEW:
			result = getText(R.string.list_empty_title_notifications);
			break;
		case VIEWED:
			result = getText(R.string.list_empty_title_viewed_notifications);
			break;
		}
		return result;
	}

	/**
	 * Returns null until onCreate has set the receiver. An unknown list type falls through the
	 * default label to the new-messages request.
	 */
	private Intent getRefreshIntent() {
		Intent result = null;

		if (receiver == null) {
			result = null;

		} else {
			switch (mNotificationListType) {
			default:
			case NEW:
				result = api.getNewMessages(0, receiver);
				break;
			case VIEWED:
				result = api.getViewedMessages(0, receiver);
				break;
			}
		}

		return result;
	}
	/**
	 * Tries the builder's fallback screen for the type and id; if nothing can handle that intent
	 * either, a toast is shown instead.
	 */
	private void handleActivityNotSupported(String type, long id) {
		try {
			Intent intent = ActivityIntentBuilder
					.buildTypeIdActivityNotSupportedIntentFallback(type, id);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			notSupportedMessage();
		}
	}

	private void markNotificationAsRead(String scope, String id) {

		LiveDataReceiver liveDataReceiver = new LiveDataReceiver(handler,
				getActivity()) {

			// Refreshes the list on every response. Stale push notifications are pruned only on a
			// 2xx status, and only while the fragment still has an activity.
			@Override
			public void onServerResponse(int responseCode, String responseBody) {
				refresh();
				if (responseCode >= 200 && responseCode < 300) {
					Context context = getActivity();
					if (context != null) {
						context.startService(PushNotificationCleanerIntentBuilder
								.buildPruneDefaultNotificationsIntent());
					}
				}
			}

			@Override
			public void onChildPostExecute(JsonNode result) {}
			@Override
			public boolean onFailure(boolean child, JsonNode result) {
				return false;
			}
		};

		startAPIService(api.markNotifAsViewedByRef(scope, id, liveDataReceiver));
	}
	/**
	 * Shows a short toast saying the notification cannot be opened.
	 */
	private void notSupportedMessage() {
		Context context = getActivity();
		Toast.makeText(context,
					context.getString(R.string.notification_unsupported),
					Toast.LENGTH_SHORT).show();
	}

	/*************************************************************************************************************
	 * LIFE CYCLE
	 *************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remind us what type of notification list this is
		mNotificationListType = getArguments().getInt("tab_content_index");

		// Display menu for mark items as read when on new notifications
		setHasOptionsMenu(mNotificationListType == NEW);

		// Initiate API instance
		api = PodioApplication.getAPI();

		// Initiate the not-yet-viewed-but-clicked tracking list
		unreadButClickedInboxItems = new HashSet<String>();

		// Initiate data handler for success/fail
		receiver = new DataReceiver(new Handler(),
				new NotificationHandler(), getActivity()) {
			@Override
			public void onServerResponse(int responseCode, String responseBody) {}

			@Override
			public void onChildPostExecute(JsonNode result) {
				// The adapter is built only while attached to an activity and only when the JSON
				// carries no "error" field; otherwise the current list stays.
				if (!isActivityNull()) {
					if (!result.has("error")) {
						// No error
						setAdapter(result);
					}
				}
			}

			@Override
			public boolean onFailure(boolean child, JsonNode result) {
				// Hides the loader on failure so the spinner does not keep running.
				hideListProgressLoader();
				return false;
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (mNotificationListType == NEW) {
			inflater.inflate(R.menu.actionbar_notifications_new, menu);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both lets the next onResume refresh the recreated view, and lets refresh show
		// the loader again.
		adapter = null;
		mInitialRefreshLaunched = false;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
		EndlessNotificationListAdapter anl = (EndlessNotificationListAdapter) getListAdapter();
		NotificationJsonParser details = anl.getContextObject(position);

		if (mNotificationListType == NEW)
		{
			// Marks the notification read on the server by its reference. The wrapped adapter is
			// then told about the click so it can update the row.
			markNotificationAsRead(details.refTypeText, details.refTypeId);
			NotificationListAdapter adap = ((EndlessNotificationListAdapter) getListAdapter()).getWrappedAdapter();
			adap.inboxItemClicked(view, details);
		}

		// Notifications with numNotifications above zero open the grouped view, except type
		// "message". For example, 3 with type "comment" is grouped, while 3 with type "message"
		// opens the single item.
		boolean redirectToGrouped = details.numNotifications > 0 && !details.notifTypeText.equals("message");

		if (redirectToGrouped) {
			// Grouped notifications open the grouped notifications view
			try {
				Uri uri = Podio.CONTENT_URI_VIEW_NOTIFICATIONS.buildUpon()
						.appendQueryParameter("ref_type", details.refTypeText)
						.appendQueryParameter("ref_id", details.refTypeId)
						.build();

				// On the new list, the grouped view gets a viewed_on parameter so it opens as
				// read.
				if (mNotificationListType == NEW) {
					// mark as read
					uri = uri.buildUpon().
						appendQueryParameter("viewed_on", String.valueOf("N/A")).build();
				}

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("is_navigation_up_a_back_behaviour", true);
				i.setData(uri);
				startActivity(i);

			} catch (Exception e) {
				notSupportedMessage();
			}

		} else {

			try {

				Intent in = null;
				// Grant notifications read grant_id and message from the data node. A JSON null
				// message leaves the text null, and creator id and avatar id are parsed as longs.
				if (details.notifType == NotificationJsonParser.NOTIF_TYPE.GRANT_CREATE) {

						long grantId = details.data.get("grant_id").asLong();
						JsonNode textNode = details.data.get("message");
						String textText = null;
						if( !textNode.isNull() ) {
							textText = textNode.asText();
						}
						GrantMessage grantMessage = new GrantMessage(grantId,
								Long.parseLong(details.createdById), Long.parseLong(details.createdByAvatarId),
								details.createdByName, textText);

					// open it, with the grant message
					in = ActivityIntentBuilder.buildItemIdWithGrantMessageActivityIntent(Long.parseLong(details.refTypeId), grantMessage);

					TrackingViewHelper.trackViewItemShared("notification");

				} else {
					// Usual behaviour (non-grant, single notification)

					in = ActivityIntentBuilder.buildTypeIdActivityIntent(details.refTypeText,
						Long.parseLong(details.refTypeId));
				}

				startActivity(in);

			} catch (ActivityNotFoundException anfe) {
					handleActivityNotSupported(details.refTypeText, Long.parseLong(details.refTypeId));
			} catch (BuildAppIntentException battie) {
				startActivity(ActivityIntentBuilder.buildFilteredItemsIntent(Long.parseLong(details.refTypeId), details.appIconId, details.appName, false));
			} catch (BuildSpaceIntentException e) {
				notSupportedMessage();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mNotificationListType == NEW) {
			switch (item.getItemId()) {
			case R.id.actionbar_mark_read:

				final Context context = getActivity();
				// After the server responds, every list is refreshed; after the result is
				// processed, stale push notifications are pruned.
				startAPIService(api.markAllNewItemsAsViewed(new LiveDataReceiver(new Handler(),	context) {

					@Override
					public void onServerResponse(int statusCode, String responseString) {
						refreshEverything();
					}

					@Override
					public void onChildPostExecute(JsonNode result) {
						context.startService(PushNotificationCleanerIntentBuilder.buildPruneDefaultNotificationsIntent());
					}

					@Override
					public boolean onFailure(boolean child, JsonNode output) {
						return false;
					}

				}));

				break;
			}
		}

		// The superclass still sees every item, including the mark-read action handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset in onDestroyView, so the first resume after the view is rebuilt
		// refreshes again.
		if (!mInitialRefreshLaunched) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// The loader appears only when there are no rows yet, so refreshing a filled list keeps
		// its rows visible.
		if (adapter == null || adapter.getWrappedAdapter().getCount() <= 0) {
			showListProgressLoader();
		}

		startAPIService(getRefreshIntent());
	}

	/**
	 * Each result replaces the whole adapter. Any exception is only logged, for example when the
	 * fragment has already lost its activity.
	 */
	protected void setAdapter(JsonNode result) {
		try {
			hideListProgressLoader();
			adapter = new EndlessNotificationListAdapter(mNotificationListType,
					getActivity(), EndlessNotificationListAdapter.nodeToList(result));
			setListAdapter(adapter, true);
		} catch (Exception e) {
			PNovodaLog.e("The fragment has been destroyed "+e.toString());
		}
	}
}
