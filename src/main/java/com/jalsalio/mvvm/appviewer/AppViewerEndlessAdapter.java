package com.jalsalio.mvvm.appviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Endless list that asks for the next page on the loader's background thread and blocks there
 * until addItems hands the entries over, or until 120 seconds pass.
 */
public class AppViewerEndlessAdapter extends EndlessAdapter {
    private final Context context;
    private ItemSelectionCallback pageListener;
    private volatile boolean hasPendingLoad;
    private int pageNumber;
    private Semaphore waitSignal = new Semaphore(0);
    private List<ListEntry> pendingItems;

    public AppViewerEndlessAdapter(Context context, List<ListEntry> items, ItemSelectionCallback listener) {
        super(new AppViewerAdapter(context, items));
        this.context = context;
        this.pageListener = listener;
        pageNumber = 0;
        resetPending();
    }

    private boolean canLoadMore() {
        // Loading stops once 250 entries are shown (headers included) or the listener reports no
        // more pages.
        return (getWrappedAdapter().getCount() < 250 && pageListener.isReady());
    }

    private void resetPending() {
        pendingItems = new ArrayList<ListEntry>();
    }

    @Override
    protected void appendCachedData() {
        if (hasPendingLoad) {
            // Replaces the whole item list, because each delivery carries all loaded entries, not
            // just the new page.
            getWrappedAdapter().setItems(pendingItems);
            hasPendingLoad = false;
            resetPending();
        }
    }

    @Override
    public AppViewerAdapter getWrappedAdapter() {
        return (AppViewerAdapter) super.getWrappedAdapter();
    }

    public void addItems(List<ListEntry> entries) {
        // A pending load means cacheInBackground is waiting or about to wait, so the entries are
        // parked for appendCachedData and the waiter is released. Otherwise they are applied directly.
        if (hasPendingLoad) {
            pendingItems = entries;
            waitSignal.release();
        }
        else {
            getWrappedAdapter().setItems(entries);
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean cacheInBackground() {
        boolean shouldEndOtherwiseRepeatQuery = canLoadMore();
        if (shouldEndOtherwiseRepeatQuery) {
            try {
                if (!hasPendingLoad) {
                    // Pages start at 1 here; page 0 is requested by the fragment on refresh.
                    hasPendingLoad = true;
                    pageListener.onPositionSelected(++pageNumber);

                    // We should evaluate this before waiting on the lock below,
                    // since the selection callback may have set this to false
                    // again.
                    shouldEndOtherwiseRepeatQuery = canLoadMore();
                    // On a timeout hasPendingLoad is cleared, so the shown entries are kept and
                    // entries that arrive later are applied directly.
                    if (!waitSignal.tryAcquire(120, TimeUnit.SECONDS)) {
                        hasPendingLoad = false;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return shouldEndOtherwiseRepeatQuery;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        return canLoadMore() ? LayoutInflater.from(context)
                                             .inflate(R.layout.list_view_loading_more, null)
                                             : new View(context);
    }
}
