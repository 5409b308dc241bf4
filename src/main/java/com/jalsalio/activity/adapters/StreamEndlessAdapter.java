/*
 * Pages a conversation stream (all, starred or unread) into a list backed by the local
 * conversation table. cacheInBackground gives the handler the existing row count and sends the
 * stream request with that count as offset. It then blocks on loadLock until the receiver releases
 * it, and queryStream builds a larger cursor that appendCachedData swaps in. The receiver and the
 * background load share hasMore, loading and loadLock, while clicks and refresh are passed to the
 * wrapped adapter.
 */
package com.jalsalio.activity.adapters;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.FilteredHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;

import provider.TableUris;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * Wraps a {@link com.jalsalio.activity.adapters.ConversationListAdapter} and
 * takes care of swapping the cursor from within the
 * {@link #appendCachedData()} method.
 */
public class StreamEndlessAdapter extends EndlessAdapter {

    private final MainDrawerActivity activity;
    /**
     * Built for this stream type; cacheInBackground gives it the existing row count before each
     * request.
     */
    private FilteredHandler handler;

    private Cursor cursor;
    private final int streamType;

    private boolean hasMore;

    private volatile boolean loading;

    private final ApiIntents service;
    private final ReceiverWithHandler receiver;

    // Released by the receiver once a page request has finished
    private Semaphore loadLock = new Semaphore(0);

    public StreamEndlessAdapter(final int streamType, final MainDrawerActivity activity,
            final Cursor cursor, final ListView listView) {
        // Semaphore starts with no permit, so each wait blocks until the request finishes.
        super(new ConversationListAdapter(streamType, activity, cursor, listView));
        this.cursor = cursor;
        this.activity = activity;
        this.streamType = streamType;

        hasMore = true;
        service = PodioApplication.getService();
        handler = new FilteredHandler(streamType);

        receiver = new ReceiverWithHandler(new Handler(), handler, activity) {
            @Override
            public void onSuccess(JsonNode response) {
                // A reply of fewer than 20 conversations, e.g. 7 giving 7 - 20 = -13, ends paging.
                if ((response.size() - 20) < 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                loadLock.release();
            }

            @Override
            public void onResult(int resultCode, String resultData) {
            }

            @Override
            public boolean handleError(boolean triedRefresh, JsonNode response) {
                // Fallback to cache data
                loadLock.release();
                // Clearing loading keeps the old cursor in place, since appendCachedData then does
                // nothing.
                loading = false;
                return false;
            }
        };
    }

    /**
     * Type 1 asks for starred and type 2 for unread conversations; any other value asks for all,
     * each with the current row count as offset.
     */
    private Intent createStreamIntent() {
        int keepExisting = getWrappedAdapter().getCount();
        switch (streamType) {
        case 1:
            return service.getConversationsByType("starred", keepExisting,
                            receiver);
        case 2:
            return service.getConversationsByType("unread", keepExisting,
                            receiver);
        default:
            return service.getConversations(keepExisting, receiver);
        }
    }

    private boolean canLoadMore() {
        // Loads only between 19 and 249 rows and while the last reply was full; 250 rows or a
        // short first page stop paging.
        return (getWrappedAdapter().getCount() >= 19)
                && (getWrappedAdapter().getCount() < 250) && hasMore == true;
    }

    private Cursor queryStream() {
        String selection = null;
        String[] selectionArgs = null;
        // Types 1 and 2 filter on starred or unread equal to 1; other types leave the selection
        // null and read every conversation.
        switch (streamType) {
        case 1:
            selection = "starred=?";
            selectionArgs = new String[] { "1" };
            break;
        case 2:
            selection = "unread=?";
            selectionArgs = new String[] { "1" };
            break;
        }
        // The limit grows by one page: with 40 rows shown the query returns up to 60
        // conversations, most recent event first.
        int count = getWrappedAdapter().getCount();
        return activity
                .getContentResolver()
                .query(TableUris.CONVERSATION_URI
                                .buildUpon()
                                .appendQueryParameter("limit",
                                                String.valueOf(count + 20))
                                .build(), null, selection, selectionArgs,
                        "last_event_on DESC");
    }

    @Override
    protected void appendCachedData() {
        if (loading) {
            setCursor(cursor);
            loading = false;
        }
    }

    @Override
    protected boolean cacheInBackground() {
        boolean keepOnAppending = canLoadMore();
        try {
            if (keepOnAppending && !loading) {
                handler.setKeepExisting(getWrappedAdapter().getCount());
                // Drops any permit left by an earlier release, such as one that came after a
                // timed-out wait, so this wait ends only for this request.
                loadLock.drainPermits();
                activity.handleIntent(createStreamIntent());
                loading = true;
                // After a release or after 120 seconds the stream is re-read from the cache either
                // way.
                loadLock.tryAcquire(120, TimeUnit.SECONDS);

                cursor = queryStream();
                keepOnAppending = canLoadMore();
            }
            return keepOnAppending;
        } catch (InterruptedException e1) {
            // On interruption the stack trace is printed and the value computed before the request
            // is returned.
            e1.printStackTrace();
        }
        return keepOnAppending;
    }

    public void setCursor(Cursor cursor) {
        getWrappedAdapter().changeCursor(cursor);
    }

    public Cursor getCursor4() {
        return getWrappedAdapter().getCursor();
    }

    @Override
    protected View getPendingView(final ViewGroup parent) {
        return canLoadMore() ? LayoutInflater.from(activity).inflate(
                R.layout.list_view_loading_more, null) : new View(activity);
    }

    @Override
    public ConversationListAdapter getWrappedAdapter() {
        return (ConversationListAdapter) super.getWrappedAdapter();
    }

    /**
     * Click, long press and refresh are all handled by the wrapped adapter.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getWrappedAdapter().openConversationItem(parent, view, position, id);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return getWrappedAdapter().onItemLongPress(parent, view, position, id);
    }

    public void refresh() {
        getWrappedAdapter().reloadConversations();
    }

}
