/*
 * Wraps a StreamListAdapter in an endless list adapter that requests more pages as the list
 * scrolls. cacheInBackground, which the library runs off the main thread, asks the page source for
 * the next page and then blocks on a semaphore until onPageLoaded delivers it or two minutes pass.
 * appendCachedData then puts the pending items into the wrapped adapter. A page that arrives while
 * no request is waiting replaces the items directly.
 */
package com.jalsalio.mvvm.stream.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.stream.StreamItemViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class StreamEndlessAdapter extends EndlessAdapter {

	private static final String LOG_TAG = "StreamEndlessAdapter";

    /**
     * Starts with no permits; each page delivered while a request is waiting releases one, and the
     * blocked background load takes it.
     */
    private Semaphore pageSignal = new Semaphore(0);

    private Context context;
    private List<StreamItemViewModel> pendingItems;
    private StreamPageSource pageSource;

    /**
     * Volatile because both the background load and the delivery path read and write it.
     */
    private volatile boolean awaitingPage;

	public StreamEndlessAdapter(Context context, ResultLauncher launcher,
			List<StreamItemViewModel> items, StreamPageSource pageSource,
			FragmentManager fragmentManager, FilesListener fileCallbacks) {
		super(new StreamListAdapter(context, launcher, pageSource, items,
				fragmentManager, fileCallbacks));
		this.context = context;
		this.pageSource = pageSource;
		resetPending();
	}

	/**
     * Check if the supplied source has more pages and hasn't reached the maximum scroll length of 250
     * items.
     *
     * @return {@code true} if more pages can be loaded in, otherwise {@code false}.
     */
    private boolean canLoadMore() {
    	// Loading stops once the wrapped adapter holds 250 items or the source reports no more
    	// pages.
    	return getWrappedAdapter().getCount() < 250 && pageSource.hasMore();
    }

    private void resetPending(){
    	pendingItems = new ArrayList<StreamItemViewModel>();
    }

    /* (non-Javadoc)
	 * @see com.commonsware.cwac.endless.EndlessAdapter#appendCachedData()
	 */
	@Override
	protected void appendCachedData() {
		if (awaitingPage) {
			// The pending list replaces the wrapped adapter's list rather than being appended to
			// it.
			getWrappedAdapter().setItems(pendingItems);
			awaitingPage = false;
			resetPending();
		}
	}

    @Override
    public StreamListAdapter getWrappedAdapter() {
        return (StreamListAdapter)super.getWrappedAdapter();
    }

    public void onPageLoaded(List<StreamItemViewModel> items) {
    	if (awaitingPage) {
    		pendingItems = items;
        	pageSignal.release();
    	} else {
    		getWrappedAdapter().setItems(items);
    		notifyDataSetChanged();
    	}
	}

    @Override
    protected boolean cacheInBackground() {
    	boolean canLoadMore = canLoadMore();

    	if (canLoadMore) {
    		try {
	    		if (!awaitingPage) {
		    		// Start page loading.
	    			awaitingPage = true;
	    			pageSource.getNextPage();

	    			canLoadMore = canLoadMore();

	    			// Wait until the requested page is delivered.
	    			if (!pageSignal.tryAcquire(120, TimeUnit.SECONDS)) {
	    				awaitingPage = false;
	    			}
	    		}
    		} catch (InterruptedException e) {
    			Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
    	}

        // The value checked right after the request tells the library whether to keep appending.
        return canLoadMore;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
    	View view = null;

    	// The loading row appears only while more can load; otherwise an empty View ends the list.
    	if (canLoadMore()) {
        	view = LayoutInflater.from(context).inflate(
                    R.layout.list_view_loading_more, null);

    	} else {
    		view = new View(context);
    	}

        return(view);
    }

}
