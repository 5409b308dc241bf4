/*
 * Pages a notification list from the API as the user scrolls, appending each page to the wrapped
 * NotificationListAdapter. EndlessAdapter calls cacheInBackground on a background thread. That
 * method starts an API request through the hosting PodioActivity and then blocks on a semaphore.
 * The DataReceiver callbacks store the page in tempList and release the semaphore.
 * appendCachedData then runs, adds tempList to the wrapped adapter and clears isLoading.
 * showLoading, taken from the size of the last page, decides together with the row count whether
 * more pages are asked for.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.parsers.NotificationJsonParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.NotificationHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * This class extends EndlessAdapter and implements the logic behind the Endless
 * loading triggered when scrolling down the notification list. Each page is
 * fetched from the API and appended to the wrapped NotificationListAdapter.
 * 
 */
public class EndlessNotificationListAdapter extends EndlessAdapter {

	/**
	 * Unused by the shown methods of this class.
	 */
	protected static final int LOAD_LIST = 0;
	protected static final int REFRSH_LIST = 1;

	private final API api;
	private final DataReceiver receiver;
	private final int position;
	private final Context context;
	private boolean showLoading;

	/**
	 * Starts with no permits, so each tryAcquire blocks until a receiver callback releases one or
	 * 120 seconds pass.
	 */
	private Semaphore sem = new Semaphore(0);
	private boolean isLoading;
	private ArrayList<NotificationJsonParser> tempList = new ArrayList<NotificationJsonParser>();

	/**
	 * Wraps each element of an array node in a parser, keeping order; an empty node gives an empty
	 * list.
	 */
	public static ArrayList<NotificationJsonParser> nodeToList(JsonNode node) {
		final ArrayList<NotificationJsonParser> list = new ArrayList<NotificationJsonParser>();
		for (int index = 0; index < node.size(); index++) {
			list.add(new NotificationJsonParser(node.get(index)));
		}
		return list;
	}

	/**
	 * This constructor will setup the list adapter from which this endless
	 * class will work
	 */
	public EndlessNotificationListAdapter(int position, Context context, ArrayList<NotificationJsonParser> sortList) {
		super(new NotificationListAdapter(context, position, sortList));

		this.context = context;
		this.position = position;

		showLoading = true;
		api = PodioApplication.getAPI();

		receiver = new DataReceiver(null, new NotificationHandler(), context) {

			@Override
			public void onChildPostExecute(JsonNode node) {

				// A page of 20 or more means the server may hold more; for example, a page of 12
				// sets showLoading to false and paging stops.
				if ((node.size() - 20) >= 0) {
					showLoading = true;
				} else {
					showLoading = false;
				}
				tempList = nodeToList(node);
				sem.release();
			}

			@Override
			public boolean onFailure(boolean expired, JsonNode node) {
				// A failure leaves an empty page, so the following append adds no rows.
				tempList = new ArrayList<NotificationJsonParser>();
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
		// isLoading is set only after cacheInBackground has sent a request, so nothing is appended
		// when no page was fetched.
		if (isLoading) {
			appendToList(getWrappedAdapter().getCount(), tempList);
			isLoading = false;
		}
	}

	private void appendToList(final int offset, final ArrayList<NotificationJsonParser> stream) {
		getWrappedAdapter().appendToList(offset, stream);
		notifyDataSetChanged();
	}

	@Override
	protected boolean cacheInBackground() {
		boolean more = getShowLoading();
		try {
			// The isLoading guard keeps a second request from starting while one is still being
			// appended.
			if (more && !isLoading) {
				// The context passed to the constructor must be a PodioActivity, or this cast
				// throws ClassCastException.
				final PodioActivity activity = (PodioActivity) context;
				activity.startAPIService(getPaginationIntent());
				isLoading = true;
				more = getShowLoading();
				// The result of tryAcquire is ignored, so after 120 seconds loading goes on
				// without a callback.
				sem.tryAcquire(120, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// It's okay to ignore this one
			e.printStackTrace();
		}
		return more;
	}

	public NotificationJsonParser getContextObject(int position) {
		return getWrappedAdapter().getItem(position);
	}

	private Intent getPaginationIntent() {
		// The current row count is the offset of the next page; position 1 fetches viewed messages
		// and any other position fetches new ones.
		final int offset = getWrappedAdapter().getCount();
		switch (position) {
		case 1:
			return api.getViewedMessages(offset, receiver);
		default:
			return api.getNewMessages(offset, receiver);
		}
	}

	@Override
	protected View getPendingView(ViewGroup parent) {

		View row = null;
		// When no more pages are expected, an empty View stands in as the pending row instead of
		// the loading layout.
		if (getShowLoading()) {
			final LayoutInflater mInflater = LayoutInflater.from(context);
			row = mInflater.inflate(R.layout.list_view_loading_more, null);
		} else {
			row = new View(context);
		}
		return row;
	}

	private boolean getShowLoading() {
		// Paging runs only from 19 to 98 rows and while the last page was full; at 99 rows it
		// stops whatever showLoading holds.
		return getWrappedAdapter().getCount() >= 19 && getWrappedAdapter().getCount() < 99
				&& showLoading;
	}

	@Override
	public NotificationListAdapter getWrappedAdapter() {
		return (NotificationListAdapter) super.getWrappedAdapter();
	}

	/**
	 * Hands the whole list to the wrapped adapter at offset 0 and refreshes the view.
	 */
	public void setList(ArrayList<NotificationJsonParser> sortList) {
		getWrappedAdapter().appendToList(0, sortList);
		notifyDataSetChanged();
	}

}
