/*
 * Pages search results as the list scrolls, using the same semaphore handshake as the other
 * endless adapters. cacheInBackground clears mNextPage and asks the SearchExecuter for 20 results
 * after the current ones. It then waits for the receiver to fill mNextPage and release the
 * semaphore. appendCachedData adds mNextPage to the wrapped SearchListAdapter. mShowLoading
 * records whether the last page was full.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dto.SearchDTO;
import com.jalsalio.jsons.Search;
import com.jalsalio.service.handler.NotificationHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.widget.interfaces.SearchExecuter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * This class extends EndlessAdapter and implements the logic behind the Endless
 * loading triggered when scrolling down the search result list. Each page is
 * fetched through the SearchExecuter and appended to the wrapped
 * SearchListAdapter.
 * 
 */
public class EndlessSearchListAdapter extends EndlessAdapter {

	private final Context mContext;
	private final DataReceiver mReceiver;
	private boolean mShowLoading;

	/**
	 * Zero permits, so the background thread blocks until a receiver callback releases one or the
	 * 120-second wait ends.
	 */
	private Semaphore sem = new Semaphore(0);
	private boolean mIsLoading;
	private List<SearchDTO> mNextPage;
	private String mQuery;
	private SearchExecuter searchExecuter;
	private GsonParser mGsonParser = new GsonParser();

	/**
	 * This constructor will setup the list adapter from which this endless
	 * class will work
	 */
	public EndlessSearchListAdapter(int position, Context context, List<SearchDTO> sortList,
			String query, SearchExecuter searchExecuter) {
		super(new SearchListAdapter(context, sortList));
		mQuery = query;
		this.searchExecuter = searchExecuter;
		mNextPage = new ArrayList<SearchDTO>();
		mContext = context;

		mShowLoading = true;

		mReceiver = new DataReceiver(null, new NotificationHandler(), context) {

			@Override
			public void onChildPostExecute(JsonNode node) {
				// The JSON node is turned back into text and parsed with Gson into a result page.
				mNextPage = mGsonParser.getSearchV2Results(node.toString()).getResults();
				// 20 matches the page size requested in cacheInBackground; a page of 7 results
				// turns off further loading.
				if ((mNextPage.size() - 20) >= 0) {
					mShowLoading = true;
				} else {
					mShowLoading = false;
				}
				sem.release();
			}

			@Override
			public boolean onFailure(boolean expired, JsonNode node) {
				// Failure also releases the waiting thread. mNextPage stays the empty list set before the request.
				sem.release();
				return false;
			}

			@Override
			public void onServerResponse(int responseCode, String responseText) {

			}

		};
	}

	@Override
	protected void appendCachedData() {
		// mIsLoading is true only when a search was sent, so appends happen once per request.
		if (mIsLoading) {
			appendToList(getWrappedAdapter().getCount(), mNextPage);
			mIsLoading = false;
		}
	}

	private void appendToList(final int offset, final List<SearchDTO> stream) {
		getWrappedAdapter().appendResults(offset, stream);
		notifyDataSetChanged();
	}

	@Override
	protected boolean cacheInBackground() {
		boolean more = getShowLoading();
		try {
			if (more && !mIsLoading) {
				mNextPage = new ArrayList<SearchDTO>();
				// Asks for 20 results starting at this adapter's own count minus one, e.g.
				// getCount() of 21 gives offset 20.
				searchExecuter.doSearch(new Search(mQuery, 20, getCount() - 1), mReceiver);
				mIsLoading = true;
				more = getShowLoading();
				sem.tryAcquire(120, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// It's okay to ignore this one
			e.printStackTrace();
		}
		return more;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {

		View row = null;
		if (getShowLoading()) {
			final LayoutInflater mInflater = LayoutInflater.from(mContext);
			row = mInflater.inflate(R.layout.list_view_loading_more, null);
		} else {
			row = new View(mContext);
		}
		return row;
	}

	public SearchDTO getSearchItem(int position) {
		return getWrappedAdapter().getItem(position);
	}

	private boolean getShowLoading() {
		// Loading runs while the list holds 20 to 249 rows and the last page was full.
		return getWrappedAdapter().getCount() >= 20 && getWrappedAdapter().getCount() < 250
				&& mShowLoading;
	}

	@Override
	public SearchListAdapter getWrappedAdapter() {
		return (SearchListAdapter) super.getWrappedAdapter();
	}

}
