/*
 * Pages search results into a list held by the wrapped result adapter, stopping at 250 rows.
 * cacheInBackground asks the search fragment for the next 20 results and blocks on loadLock. The
 * receiver parses the reply into the items field and releases the lock, and appendCachedData then
 * appends those items at the end. The receiver and the background load share hasMore, items and
 * loadLock.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dto.SearchResult2;
import com.jalsalio.jsons.PagedSearchJson;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import search.SearchResultsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class SearchEndlessAdapter extends EndlessAdapter {

	private boolean hasMore;

	private volatile boolean loading;

	private final Context context;

	private String query;

	/**
	 * Holds only the latest page from the receiver; the constructor's list goes to the wrapped
	 * adapter, and this one starts empty.
	 */
	private List<SearchResult2> items;

	private SearchResultsFragment searchCallback;

	private final MessageHandlerReceiver receiver;

	// Released by the receiver once a page of results has arrived
	private Semaphore loadLock = new Semaphore(0);

	private ReferenceJsonParser gson = new ReferenceJsonParser();

	public SearchEndlessAdapter(final int streamType, final Context context, final List<SearchResult2> items,
			final String query, SearchResultsFragment searchCallback) {
		super(new SearchResultAdapter(context, items));

		this.query = query;
		this.searchCallback = searchCallback;
		this.items = new ArrayList<SearchResult2>();

		this.context = context;
		hasMore = true;

		receiver = new MessageHandlerReceiver(new Handler(), context) {
			@Override
			public void onSuccess(JsonNode response) {
				SearchEndlessAdapter.this.items = gson.getSearchV2Results(response.toString()).getResults();

				// A page under 20 results ends paging, e.g. 8 results give 8 - 20 = -12.
				if ((SearchEndlessAdapter.this.items.size() - 20) < 0) {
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
				// On error items are emptied, so appendCachedData adds nothing.
				SearchEndlessAdapter.this.items = new ArrayList<SearchResult2>();
				loadLock.release();
				return false;
			}
		};
	}

	private void addResults(int index, List<SearchResult2> list) {
		getWrappedAdapter().insertItemsAt(index, list);
		notifyDataSetChanged();
	}

	private boolean canLoadMore() {
		// Loads only from 20 rows up to 249 and while the last page was full, so a first page of
		// 19 results never triggers more.
		return (getWrappedAdapter().getCount() >= (20)) && (getWrappedAdapter().getCount() < 250) && hasMore == true;
	}

	@Override
	protected void appendCachedData() {
		if (loading) {
			// Inserting at the current count appends the page after the existing rows.
			addResults(getWrappedAdapter().getCount(), items);
			loading = false;
		}
	}

	@Override
	protected boolean cacheInBackground() {
		boolean keepOnAppending = canLoadMore();
		try {
			if (keepOnAppending && !loading) {
				// The offset is one less than this wrapper's getCount(), not the wrapped adapter's
				// count, and 20 results are asked for.
				searchCallback.search(new PagedSearchJson(query, 20, getCount() - 1), receiver);
				loading = true;
				// Recomputed before the wait, so it reflects hasMore from the previous reply, not
				// this one.
				keepOnAppending = canLoadMore();
				loadLock.tryAcquire(120, TimeUnit.SECONDS);
			}
			return keepOnAppending;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return keepOnAppending;
	}

	public SearchResult2 getResult(int position) {
		return getWrappedAdapter().getItem(position);
	}

	@Override
	protected View getPendingView(final ViewGroup parent) {
		return canLoadMore() ? LayoutInflater.from(context).inflate(R.layout.list_view_loading_more, null)
				: new View(context);
	}

	@Override
	public SearchResultAdapter getWrappedAdapter() {
		return (SearchResultAdapter) super.getWrappedAdapter();
	}
}
