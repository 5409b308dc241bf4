/*
 * Wraps a NotificationListAdapter in an endless list that asks the view model for another page
 * when the user reaches the end. cacheInBackground runs off the main thread: it calls
 * viewModel.getNextPage and blocks on a semaphore until onPageLoaded hands over a result or 120
 * seconds pass. onPageLoaded stores each page in cachedPage, and appendCachedData passes it to the
 * wrapped adapter. When no background load is waiting, onPageLoaded applies the page at once.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class InboxEndlessAdapter extends EndlessAdapter {

	private boolean hasMore;
	private View loadingView;
	private NotificationInboxViewModel viewModel;
	/**
	 * Starts with zero permits, so tryAcquire blocks until onPageLoaded releases one.
	 */
	private Semaphore pageSemaphore = new Semaphore(0);
	/**
	 * Volatile because cacheInBackground writes it on the loader thread and onPageLoaded reads it
	 * on another.
	 */
	private volatile boolean waitingForPage;
	private volatile NotificationInboxViewModel.InboxState cachedPage;
	private boolean loadingFailed;
	private View emptyView;

	public InboxEndlessAdapter(Context context, NotificationInboxViewModel viewModel) {
		super(new NotificationListAdapter(context));
		LayoutInflater inflater = LayoutInflater.from(context);
		this.loadingView = inflater.inflate(R.layout.list_view_loading_more, null);
		this.emptyView = new View(context);
		this.viewModel = viewModel;
	}

	@Override
	public NotificationListAdapter getWrappedAdapter() {
		return (NotificationListAdapter) super.getWrappedAdapter();
	}

	@Override
	protected void appendCachedData() {
		// Each page replaces the wrapped adapter's whole list, because the view model always
		// publishes its full merged list. Clearing cachedPage keeps the same page from being
		// applied twice.
		if (cachedPage != null) {
			getWrappedAdapter().setItems(cachedPage.getItems());
			cachedPage = null;
		}
	}

	public void updateWrappedAdapter(Context context, int position) {
		getWrappedAdapter().onWrappedPageRequested(context, position);
	}

	public void onPageLoaded(NotificationInboxViewModel.InboxState result) {
		if (result != null) {
			this.cachedPage = result;
			hasMore = result.isHasMore();
		}
		if (waitingForPage) {
			pageSemaphore.release();
		} else {
			appendCachedData();
		}
	}

	@Override
	protected boolean cacheInBackground() throws Exception {

		// Returning false tells the endless adapter there is nothing more to load, so it drops the
		// pending row.
		if (hasMore && !waitingForPage) {
			// A page that arrived before this call is appended without requesting another.
			if (cachedPage == null) {
				waitingForPage = true;
				viewModel.getNextPage();

				try {
					pageSemaphore.tryAcquire(120, TimeUnit.SECONDS);
				} catch (InterruptedException ie) {
				}
				waitingForPage = false;
			}

			return true;
		}

		return false;
	}

	public void setReachedEnd(boolean reachedEnd) {
		// Stored in loadingFailed; while it is true, the pending row shows the blank emptyView
		// instead of the loading spinner.
		this.loadingFailed = reachedEnd;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {

		if (hasMore && !loadingFailed) {
			return loadingView;
		} else {
			return emptyView;
		}
	}
}
