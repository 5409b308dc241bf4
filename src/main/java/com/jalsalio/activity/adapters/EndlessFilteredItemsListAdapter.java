/*
 * Wraps a cursor-backed list of filtered items in EndlessAdapter so that reaching the end requests
 * the next page from the server. cacheInBackground, which the library runs off the main thread,
 * starts an API request with the current row count as offset. It then blocks on a semaphore until
 * the receiver callback releases it or 120 seconds pass, and queries a larger cursor from the
 * content provider. appendCachedData swaps that cursor into the wrapped adapter on the main
 * thread. Paging stops once a page returns fewer than 20 items, or while the list holds fewer than
 * 19 rows.
 */
package com.jalsalio.activity.adapters;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.FilteredItems;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.FilteredItemsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class EndlessFilteredItemsListAdapter extends EndlessAdapter
{
	private final FilteredItems activity;
	private final DataReceiver receiver;
	private final FilteredItemsHandler filteredItemsHandler;
	private final int appId;
	private final int viewId;
	private final API api;
	private Cursor cursor;
	/**
	 * Set by the receiver after each page: true while the last response held at least 20 items.
	 */
	private boolean showLoading;
	/**
	 * True from the start of a request until the cursor is swapped in or the request fails; it
	 * keeps a second request from starting while one is pending.
	 */
	private boolean isLoading;
	/**
	 * Starts with no permits; each response or failure releases one, and the background thread
	 * waits for it.
	 */
	private Semaphore sem = new Semaphore(0);
	private final View customLoadingView;
	private final View defaultLoadingView;

	public EndlessFilteredItemsListAdapter(final int appId, final int viewId, final FilteredItems activity, final Cursor cursor)
	{
		super(new FilteredItemsListAdapter(activity, cursor));

		this.cursor = cursor;
		this.activity = activity;
		this.appId = appId;
		this.viewId = viewId;
		showLoading = true;

		api = PodioApplication.getAPI();
		filteredItemsHandler = new FilteredItemsHandler(appId, viewId);
		receiver = new DataReceiver(new Handler(), filteredItemsHandler, activity)
		{
			@Override
			public boolean onFailure(final boolean errorPropagate, final JsonNode response)
			{
				// Releasing here unblocks the waiting background load even on error, and clearing
				// isLoading stops appendCachedData from swapping the cursor.
				sem.release();
				isLoading = false;
				return false;
			}

			@Override
			public void onServerResponse(int resultCode, final String msg)
			{
			}

			@Override
			public void onChildPostExecute(final JsonNode response)
			{
				// A full page is 20 items: 20 keeps paging on, while 13 turns it off.
				if (response.get("items").size() - 20 >= 0)
				{
					showLoading = true;
				}
				else
				{
					showLoading = false;
				}

				sem.release();
			}
		};

		customLoadingView = LayoutInflater.from(activity).inflate(R.layout.list_view_loading_more, null);
		defaultLoadingView = new View(activity);
	}

	@Override
	protected boolean cacheInBackground()
	{
		boolean shouldLoadMore = getShowLoading();
		if (shouldLoadMore)
		{
			// Fetch more data from server
			try
			{
				if (!isLoading)
				{
					final ListAdapter wrapped = getWrappedAdapter();
					// The offset equals the rows already shown, so with 40 rows the request asks
					// for items from 40 onward; 20 is used only when there is no wrapped adapter.
					final int offset = wrapped != null ? wrapped.getCount() : 20;
					filteredItemsHandler.setFirst(offset);
					final boolean usingFilters = viewId != 0;

					activity.startAPIService(api.getFilteredItems(String.valueOf(appId), String.valueOf(viewId), usingFilters, offset, receiver));
					isLoading = true;
					// Waits for the receiver; if 120 seconds pass, the method carries on and
					// reloads whatever the table holds.
					sem.tryAcquire(120, TimeUnit.SECONDS);

					// Request is done - reload cursor with more data now in
					// db
					cursor = loadNewCursor();

					// Determine if we should keep showing loading or not
					shouldLoadMore = getShowLoading();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return shouldLoadMore;
	}

	private Cursor loadNewCursor()
	{
		final String where = "app_id=? AND view_id=?";
		final String[] whereParams = new String[] { String.valueOf(appId), String.valueOf(viewId) };
		// The limit covers the current rows plus one page, so 40 rows shown gives a limit of 60,
		// ordered by stored position.
		final int limit = getWrappedAdapter().getCount() + 20;
		final Cursor cursor = activity.getContentResolver().query(
				Podio.CONTENT_URI_FILTERED_ITEMS.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build(), FilteredItems.FILTERED_ITEMS_PROJECTIONS,
				where, whereParams, "position ASC");
		return cursor;
	}

	@Override
	public void appendCachedData()
	{
		if (isLoading)
		{
			changeCursor(cursor);
			isLoading = false;
		}
	}

	/**
	 * Requires at least 19 rows and a full last page; a first load of under 19 rows never shows
	 * the loading row.
	 */
	private boolean getShowLoading()
	{
		final ListAdapter wrapped = getWrappedAdapter();
		return wrapped.getCount() >= 19 && showLoading;
	}

	public void changeCursor(final Cursor cursor)
	{
		((FilteredItemsListAdapter) getWrappedAdapter()).changeCursor(cursor);
	}

	public Cursor getCursor()
	{
		return ((FilteredItemsListAdapter) getWrappedAdapter()).getCursor();
	}

	@Override
	protected View getPendingView(final ViewGroup parent)
	{
		// An empty plain View serves as the pending row when no further pages are expected.
		return getShowLoading() ? customLoadingView : defaultLoadingView;
	}
}
