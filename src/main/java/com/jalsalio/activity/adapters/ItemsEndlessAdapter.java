/*
 * Pages contacts from a REST service into a list that always shows the local contact table.
 * cacheInBackground picks one of four requests by filter and type, then blocks on loadLatch until
 * the receiver counts it down. queryCursor then builds a new cursor from the cache, and
 * appendCachedData swaps it in if loading is still set. The receiver, the background load and the
 * list side share hasMore, loading and loadLatch, while the page state holds the SQLite row limit.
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
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.activity.fragments.ContactListFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.ProfileHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import provider.TableUris;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * Implementation of endless scrolling pattern enhanced for REST APIs and
 * persistent cache.
 * </p>
 * <p>
 * First displays all items in cache and later initiate network call to fetch
 * new data.
 * </p>
 * <p>
 * When network call is completed cursor is updated so the view is bound to new
 * data (over {@link ItemsEndlessAdapter#queryCursor()} )
 * </p>
 */
public class ItemsEndlessAdapter extends EndlessAdapter {

	private Cursor cursor;
	/**
	 * Count of one, renewed before each network request so every page waits for its reply.
	 */
	volatile CountDownLatch loadLatch = new CountDownLatch(1);

	private final Context context;

	private boolean hasMore;

	private volatile boolean loading;

	private String filter;

	private final String types;
	private final int spaceId;
	private final ReceiverWithHandler receiver;
	private final ApiIntents service;
	private final int type;

	public ItemsEndlessAdapter(int type, final String types, int spaceId, final Context context,
			final Cursor cursor) {
		super(new ItemsCursorAdapter(context, cursor));
		this.cursor = cursor;
		// Starts empty, not null, since cacheInBackground calls filter.length().
		this.filter = "";
		this.type = type;
		this.types = types;

		this.context = context;
		this.spaceId = spaceId;
		hasMore = true;
		service = PodioApplication.getService();
		receiver = new ReceiverWithHandler(new Handler(), new ProfileHandler(this.spaceId,
				this.type), context) {
			@Override
			public void onSuccess(JsonNode response) {
				// Fewer than 20 entries, e.g. 12 giving 12 - 20 = -8, means the last page has been
				// reached.
				if ((response.size() - 20) < 0) {
					hasMore = false;
				} else {
					hasMore = true;
				}
				loadLatch.countDown();
			}

			@Override
			public void onResult(int resultCode, String resultData) {
			}

			@Override
			public boolean handleError(boolean triedRefresh, JsonNode response) {
				// Fallback to cache data
				loadLatch.countDown();
				// With loading cleared, appendCachedData leaves the current cursor in place after
				// the error.
				loading = false;
				return false;
			}
		};
	}

	private boolean canLoadMore() {
		return getWrappedAdapter().getCount() >= 19 && hasMore;
	}

	private Cursor queryCursor() {
		String selection = "type=? AND content_type=?";
		String filterTypes = types;

		// TODO: Use regular expression or better code to cleanup this string
		// magic
		StringBuffer fixedTypesString = new StringBuffer();
		// Quotes each comma-separated type for the IN clause: a,b becomes 'a','b', and the
		// trailing comma is then cut, leaving 'a','b'.
		for (String option : types.split(",")) {
			fixedTypesString.append("'" + option + "',");
		}
		if (fixedTypesString.length() >= 1) {
			filterTypes = fixedTypesString.substring(0, fixedTypesString.length() - 1);
		}

		// Four cases: with no space and no filter, user rows of this content type are selected; a
		// positive spaceId selects the listed types in that space. A non-empty filter matches
		// names with LIKE, against user rows or, with a space, against the listed types in that
		// space.
		String[] selectionArgs = { "user", String.valueOf(type) };
		if (spaceId > 0) {
			selection = "type IN (" + filterTypes + ") AND content_type=? AND space_id=?";
			selectionArgs = new String[] { String.valueOf(type), String.valueOf(spaceId) };
		}

		if (filter != null && filter.length() > 0) {
			selection = "type=? AND name LIKE?";
			selectionArgs = new String[] { "user", "%" + filter + "%" };
			if (spaceId > 0) {
				selection = "type IN (" + filterTypes + ") AND name LIKE? AND space_id=?";
				selectionArgs = new String[] { "%" + filter + "%", String.valueOf(spaceId) };
			}
		}

		Cursor c = context.getContentResolver().query(
				TableUris.CONTACT_URI.buildUpon().appendQueryParameter("limit",
						String.valueOf(getPageState().getSqliteTotalLimit())).build(),
				ContactListFragment.PROJECTION, selection, selectionArgs, "name COLLATE NOCASE ASC");
		// The limit sent with this query is the one stored by the previous call; this call stores
		// count + 20 for the next, so with 40 rows shown the next query reads up to 60.
		getPageState().setSqliteTotalLimit(getWrappedAdapter().getCount() + 20);
		return c;
	}

	@Override
	protected void appendCachedData() {
		if (loading) {
			setCursor(cursor);
			loading = false;
		}
	}

	public void setCursor(Cursor cursor) {
		((ItemsCursorAdapter) getWrappedAdapter()).changeCursor(cursor);
	}

	@Override
	protected boolean cacheInBackground() {
		boolean keepOnAppending = canLoadMore();
		try {
			if (keepOnAppending && !loading) {
				// A fresh latch per request, since a latch already counted down would let await
				// return at once.
				loadLatch = new CountDownLatch(1);

				if (filter.length() > 0) {
					// Type 0 asks for all contacts; any other type asks for contacts of the given
					// space, passing the types list.
					if (type == 0) {
						((MainDrawerActivity) context).handleIntent(service.searchContacts(
								getWrappedAdapter().getCount(), filter, true, receiver));
					} else {
						((MainDrawerActivity) context).handleIntent(service.searchSpaceContacts(
								spaceId, getWrappedAdapter().getCount(), types, false, filter,
								receiver));
					}
				} else {
					if (type == 0) {
						((MainDrawerActivity) context).handleIntent(service.getContacts(
								getWrappedAdapter().getCount(), receiver));
					} else {
						((MainDrawerActivity) context).handleIntent(service.getContactsByType(
								spaceId, getWrappedAdapter().getCount(), types, receiver));
					}
				}
				loading = true;

				// Returns on countDown or after 120 seconds; either way the cursor is rebuilt from
				// the cache and canLoadMore is checked again.
				loadLatch.await(120, TimeUnit.SECONDS);
				cursor = queryCursor();
				keepOnAppending = canLoadMore();
			}
			return keepOnAppending;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return keepOnAppending;
	}

	public Cursor getCursor2() {
		return ((ItemsCursorAdapter) getWrappedAdapter()).getCursor();
	}

	public void setPageSize(int pageSize) {
	}

	@Override
	protected View getPendingView(final ViewGroup parent) {
		return canLoadMore() ? LayoutInflater.from(context).inflate(
				R.layout.list_view_loading_more, null) : new View(context);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return super.getWrappedAdapter();
	}

	public void removeItem(int position) {
		// Deletes by the list item's id, then re-reads the whole cursor so the row disappears.
		context.getContentResolver().delete(TableUris.CONTACT_URI, "_id=?",
				new String[] { String.valueOf(getItemId(position)) });
		refreshItem(position);
	}

	public void refreshItem(int position) {
		// Requeries with the current filter and swaps in the new cursor; this also moves the
		// stored limit to count + 20.
		setCursor(queryCursor());
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setSpaceFilter(int spaceId) {
	}
}
