/*
 * Pages a conversation's events into a list whose wrapped thread adapter shows a cursor over the
 * local conversation_event table. cacheInBackground sends a request to the service with the
 * current row count as offset and blocks on loadLock until the receiver releases it. It then
 * builds a fresh cursor from the cache, which appendCachedData swaps in on the list side. The
 * receiver and the background load share hasMore, loading and loadLock.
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
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.LabelItem;
import com.jalsalio.rest.PodioProvider;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.SpaceRecordHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class ConversationEndlessAdapter extends EndlessAdapter {

	private volatile boolean loading;
	private SQLiteDatabase database;
	private int conversationId;
	private MainDrawerActivity activity;
	private Cursor cursor;
	/**
	 * No permits: each tryAcquire waits for a release from the receiver.
	 */
	private Semaphore loadLock = new Semaphore(0);

	private boolean hasMore;
	private final ApiIntents service;
	private SpaceRecordHandler handler;
	private final ReceiverWithHandler receiver;

	public ConversationEndlessAdapter(int conversationId, MainDrawerActivity activity,
			Cursor cursor, final ListView loadingView) {
		super(new ConversationThreadAdapter(activity, cursor), true, loadingView);

		// The database is taken straight from the local provider so raw SQL can be run against it;
		// the client is released right after, while the database reference is kept.
		ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(
				"com.jalsalio");
		database = ((PodioProvider) client.getLocalContentProvider()).getWritableDatabase2();
		client.release();

		this.conversationId = conversationId;
		this.activity = activity;
		this.cursor = cursor;
		hasMore = true;
		service = PodioApplication.getService();
		handler = new SpaceRecordHandler(this.conversationId);
		receiver = new ReceiverWithHandler(new Handler(), handler, activity) {

			@Override
			public void onSuccess(JsonNode response) {
				// A reply of fewer than 20 entries marks the end: 15 entries give 15 - 20 = -5, so
				// hasMore turns false.
				if ((response.size() - 20) < 0) {
					hasMore = false;
				} else {
					hasMore = true;
				}

				loadLock.release();
			}

			@Override
			public void onResult(int resultCode, String resultData) {
			}

			@Override
			public boolean handleError(boolean triedRefresh, JsonNode response) {
				// Fallback to cache data
				loadLock.release();
				// Clearing loading here means appendCachedData will not swap in the cursor that
				// cacheInBackground still re-queries after the error.
				loading = false;
				return false;
			}
		};
	}

	private boolean canLoadMore() {
		// Fewer than 19 rows means the first page was already short, so no load starts; with 19 or
		// more, loading goes on only while the last reply was full.
		return (getWrappedAdapter().getCount() >= 19) && hasMore == true;
	}

	private Cursor queryEvents() {
		// TODO: Do not query the last message unnecessary stuff
		String[] selectionArgs = new String[] { String.valueOf(conversationId),
				String.valueOf(getWrappedAdapter().getCount() + 20) };
		// Takes the newest count + 20 events, then re-sorts them oldest first: with 40 rows shown
		// the limit is 60, giving the latest 60 events in ascending time.
		Cursor c = database
				.rawQuery(
						"SELECT * FROM (SELECT * FROM conversation_event WHERE conversation_id=? ORDER BY created_on DESC limit ? ) foo ORDER BY created_on",
						selectionArgs);
		return c;
	}

	@Override
	public void appendCachedData() {
		if (loading) {
			setCursor(cursor);
			loading = false;
		}
	}

	@Override
	protected boolean cacheInBackground() {
		boolean keepOnAppending = canLoadMore();
		try {
			if (keepOnAppending && !loading) {
				// The handler gets the existing row count, and the same count is sent as the
				// request offset.
				handler.setKeepExisting(getWrappedAdapter().getCount());
				activity.handleIntent(service.getConversationEvents(conversationId,
						getWrappedAdapter().getCount(), receiver));
				loading = true;
				// The wait ends on a release from the receiver or after 120 seconds; either way
				// the cache is queried next and canLoadMore decides whether to keep appending.
				loadLock.tryAcquire(120, TimeUnit.SECONDS);

				cursor = queryEvents();
				keepOnAppending = canLoadMore();
			}
			return keepOnAppending;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return keepOnAppending;
	}

	public void setCursor(Cursor cursor) {
		getWrappedAdapter().changeCursor(cursor);
	}

	public Cursor getCursor3() {
		return getWrappedAdapter().getCursor();
	}

	@Override
	public ConversationThreadAdapter getWrappedAdapter() {
		return (ConversationThreadAdapter) super.getWrappedAdapter();
	}

	@Override
	protected View getPendingView(final ViewGroup parent) {
		return canLoadMore() ? LayoutInflater.from(activity).inflate(
				R.layout.list_view_loading_more, null) : new View(activity);
	}

	public void addItems(List<LabelItem> nonManualLabels) {
		getWrappedAdapter().setTypingUsers(nonManualLabels);
	}
}
