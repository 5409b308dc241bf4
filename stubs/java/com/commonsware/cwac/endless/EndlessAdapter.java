// Stand-in for CWAC EndlessAdapter (not served): wraps a ListAdapter and loads more rows when its pending row is shown.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EndlessAdapter extends BaseAdapter {

    private static final String TAG = "EndlessAdapter";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ListAdapter wrapped;
    private final boolean pendingAtTop;
    private final ListView listView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean keepOnAppending = true;
    private boolean loading;
    private View pendingView;
    private PageState pageState = new PageState(20);

    public EndlessAdapter(ListAdapter wrapped) {
        this(wrapped, false, null);
    }

    public EndlessAdapter(ListAdapter wrapped, boolean keepOnAppending) {
        this(wrapped, false, null);
        this.keepOnAppending = keepOnAppending;
    }

    /**
     * With pendingAtTop the pending row is the first row and more rows come in above; the list
     * view then keeps the rows that were shown in place.
     */
    public EndlessAdapter(ListAdapter wrapped, boolean pendingAtTop, ListView listView) {
        this.wrapped = wrapped;
        this.pendingAtTop = pendingAtTop;
        this.listView = listView;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                EndlessAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                EndlessAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    /**
     * CWAC's adapter throws here unless a pending-row layout resource was given to its
     * constructor; this stub instead returns an indeterminate ProgressBar, so a subclass that does
     * not override this still gets a pending row.
     */
    protected View getPendingView(ViewGroup parent) {
        ProgressBar progress = new ProgressBar(parent.getContext());
        progress.setIndeterminate(true);
        return progress;
    }

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public PageState getPageState() {
        return pageState;
    }

    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    public void restartAppending() {
        keepOnAppending = true;
    }

    private boolean hasPendingRow() {
        return keepOnAppending;
    }

    private boolean isPendingPosition(int position) {
        if (!hasPendingRow()) {
            return false;
        }
        return pendingAtTop ? position == 0 : position == wrapped.getCount();
    }

    private int toWrappedPosition(int position) {
        return pendingAtTop && hasPendingRow() ? position - 1 : position;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (hasPendingRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : wrapped.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : wrapped.getItemId(toWrappedPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && wrapped.isEnabled(toWrappedPosition(position));
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty() && !hasPendingRow();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingPosition(position)) {
            if (pendingView == null || !loading) {
                pendingView = getPendingView(parent);
            }
            if (!loading) {
                startLoading();
            }
            return pendingView;
        }
        return wrapped.getView(toWrappedPosition(position), convertView, parent);
    }

    private void startLoading() {
        loading = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean more;
                try {
                    more = cacheInBackground();
                } catch (Exception e) {
                    Log.e(TAG, "Loading more rows failed", e);
                    more = false;
                }
                final boolean result = more;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(result);
                    }
                });
            }
        });
    }

    private void onLoaded(boolean more) {
        int before = wrapped.getCount();
        int firstVisible = listView != null ? listView.getFirstVisiblePosition() : 0;
        View firstChild = listView != null ? listView.getChildAt(0) : null;
        int top = firstChild != null ? firstChild.getTop() : 0;

        boolean hadPendingRow = hasPendingRow();
        keepOnAppending = more;
        appendCachedData();
        loading = false;
        pendingView = null;
        notifyDataSetChanged();

        if (pendingAtTop && listView != null) {
            int shift = wrapped.getCount() - before - (hadPendingRow && !more ? 1 : 0);
            if (shift != 0) {
                listView.setSelectionFromTop(Math.max(0, firstVisible + shift), top);
            }
        }
    }

    public static class PageState {

        private final int pageSize;
        private int sqliteTotalLimit;

        public PageState(int pageSize) {
            this.pageSize = pageSize;
            this.sqliteTotalLimit = pageSize;
        }

        public int getSqliteTotalLimit() {
            return sqliteTotalLimit;
        }

        public void setSqliteTotalLimit(int sqliteTotalLimit) {
            this.sqliteTotalLimit = sqliteTotalLimit;
        }

        public void resetSqliteTotalLimit() {
            sqliteTotalLimit = pageSize;
        }
    }
}
