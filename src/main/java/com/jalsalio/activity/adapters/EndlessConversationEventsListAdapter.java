/*
 * Adds endless scrolling to a conversation's event list. When the user reaches the end,
 * cacheInBackground tells the events handler the current offset and starts a page request. It
 * waits up to 120 seconds on a semaphore that the receiver releases. It then reads a larger window
 * of events straight from the provider's SQLite database. appendCachedData applies that cursor to
 * the wrapped ConversationEventListAdapter. The receiver and background step share showLoading and
 * mIsLoading, which gate further requests and the spinner row.
 */
package com.jalsalio.activity.adapters;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.ContactItem;
import com.jalsalio.rest.PodioProvider;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.ConversationEventsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class EndlessConversationEventsListAdapter extends EndlessAdapter {

	private PodioActivity mPodioActivity;

	/**
	 * No permit is free at the start, so every acquire waits for the receiver's release.
	 */
	private Semaphore mSem = new Semaphore(0);

	private Cursor mCursor;
	private SQLiteDatabase mDb;

	private final API mApi;
	private final DataReceiver mReceiver;

	/**
	 * Set when a request is sent and cleared when its cursor is applied or the request fails;
	 * prevents overlapping loads.
	 */
	private boolean mIsLoading;
	/**
	 * Cleared when a response holds fewer than 20 events, e.g. 7 events give -13 and paging stops.
	 */
	private boolean showLoading;

	private int mConversationId;

	private ConversationEventsHandler mConversationEventsHandler;

	public EndlessConversationEventsListAdapter(int conversationId, PodioActivity podioActivity,	Cursor cursor, ListView listView) {

		super(new ConversationEventListAdapter(podioActivity, cursor), true, listView);

		ContentProviderClient mContentProviderClient = podioActivity.getContentResolver().acquireContentProviderClient("com.jalsalio");
		// Reads the database from the in-process provider, so the raw query below can run SQL that
		// a content URI query does not express.
		mDb = ((PodioProvider) mContentProviderClient.getLocalContentProvider()).getDB();

		mConversationId = conversationId;
		mPodioActivity = podioActivity;
		mCursor = cursor;

		showLoading = true;

		mApi = PodioApplication.getAPI();

		mConversationEventsHandler = new ConversationEventsHandler(mConversationId);

		mReceiver = new DataReceiver(new Handler(), mConversationEventsHandler, podioActivity) {

			@Override
			public void onServerResponse(int errorcode, String errorMessage) {
			}

			@Override
			public void onChildPostExecute(JsonNode result) {
				if (result.size() - 20 < 0) {
					showLoading = false;
				} else {
					showLoading = true;
				}
				// Released after showLoading is updated, so the waiting thread reads the new
				// value.
				mSem.release();
			}

			@Override
			public boolean onFailure(boolean post, JsonNode result) {
				// Releases the waiting thread on failure instead of leaving it for the full
				// timeout.
				mSem.release();
				mIsLoading = false;
				return false;
			}
		};
	}

	@Override
	public void appendCachedData() {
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
				// The handler gets the same offset as the request, the number of events already
				// shown.
				mConversationEventsHandler.setOffset(getWrappedAdapter().getCount());
				mPodioActivity.startAPIService(mApi.getConversationEvents(mConversationId,
						getWrappedAdapter().getCount(), mReceiver));
				mIsLoading = true;
				// The timeout result is ignored; the local query runs whether or not a response
				// came back.
				mSem.tryAcquire(120, TimeUnit.SECONDS);
				mCursor = loadNewCursor();
				// Re-checked after the query, so a short last page ends paging with this call.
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

	@Override
	protected View getPendingView(ViewGroup parent) {
		View view;

		if (getShowLoading()) {
			view = LayoutInflater.from(mPodioActivity).inflate(R.layout.list_view_loading_more, null);
		} else {
			view = new View(mPodioActivity);
		}

		return view;
	}

	private boolean getShowLoading() {
		// Paging needs at least 19 events on screen and a full previous page.
		return getWrappedAdapter().getCount() >= 19 && showLoading;
	}

	@Override
	public ConversationEventListAdapter getWrappedAdapter() {
		return (ConversationEventListAdapter) super.getWrappedAdapter();
	}

	private Cursor loadNewCursor() {
		String[] args = new String[2];
		args[0] = String.valueOf(mConversationId);
		// The inner query takes the newest count + 20 events and the outer one puts them back in
		// oldest-first order; 20 events shown yields the latest 40, oldest first.
		args[1] = String.valueOf(getWrappedAdapter().getCount() + 20);

		String query = "SELECT * FROM (SELECT * FROM conversation_event WHERE conversation_id=? ORDER BY created_on DESC limit ? ) foo ORDER BY created_on";
		Cursor cursor = mDb.rawQuery(query, args);
		return cursor;
	}

	public void setTypingList(List<ContactItem> typingList) {
		getWrappedAdapter().setTypingList(typingList);
	}
}
