/*
 * Shows one tab of conversations, all, starred or unread, chosen by the tab_content_index argument
 * that newInstance sets. A cursor loader reads conversations from the local provider, newest
 * last_event_on first, filtered on starred=1 or unread=1, and each finished load wraps the cursor
 * in a new endless adapter that also handles row clicks. While the initial refresh has not
 * launched, a finished load calls refresh, which requests the matching conversations from the API;
 * the receiver restarts the loader when the request completes or fails, so the list reloads from
 * the provider. onResume asks the adapter to requery once the initial refresh has run.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.adapters.EndlessConversationListAdapter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.ConversationHandler;
import com.jalsalio.service.receiver.DataReceiver;

import org.codehaus.jackson.JsonNode;

public class ConversationListFragment extends PodioListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Tab values held in mConversationType; they select the loader filter, the API call and the
	 * empty-state text.
	 */
	public static final int ALL = 0;
	public static final int STARRED = 1;
	public static final int UNREAD = 2;
	
	/**
	 * The type travels in the fragment arguments, so it is still there when Android recreates the
	 * fragment; onCreate reads it back.
	 */
	public static ConversationListFragment newInstance(int conversationType) {
		Bundle args = new Bundle();
		args.putInt("tab_content_index", conversationType);
		
		ConversationListFragment fragment = new ConversationListFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	private static final int PODIO_LIST_CURSOR_LOADER = 0;
	
	EndlessConversationListAdapter mAdapter;
	
	private int mConversationType;
	
	private DataReceiver mReceiver;
	private API mApi;
	
	private LoaderManager mLoaderManager;

	/**
	 * Picks the empty-state description for the tab; any other type value gives null.
	 */
	@Override
	protected CharSequence getEmptyDescription() {
		CharSequence description = null;
		switch (this.mConversationType) {
		case ALL:
			description = getText(R.string.list_empty_description_messages_all);
			break;
		case STARRED:
			description = getText(R.string.list_empty_description_messages_starred);
			break;
		case UNREAD:
			description = getText(R.string.list_empty_description_messages_unread);
			break;
		}
		return description;
	}

	protected CharSequence getEmptyTitle() {
		CharSequence title = null;
		switch (this.mConversationType) {
		case ALL:
			title = getText(R.string.list_empty_title_messages_all);
			break;
		case STARRED:
			title = getText(R.string.list_empty_title_messages_starred);
			break;
		case UNREAD:
			title = getText(R.string.list_empty_title_messages_unread);
			break;
		}
		return title;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mLoaderManager = getLoaderManager();
		mLoaderManager.initLoader(PODIO_LIST_CURSOR_LOADER, null, this);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the inherited mResumeSkipRefreshTime to 10 * 60 * 1000 = 600000 ms, ten minutes.
		mResumeSkipRefreshTime = 10 * 60 * 1000;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs the arguments from newInstance; getArguments() returns null for a fragment built
		// without them, and this call then fails.
		mConversationType = getArguments().getInt("tab_content_index");
		
		mReceiver = new DataReceiver(new Handler(), new ConversationHandler(mConversationType), getActivity()) {
			@Override
			public void onServerResponse(int resultCode, String serviceName) {
				
			}
			
			@Override
			public boolean onFailure(boolean errorPropagate, JsonNode errorResponse) {
				// A failure still reloads the cursor when the manager exists, and returns false in
				// every case.
				if (mLoaderManager != null) {
					mLoaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER, null,
							ConversationListFragment.this);
				}
				return false;
			}
			
			public void onChildPostExecute(JsonNode node) {
				// Reloads only while the view exists and the fragment is attached to an activity.
				if (mLoaderManager != null && ConversationListFragment.this.getActivity() != null) {
					mLoaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER, null,
							ConversationListFragment.this);
				}
			};
		};
		
		mApi = PodioApplication.getAPI();
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		if (isActivityNull())
			return null;
		
		// Progress shows while there is no adapter yet or the initial refresh has not launched.
		if (mAdapter == null || !mInitialRefreshLaunched) {
			showListProgressLoader();
		}
		
		String selection = null;
		String[] selectionArgs = null;
		
		// ALL leaves selection null, so every conversation row matches; STARRED and UNREAD match
		// rows where that column equals 1.
		switch (mConversationType) {
		case STARRED:
			selection = "starred" + "=?";
			selectionArgs = new String[] { String.valueOf(1) };
			break;
		case UNREAD:
			selection = "unread" + "=?";
			selectionArgs = new String[] { String.valueOf(1) };
			break;
		}
		
		// A null projection asks for all columns; the limit of 20 is sent as a URI query
		// parameter.
		return new CursorLoader(getActivity(),
				Podio.CONTENT_URI_CONVERSATION.buildUpon()
						.appendQueryParameter("limit",
								String.valueOf(20)).build(), null, selection,
				selectionArgs, "last_event_on" + " DESC");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mLoaderManager != null) {
			mLoaderManager.destroyLoader(PODIO_LIST_CURSOR_LOADER);
			mLoaderManager = null;
		}
		this.mAdapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.onItemClick(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return mAdapter.onItemLongClick(parent, view, position, id);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		EndlessConversationListAdapter adapter = (EndlessConversationListAdapter) getListAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}

		setListAdapter(null, false);
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (isActivityNull())
			return;
		
		// A null cursor leaves the current adapter in place, but the initial refresh check below
		// still runs.
		if (cursor != null) {
			if (cursor.getCount() > 0 || mInitialRefreshLaunched) {
				hideListProgressLoader();
			}
			
			mAdapter = new EndlessConversationListAdapter(mConversationType, (PodioActivity) getActivity(), cursor, getListView());
			
			setListAdapter(mAdapter, true);
		}
		
		// Until mInitialRefreshLaunched is set, each finished load starts a network refresh.
		if (!mInitialRefreshLaunched) {
			refresh();
		}
	}

	public void refresh() {
		super.refresh();
		
		// STARRED and UNREAD pass their filter name to the API; any other type fetches all
		// conversations.
		switch (mConversationType) {
		case STARRED:
			this.startAPIService(this.mApi.getConversations("starred", 0, mReceiver));
			break;
		case UNREAD:
			this.startAPIService(this.mApi.getConversations("unread", 0, mReceiver));
			break;
		default:
			this.startAPIService(this.mApi.getConversations(0, mReceiver));
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		
		// Requeries only after the initial refresh and only when more than 200 ms have passed
		// since the inherited mLastRefreshTimeStamp; resuming 150 ms after a refresh skips it.
		if (mInitialRefreshLaunched && System.currentTimeMillis() - mLastRefreshTimeStamp > 200) {
			requeryFragment();
		}
	}
	
	/**
	 * Requeries the adapter's conversation list.
	 */
	public void requeryFragment () {
		// Does nothing until a load has created the adapter or after onDestroyView has cleared it.
		if (this.mAdapter != null) {
			this.mAdapter.requeryConversationList();
		}
	}
	

}
