/*
 * Shows the conversations of one tab (all, starred or unread) from the local conversation
 * provider, at most 20 rows, newest event first. onCreate reads the tab index from the arguments
 * and builds a receiver that restarts the loader when an API fetch ends. The first finished load
 * calls markRefreshed, which asks the API for page 0 of the tab. The refresh interval is set to
 * ten minutes in onAttach.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.adapters.StreamEndlessAdapter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.FilteredHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import analytics2.ContentEvents;
import app.provider.PodioContract;

import org.codehaus.jackson.JsonNode;

public class MessageListFragment extends SwipeListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final int TAB_ALL = 0;
	public static final int TAB_STARRED = 1;
	public static final int TAB_UNREAD = 2;
	private static final int TAB_DEFAULT = 0;
	private LoaderManager loaderManager;
	private ReceiverWithHandler receiver;
	private ApiIntents service;
	private int tabIndex;
	/**
	 * Package-private; rebuilt from each new cursor and dropped in onDestroyView.
	 */
	StreamEndlessAdapter adapter;

	public static MessageListFragment newInstance(int tabIndex) {

		Bundle ctx = new Bundle();
		ctx.putInt("com.jalsalio.tab_content_index", tabIndex);

		MessageListFragment fragment = new MessageListFragment();
		fragment.setArguments(ctx);
		return fragment;
	}

	/**
	 * Fetches offset 0 for the tab; an unknown index falls through to all conversations.
	 */
	@Override
	public void markRefreshed() {
		super.markRefreshed();

		switch (tabIndex) {
		case TAB_STARRED:
			openHostScreen(service.getConversationsByType("starred", 0, receiver));
			break;
		case TAB_UNREAD:
			openHostScreen(service.getConversationsByType("unread", 0, receiver));
			break;
		case TAB_ALL:
		default:
			openHostScreen(service.getConversations(0, receiver));
			break;
		}
	}

	/**
	 * Refreshes the existing adapter without a new API call.
	 */
	@Override
	public void onRefreshComplete() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	/**
	 * Any tab outside the three constants gets no empty-list text.
	 */
	@Override
	protected CharSequence getEmptyDescription() {
		switch (tabIndex) {
		case TAB_ALL:
			return getText(R.string.list_empty_description_messages_all);
		case TAB_STARRED:
			return getText(R.string.list_empty_description_messages_starred);
		case TAB_UNREAD:
			return getText(R.string.list_empty_description_messages_unread);
		default:
			return null;
		}
	}

	@Override
	protected CharSequence getEmptyTitle() {
		switch (tabIndex) {
		case TAB_ALL:
			return getText(R.string.list_empty_title_messages_all);
		case TAB_STARRED:
			return getText(R.string.list_empty_title_messages_starred);
		case TAB_UNREAD:
			return getText(R.string.list_empty_title_messages_unread);
		default:
			return null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loader is created once the activity exists; later cursors come through restartLoader
		// from the receiver.
		loaderManager = getLoaderManager();
		loaderManager.initLoader(0, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// 600000 ms is ten minutes.
		this.refreshIntervalMillis = 600000L;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// A missing key reads as 0, i.e. TAB_ALL.
		tabIndex = args.getInt("com.jalsalio.tab_content_index");

		receiver = new ReceiverWithHandler(new Handler(), new FilteredHandler(
				tabIndex), getActivity()) {
			@Override
			public void onSuccess(JsonNode result) {
				// Success restarts the loader only while attached to an activity; an error
				// restarts it whenever the manager still exists.
				if (loaderManager != null
						&& MessageListFragment.this.getActivity() != null) {
					loaderManager.restartLoader(0,
							null, MessageListFragment.this);
				}
			}

			@Override
			public boolean handleError(boolean execute, JsonNode result) {
				if (loaderManager != null) {
					loaderManager.restartLoader(0,
							null, MessageListFragment.this);
				}

				return false;
			}

			@Override
			public void onResult(int code, String message) {
			}
		};

		service = PodioApplication.getService();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {

		if (isActivityGone()) {
			return null;
		}

		if (adapter == null || !loaded) {
			showProgress();
		}

		// The all tab leaves selection null and matches every conversation; starred and unread
		// match the flag column equal to "1".
		String selection = null;
		String[] selectionArgs = null;
		switch (tabIndex) {
		case TAB_STARRED:
			selection = "starred=?";
			selectionArgs = new String[] { "1" };
			break;
		case TAB_UNREAD:
			selection = "unread=?";
			selectionArgs = new String[] { "1" };
			break;
		case TAB_ALL:
			break;
		}

		// A null projection asks for every column; the limit parameter caps the rows at 20.
		return new CursorLoader(getActivity(), PodioContract.CONVERSATION_URI
				.buildUpon()
				.appendQueryParameter("limit",
						String.valueOf(20)).build(), null,
				selection, selectionArgs,
				"last_event_on DESC");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Nulling loaderManager makes later receiver callbacks skip the restart.
		if (loaderManager != null) {
			loaderManager.destroyLoader(0);
			loaderManager = null;
		}
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The adapter opens the conversation; the analytics event is logged after it.
		adapter.onItemClick(adapterView, view, position, id);

		// Log analytics event on content selection
		ContentEvents.logSelectContent(ContentEvents.ContentType.conversation);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		return adapter.onItemLongClick(adapterView, view, position, id);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The local variable hides the field; the cursor is detached from the list's current
		// adapter before the list is cleared.
		final StreamEndlessAdapter adapter = (StreamEndlessAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCursor(null);
		}

		setAdapterRestoring(null, false);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (isActivityGone()) {
			return;
		}

		// A null or closed cursor keeps the current adapter and is only logged.
		if (data != null && !data.isClosed()) {

			if (data.getCount() > 0 || loaded) {
				showList();
			}

			adapter = new StreamEndlessAdapter(tabIndex,
					(MainDrawerActivity) getActivity(), data, getListView());
			setAdapterRestoring(adapter, true);
		} else {
			Log.d("ClosedCursor",
					getClass().getSimpleName()
							+ "::onLoadFinished() called with closed cursor");
		}

		// The first load shows local rows, then markRefreshed fetches fresh data.
		if (!loaded) {
			markRefreshed();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// When already loaded and more than 200 ms have passed since the last refresh, the adapter
		// is refreshed on resume.
		if (loaded && System.currentTimeMillis() - lastRefreshMillis > 200) {
			onRefreshComplete();
		}
	}

}
