package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.StreamItemHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * This class extends EndlessAdapter and implements the logic behind the Endless
 * loading triggered when scrolling down the stream list. The basis is taken
 * from Endless Android library, but the logic is chanded to work with content
 * provider. With extending EndlessAdapter for our StreamListAdapter we can
 * handle effectively the paging
 * 
 */
public class EndlessStreamListAdapter extends EndlessAdapter {

	private final int apiId;
	private final API api;
	private final DataReceiver receiver;
	private final int contentType;
	private final Context context;
	private boolean showLoading;

	private Cursor cursor;
	private Semaphore sem = new Semaphore(0);
	private boolean isLoading;

	/**
	 * This constructor will setup the list adapter from which this endless
	 * class will work
	 * 
	 * @param contentType
	 *            The content type active in this list 0 for org, 1 for space
	 * @param apiId
	 *            id of the active organization or space
	 * @param context
	 *            activity context
	 * @param cursor
	 *            this is the data source from which rows are made
	 */
	public EndlessStreamListAdapter(int contentType, int apiId, Context context, Cursor cursor) {
		// Rows come from a content-provider cursor. New pages are written to the provider by
		// StreamItemHandler and then read back with a larger query limit.
		super(new StreamListAdapter(context, cursor));
		this.cursor = cursor;
		this.contentType = contentType;
		this.context = context;
		this.apiId = apiId;

		showLoading = true;
		api = PodioApplication.getAPI();

		// The Handler is created on the constructing thread, so the callbacks are delivered there.
		receiver = new DataReceiver(new Handler(), new StreamItemHandler(contentType, apiId),
				context) {

			@Override
			public void onChildPostExecute(JsonNode node) {

				// The stream page size is 10. A shorter page stops paging.
				if ((node.size() - 10) >= 0) {
					showLoading = true;
				} else {
					showLoading = false;
				}
				sem.release();
			}

			@Override
			public boolean onFailure(boolean expired, JsonNode node) {
				sem.release();
				// Clears the flag on failure so that a later scroll can try again.
				isLoading = false;
				return false;
			}

			@Override
			public void onServerResponse(int responseCode, String responseText) {

			}

		};
	}

	@Override
	public void appendCachedData() {
		// Swaps in the cursor that cacheInBackground loaded. This only happens after a fetch.
		if (isLoading) {
			changeCursor(cursor);
			isLoading = false;
		}

	}

	@Override
	protected boolean cacheInBackground() {
		boolean more = getShowLoading();
		try {
			if (more && !isLoading) {
				final PodioActivity activity = (PodioActivity) context;
				// Content type 0 fetches the organization stream; any other value fetches the
				// space stream. Both start at the current row count.
				if (contentType == 0) {
					activity.startAPIService(api.getOrgStream(apiId, getWrappedAdapter().getCount(),
							receiver));
				} else {
					activity.startAPIService(api.getSpaceStream(apiId, getWrappedAdapter()
							.getCount(), receiver));
				}
				isLoading = true;
				// Waits up to 120 seconds for the handler to store the page. Only then is the
				// provider queried again, so the new rows are included.
				sem.tryAcquire(120, TimeUnit.SECONDS);
				// The new cursor is loaded on the background thread and swapped in later by
				// appendCachedData.
				cursor = loadNewCursor();
				more = getShowLoading();
			}
		} catch (InterruptedException e) {
			// It's okay to ignore this one
			e.printStackTrace();
		}
		return more;
	}

	public void changeCursor(Cursor cursor) {
		getWrappedAdapter().changeCursor(cursor);
	}

	public Cursor getCursor() {
		return getWrappedAdapter().getCursor();
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = null;
		if (getShowLoading()) {
			final LayoutInflater mInflater = LayoutInflater.from(context);
			row = mInflater.inflate(R.layout.list_view_loading_more, null);
		} else {
			row = new View(context);
		}
		return row;
	}

	private boolean getShowLoading() {
		// Paging is offered from 9 to 249 rows, and only while the last page was full.
		return getWrappedAdapter().getCount() >= 9 && getWrappedAdapter().getCount() < 250
				&& showLoading;
	}

	public String getType(int position) {
		return getWrappedAdapter().getType(position);
	}

	public String getTypeId(int position) {
		return getWrappedAdapter().getTypeId(position);
	}

	@Override
	public StreamListAdapter getWrappedAdapter() {
		return (StreamListAdapter) super.getWrappedAdapter();
	}

	private Cursor loadNewCursor() {

		String where = null;
		String[] whereParams = null;
		// When apiId is not positive the query is not filtered, so all stream objects are
		// returned.
		if (apiId > 0) {
			if (contentType == 0) {
				where = "org_id =?";
			} else {
				where = "space_id =?";
			}
			whereParams = new String[] { String.valueOf(apiId) };
		}

		// The limit is the current count plus one page of 10. For example, 30 rows gives limit 40,
		// newest first.
		Cursor c = context.getContentResolver().query(
				Podio.CONTENT_URI_STREAM_OBJECT
						.buildUpon()
						.appendQueryParameter("limit",
								String.valueOf(getWrappedAdapter().getCount() + 10)).build(), null,
				where, whereParams, "last_update_on DESC");
		return c;
	}

}
