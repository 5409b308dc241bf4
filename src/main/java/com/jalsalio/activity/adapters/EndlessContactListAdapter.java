/*
 * Adds endless scrolling to a cursor-backed contact list. When the list reaches its end, a
 * background call asks the API service for the next page and waits up to 120 seconds for the
 * receiver to count down the latch. It then reloads a larger cursor from the local contacts
 * provider. cacheInBackground does the request and the query off the UI thread, and
 * appendCachedData then swaps the new cursor into the wrapped ItemsCursorAdapter. The receiver,
 * cacheInBackground and getShowLoading share showLoading and isLoading, which decide whether
 * another page is fetched and whether a spinner row is shown.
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

public class EndlessContactListAdapter extends EndlessAdapter {

	private final Context context;
	
	private final int contentType;
	private final String contactTypes;
	
	private final API api;
	private final DataReceiver receiver;
	
	/**
	 * The latch starts at one and is replaced with a fresh one before each page request, so every
	 * await waits for the answer to its own request.
	 */
	volatile CountDownLatch latch = new CountDownLatch(1);
	/**
	 * Set once a page request is sent, and cleared by appendCachedData or by a failed response;
	 * while it is true, cacheInBackground starts no new request.
	 */
	private boolean isLoading;
	
	/**
	 * Starts true so the first scroll may fetch; the receiver clears it when a page comes back
	 * short, which marks the last page.
	 */
	private boolean showLoading;
	
	private String searchQuery;
	
	private Cursor cursor;
	private final int apiId;
	
	public EndlessContactListAdapter(int contentType, String contactTypes,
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
				// A page of 15 results gives -5, so paging stops; 20 or more results keep it on.
				if (result.size() - 20 < 0) {
					showLoading = false;
				} else {
					showLoading = true;
				}
				// The count-down comes after showLoading is updated, so the background thread sees
				// the new value when it re-checks getShowLoading.
				latch.countDown();
			}
			
			@Override
			public boolean onFailure(boolean post, JsonNode result) {
				// Releases the waiting background thread at once, instead of leaving it blocked
				// for the full 120 seconds.
				latch.countDown();
				isLoading = false;
				return false;
			}
		};
	}

	@Override
	protected boolean cacheInBackground() {
		// flag both gates the fetch and is the return value that tells the endless adapter whether
		// more rows may follow.
		boolean flag = getShowLoading();
		try {
			if (flag && !isLoading) {
				// A fresh latch per request keeps an earlier response's count-down from releasing
				// this wait.
				latch = new CountDownLatch(1);
				// A non-empty query selects the search variants. contentType 0 uses the user
				// contacts call, and any other value uses the space call with apiId and
				// contactTypes. The offset is the current row count, so a list of 20 rows asks for
				// results from 20 on.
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
				// The timeout result is not checked; the cursor is reloaded whether or not a
				// response arrived.
				latch.await(120, TimeUnit.SECONDS);
				
				cursor = loadNewCursor();
				// Re-checked after the query, so a short last page makes this call return false
				// and ends paging.
				flag = getShowLoading();	
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		}
		return flag;
	}

	@Override
	protected void appendCachedData() {
		// Only a load started by cacheInBackground swaps the cursor; after a failure isLoading is
		// already false and the current cursor stays.
		if (isLoading) {
			changeCursor(cursor);
			isLoading = false;
		}
	}
	
	private boolean getShowLoading() {
		// Needs at least 19 rows, so a first list shorter than that never pages.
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

		// The spinner row appears only while another page may load; otherwise an empty View stands
		// in.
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

		// Wraps each type in quotes for an SQL IN list: "a,b" becomes "'a','b'" after the trailing
		// comma is trimmed.
		String[] arr = contactTypes.split(",");
		StringBuffer strBuffer = new StringBuffer();
		
		for (String str : arr) strBuffer.append("'" + str + "',");
		
		String contactTypeQuery = contactTypes;
		if (strBuffer.length() >= 1) {
			contactTypeQuery = strBuffer.substring(0, strBuffer.length() - 1);
		}
		
		// With no space id, the rows are user contacts of this contentType. With apiId > 0, the
		// filter is the type list plus that space. A search query replaces the content_type filter
		// with a name LIKE match on "%query%".
		String selection = "type=? AND content_type=?";
		String[] args = new String[2];
		args[0] = "user";
		args[1] = String.valueOf(contentType);

		if (apiId > 0) {
			args = new String[2];
			args[0] = String.valueOf(contentType);
			args[1] = String.valueOf(apiId);
			selection = "type IN (" + contactTypeQuery + ") AND content_type=? AND space_id=?";
		}

		if (searchQuery != null && searchQuery.length() > 0) {

			if (apiId > 0) {
				args = new String[2];
				args[0] = "%" + searchQuery + "%";
				args[1] = String.valueOf(apiId);
				selection = "type IN (" + contactTypeQuery + ") AND name LIKE? AND space_id=?";
			} else {
				args = new String[2];
				args[0] = "user";
				args[1] = "%" + searchQuery + "%";
				selection = "type=? AND name LIKE?";
			}
		}
		
		// The limit read from the page state is the one stored at the end of the previous call.
		Cursor cursor = context.getContentResolver().query(
				Podio.CONTENT_URI_CONTACTS.buildUpon()
						.appendQueryParameter("limit", String.valueOf(getPageState().getSqliteTotalLimit()))
						.build(), ContactListFragment.CONTACT_PROJECTIONS,
				selection, args, "name COLLATE NOCASE ASC");
		
		// Stores the next limit as current rows plus 20; 40 rows shown gives 60 for the next
		// query.
		getPageState().setSqliteTotalLimit(getWrappedAdapter().getCount() + 20);
		return cursor;
	}
}
