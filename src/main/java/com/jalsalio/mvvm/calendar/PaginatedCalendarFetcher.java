/*
 * Fetches calendar events page by page from a stack of requests supplied by a backoff strategy,
 * skipping pages that come back empty. It is its own fetch listener: each result pops the finished
 * request, then either fetches the next request on the stack or hands the result to the caller's
 * listener. A new paged fetch replaces the listener and stack, so each instance tracks one fetch
 * at a time.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.sdk.domain.CalendarEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Stack;

public class PaginatedCalendarFetcher extends CalendarFetcher implements CalendarFetcher.OnCalendarFetchFinishListener {

    private CalendarFetcher.OnCalendarFetchFinishListener pageFetchFinishListener;
    Stack<CalendarRequest> requestStack;
    
    public PaginatedCalendarFetcher () {
        super();
    }
    
    public PaginatedCalendarFetcher (int spaceId) {
        super(spaceId);
    }
    
    @Override
    public void onCalendarFetchFinish(Collection<CalendarEvent> events, CalendarRequest successRequest) {
        if (events == null) {
            // A null result is passed on as an empty list without popping, which ends the paging.
            pageFetchFinishListener.onCalendarFetchFinish(Arrays.<CalendarEvent>asList(), successRequest);
        } else {
            requestStack.pop();
            // With three requests and the first two pages empty, the third page's result goes to
            // the caller whether it is empty or not.
            if (events.size() == 0 && requestStack.size() != 0) {
                CalendarRequest topRequest = requestStack.peek();
                super.fetchCalendarEvents(topRequest);
            } else {
                pageFetchFinishListener.onCalendarFetchFinish(events, successRequest);
            }
        }
    }

    public void pagedCalendarEventsFetch(BackoffStrategy<CalendarRequest> backoffStrategy, 
            OnCalendarFetchFinishListener pageFetchFinishListener, int priority) throws NullPointerException {
        this.pageFetchFinishListener = pageFetchFinishListener;
        this.requestStack = backoffStrategy.getRequestStack();
        // A missing or empty stack is reported as the declared NullPointerException.
        if (requestStack == null || requestStack.isEmpty()) {
            throw new NullPointerException("no request stack was provided!");
        }
        // Peeked, not popped: the request stays on the stack until its result arrives.
        CalendarRequest request = this.requestStack.peek();
        fetchCalendarEvents(request.from(), request.to(), this, priority);
    }
    
}
