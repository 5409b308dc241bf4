/*
 * Adds endless scrolling to a cursor-backed contact list. On reaching the end, cacheInBackground
 * sends a page request to the API service, then blocks up to 120 seconds on a latch that the
 * receiver counts down. After that it queries the local contacts provider for a cursor 20 rows
 * longer than the current list. appendCachedData then hands that cursor to the wrapped
 * ItemsCursorAdapter on the UI side. showLoading, set from each response's size, and isLoading,
 * set per request, are shared by the receiver and the background step, and decide whether more
 * pages are fetched and whether a spinner is shown.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.fragments.ContactListFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.ContactsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class EndlessContactListAdapter_OLD extends EndlessAdapter {

	private final Context context;
	
	private final int contentType;
	private final String contactTypes;
	
	private final API api;
	private final DataReceiver receiver;
	
	/**
	 * Replaced before each request, so every await waits for that request's response.
	 */
	volatile CountDownLatch latch = new CountDownLatch(1);
	/**
	 * True from the moment a request is sent until appendCachedData applies its cursor or the
	 * request fails; blocks overlapping requests.
	 */
	private boolean isLoading;
	
	/**
	 * Turned off by the receiver when a response holds fewer than 20 items, which is taken as the
	 * last page.
	 */
	private boolean showLoading;
	
	private String searchQuery;
	
	private Cursor cursor;
	private final int apiId;
	
	public EndlessContactListAdapter_OLD(int contentType, String contactTypes,
			int apiId, Context context, Cursor cursor) {
		
		super(new ItemsCursorAdapter(context, cursor));
		this.cursor = cursor;
		searchQuery = "";
		
		this.contentType = contentType;
		this.contactTypes = contactTypes;
		this.context = context;
		this.apiId = apiId;
		
		showLoading = true;
		
		api = PodioApplication.getAPI();
		receiver = new DataReceiver(new Handler(), new ContactsHandler(apiId, contentType), context) {

			@Override
			public void onServerResponse(int errorcode, String errorMessage) {
			}

			@Override
			public void onChildPostExecute(JsonNode result) {
				// 12 results give -8, so no further pages are requested; 20 results keep paging
				// on.
				if (result.size() - 20 < 0) {
					showLoading = false;
				} else {
					showLoading = true;
				}
				// showLoading is written before the count-down, so the waiting thread reads the
				// fresh value.
				latch.countDown();
			}

			@Override
			public boolean onFailure(boolean post, JsonNode result) {
				// Counts down so the background thread stops waiting as soon as the request fails.
				latch.countDown();
				isLoading = false;
				return false;
			}
		};
	}

	@Override
	protected boolean cacheInBackground() {
		// The same flag becomes the return value, telling the endless adapter whether to keep its
		// pending row.
		boolean flag = getShowLoading();
		try {
			if (flag && !isLoading) {
				// Each request gets its own latch, so a stale count-down cannot end this wait
				// early.
				latch = new CountDownLatch(1);
				// A non-empty search query picks the search calls. contentType 0 asks for user
				// contacts, and other values ask for contacts of space apiId filtered by
				// contactTypes. The offset is the number of rows already shown.
				if (searchQuery.length() > 0) {
					if (contentType == 0) {
						((PodioActivity) context).startAPIService(api.getContacts(
								getWrappedAdapter().getCount(), searchQuery, true,
								receiver));
					} else {
						((PodioActivity) context).startAPIService(api.getSpaceContacts(
								apiId, getWrappedAdapter().getCount(),
								contactTypes, false, searchQuery, receiver));
					}
				} else {
					if (contentType == 0) {
						((PodioActivity) context).startAPIService(api.getContacts(getWrappedAdapter().getCount(),
								receiver));
					} else {
						((PodioActivity) context).startAPIService(api.getSpaceContacts(apiId,
								getWrappedAdapter().getCount(), contactTypes,
								receiver));
					}
				}	
				isLoading = true;
				// Whether the wait timed out is ignored; the local query below runs in both cases.
				latch.await(120, TimeUnit.SECONDS);
				
				cursor = loadNewCursor();
				// Re-evaluated after the query, so a short page makes this call return false.
				flag = getShowLoading();	
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		}
		return flag;
	}

	@Override
	protected void appendCachedData() {
		// A cursor is applied only for a load this adapter started; a failed load leaves the list
		// as it was.
		if (isLoading) {
			changeCursor(cursor);
			isLoading = false;
		}
	}
	
	private boolean getShowLoading() {
		// Paging needs at least 19 rows already shown as well as a full last page.
		return getWrappedAdapter().getCount() >= 19 && showLoading;
	}
	
	public void changeCursor(Cursor cursor) {
		((ItemsCursorAdapter) getWrappedAdapter()).changeCursor(cursor);
	}
	
	public Cursor getCursor() { 
		return ((ItemsCursorAdapter) getWrappedAdapter()).getCursor();
	}
	
	public void updateContactRow(int position) {
	}

	public void removeContactRow(int position) {
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View view;

		// Shows the loading layout only while more rows may come; otherwise an empty View.
		if (getShowLoading()) {
			view = LayoutInflater.from(context).inflate(R.layout.list_view_loading_more, null);
		} else {
			view = new View(context);
		}

		return view;
	}
	
	@Override
	public ListAdapter getWrappedAdapter() {
		return super.getWrappedAdapter();
	}

	private Cursor loadNewCursor() {
		
		String contactTypeQuery = contactTypes;
		StringBuffer strBuffer = new StringBuffer();
		// Builds a quoted IN list from the comma-separated types: "a,b" gives "'a','b'" once the
		// final comma is cut.
		String[] arr = contactTypes.split(",");
		
		for (String str : arr) {
			strBuffer.append("'" + str + "',");
		}
		
		if (strBuffer.length() >= 1) {
			contactTypeQuery = strBuffer.substring(0, strBuffer.length() - 1);
		}
		
		// The base filter is user rows of this contentType. apiId > 0 filters by the type list and
		// the space id instead. A search query swaps the content_type test for name LIKE
		// "%query%".
		String selection = "type=? AND content_type=?";
		String[] args = new String[2];
		args[0] = "user";
		args[1] = String.valueOf(contentType);

		if (apiId > 0) {
			args = new String[2];
			args[0] = String.valueOf(contentType);
			args[1] = String.valueOf(apiId);
			selection = "type IN (" + contactTypeQuery
					+ ") AND content_type=? AND space_id=?";
		}

		if (searchQuery != null && searchQuery.length() > 0) {

			if (apiId > 0) {
				args = new String[2];
				args[0] = "%" + searchQuery + "%";
				args[1] = String.valueOf(apiId);
				selection = "type IN (" + contactTypeQuery
						+ ") AND name LIKE? AND space_id=?";
			} else {
				args = new String[2];
				args[0] = "user";
				args[1] = "%" + searchQuery + "%";
				selection = "type=? AND name LIKE?";
			}
		}
		
		// The limit is current rows plus 20: a list of 40 rows queries for up to 60, sorted by
		// name without case.
		Cursor cursor = context.getContentResolver().query(
				Podio.CONTENT_URI_CONTACTS.buildUpon()
						.appendQueryParameter("limit", String.valueOf(getWrappedAdapter().getCount() + 20))
						.build(), ContactListFragment.CONTACT_PROJECTIONS,
				selection, args, "name COLLATE NOCASE ASC");
		
		return cursor;
	}
}
