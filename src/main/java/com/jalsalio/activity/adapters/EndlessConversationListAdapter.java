/*
 * Adds endless scrolling to the conversation list for a chosen filter: 1 for starred, 2 for
 * unread, anything else for all. When the list end is reached, cacheInBackground sets the
 * handler's start offset and sends a page request. It waits up to 120 seconds on a semaphore that
 * the receiver releases, then queries the conversation provider for 20 more rows. appendCachedData
 * applies that cursor to the wrapped ConversationListAdapter. The receiver and the background step
 * share mShowLoading and mIsLoading. Click and requery calls pass through to the wrapped adapter.
 */
package com.jalsalio.activity.adapters;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.ConversationHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class EndlessConversationListAdapter extends EndlessAdapter {

	private final PodioActivity mActivity;
	private final int mConversationType;

	/**
	 * Starts with no permits, so each tryAcquire waits for a response.
	 */
	private Semaphore mSem = new Semaphore(0);

	private Cursor mCursor;

	private final API mApi;
	private final DataReceiver mReceiver;

	/**
	 * True from sending a request until its cursor is applied or it fails; no second request
	 * starts meanwhile.
	 */
	private boolean mIsLoading;

	/**
	 * Turned off when a response returns fewer than 20 conversations, which ends paging.
	 */
	private boolean mShowLoading;

	private ConversationHandler mConversationListHandler;

	public EndlessConversationListAdapter(int conversationType, PodioActivity context, Cursor cursor, ListView listView) {

		super(new ConversationListAdapter(conversationType, context, cursor, listView));

		mCursor = cursor;

		mActivity = context;
		mConversationType = conversationType;

		mShowLoading = true;

		mApi = PodioApplication.getAPI();

		mConversationListHandler = new ConversationHandler(mConversationType);

		mReceiver = new DataReceiver(new Handler(), mConversationListHandler, mActivity) {

			@Override
			public void onServerResponse(int errorcode, String errorMessage) {
			}

			@Override
			public void onChildPostExecute(JsonNode result) {
				// 9 results give -11, so paging stops; 20 or more keep it on.
				if (result.size() - 20 < 0) {
					mShowLoading = false;
				} else {
					mShowLoading = true;
				}

				// Released after mShowLoading is written, so the waiting thread sees the update.
				mSem.release();
			}

			@Override
			public boolean onFailure(boolean post, JsonNode result) {
				// Frees the waiting thread at once on failure.
				mSem.release();
				mIsLoading = false;
				return false;
			}
		};
	}

	@Override
	protected void appendCachedData() {
		if (mIsLoading) {
			changeCursor(mCursor);
			mIsLoading = false;
		}
	}

	@Override
	protected boolean cacheInBackground() {
		boolean hasMore = getShowLoading();

		try {
			if (hasMore && !mIsLoading) {
				// The handler's first index matches the offset sent in the request, the current
				// row count.
				mConversationListHandler.setFirst(getWrappedAdapter().getCount());
				mActivity.startAPIService(getPaginationIntent());
				mIsLoading = true;
				// The timeout result is not checked; the cursor is reloaded either way.
				mSem.tryAcquire(120, TimeUnit.SECONDS);
				mCursor = loadNewCursor();
				// Evaluated again after the query, so a short page makes this call return false.
				hasMore = getShowLoading();
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		}

		return hasMore;
	}

	public void changeCursor(Cursor cursor) {
		getWrappedAdapter().changeCursor(cursor);
	}

	public Cursor getCursor() {
		return getWrappedAdapter().getCursor();
	}
	
	private Intent getPaginationIntent() {
		Intent intent;
		
		// The offset is the number of conversations already shown, e.g. 40 asks for the page after
		// the first 40.
		int offset = getWrappedAdapter().getCount();
		
		switch (mConversationType) {
		case 1:
			intent = mApi.getConversations("starred", offset, mReceiver);
			break;
		case 2:
			intent = mApi.getConversations("unread", offset, mReceiver);
			break;			
		default:
			intent = mApi.getConversations(offset, mReceiver);
			break;
		}
		
		return intent;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View view;

		if (getShowLoading()) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.list_view_loading_more, null);
		} else {
			view = new View(mActivity);
		}

		return view;
	}

	private boolean getShowLoading() {
		// Paging runs only between 19 and 249 rows; at 250 rows it stops even if the last page was
		// full.
		return getWrappedAdapter().getCount() >= 19 
				&& getWrappedAdapter().getCount() < 250 && mShowLoading;
	}

	@Override
	public ConversationListAdapter getWrappedAdapter() {
		return (ConversationListAdapter) super.getWrappedAdapter();
	}

	private Cursor loadNewCursor() {
		String selection = null;
		String[] args = null;

		// Types 1 and 2 filter on starred or unread flags; any other type leaves selection and
		// args null, so all conversations match.
		switch (mConversationType) {
		case 1:
			selection = "starred=?";
			args = new String[1];
			args[0] = "1";
			break;
		case 2:
			selection = "unread=?";
			args = new String[1];
			args[0] = "1";
			break;
		default:
			break;
		}
		
		int limit = getWrappedAdapter().getCount();
		
		// The limit is current rows plus 20, e.g. 20 shown gives 40, newest last_event_on first; a
		// null projection returns every column.
		Cursor cursor = mActivity.getContentResolver().query(
				Podio.CONTENT_URI_CONVERSATION.buildUpon()
						.appendQueryParameter("limit",
								String.valueOf(limit + 20)).build(),
				null, selection, args, "last_event_on DESC");
		
		return cursor;
	}

	public void onItemClick(AdapterView<?> listView, View view, int position, long itemId) {
		getWrappedAdapter().openConversationItem(listView, view, position, itemId);
	}

	public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long itemId) {
		return getWrappedAdapter().onItemLongPress(listView, view, position, itemId);
	}

	public void requeryConversationList() {
		getWrappedAdapter().reloadConversations();
	}
}
