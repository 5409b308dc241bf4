/*
 * Loads calendar events in pages going back and forward from the current date and publishes each
 * successful batch to its observers as a CalendarModelUpdate. fetchData picks the past fetcher,
 * the future fetcher or both, and each fetch gets a backoff strategy seeded from the shared
 * DateSpanState. When a fetch succeeds, its listener widens that span in the fetched direction and
 * then notifies observers. refreshModelData fetches the whole span covered so far in one request,
 * using the priority from the latest fetchData or setPriority call.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.mvvm.Model;
import com.jalsalio.mvvm.ModelSubject;
import com.jalsalio.sdk.domain.CalendarEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class CalendarModel extends ModelSubject<CalendarModel.CalendarModelUpdate> implements
        Model {

    /**
     * Payload handed to observers: the events of one successful fetch, the direction it went, and
     * that request's from/to dates, which can be narrower than everything fetched so far.
     */
    public static class CalendarModelUpdate {

        private Collection<CalendarEvent> events;
        private Date startFetchedDateSpan;
        private Date endFetchedDateSpan;

        private TimeDirection timeDirection;

        public CalendarModelUpdate(Collection<CalendarEvent> events,
                TimeDirection timeDirection, Date startFetchedDateSpan,
                Date endFetchedDateSpan) {
            super();
            this.events = events;
            this.timeDirection = timeDirection;
            this.startFetchedDateSpan = startFetchedDateSpan;
            this.endFetchedDateSpan = endFetchedDateSpan;
        }

        public Date getEndFetchedDateSpan() {
            return endFetchedDateSpan;
        }

        public Collection<CalendarEvent> getEvents() {
            return events;
        }

        public Date getStartFetchedDateSpan() {
            return startFetchedDateSpan;
        }

        public TimeDirection getTimeDirection() {
            return timeDirection;
        }
    }

    private PaginatedCalendarFetcher futureFetcher;
    private PaginatedCalendarFetcher pastFetcher;
    private CalendarFetcher refesher;
    /**
     * Earliest and latest dates reached so far, shared by both paged fetchers and by refresh;
     * DateSpanState only lets it widen.
     */
    private DateSpanState fetchedDateSpan;
    /**
     * Priority of the most recent fetch, reused by refreshModelData.
     */
    private int lastUsedPriority;

    public CalendarModel() {
        super();
        init(0);
    }

    /**
     * The space id given here goes to all three fetchers; the no-arg constructor uses 0.
     */
    public CalendarModel(int spaceId) {
        init(spaceId);
    }

    /**
     * Builds the listener that records a successful fetch and notifies observers. A null event
     * collection becomes an empty list so observers never get null, while a null request is
     * treated as failure and nothing is recorded or sent.
     */
    private CalendarFetcher.OnCalendarFetchFinishListener createFetchFinishListener(
            final TimeDirection timeDirection) {
        return new CalendarFetcher.OnCalendarFetchFinishListener() {

            @Override
            public void onCalendarFetchFinish(
                    Collection<CalendarEvent> events, CalendarRequest successRequest) {
                if (events == null) {
                    events = new ArrayList<CalendarEvent>(1);
                }
                if (successRequest != null) {
                    // BOTH moves both ends, PAST only the start and FUTURE only the end;
                    // DateSpanState ignores any date not strictly beyond the current bound.
                    if (timeDirection == TimeDirection.BOTH) {
                        fetchedDateSpan.updateBothDates(successRequest.from(), successRequest.to());
                    } else if (timeDirection == TimeDirection.PAST) {
                        fetchedDateSpan.updatePastDate(successRequest.from());
                    } else if (timeDirection == TimeDirection.FUTURE) {
                        fetchedDateSpan.updateFutureDate(successRequest.to());
                    }
                  
                    // Observers are notified even when DateSpanState rejected the dates, since its
                    // boolean results are not checked.
                    notifyObservers(new CalendarModelUpdate(events,
                            timeDirection, successRequest.from(), successRequest.to()));
                }
            }
        };

    }

    /**
     * Starts a paged fetch in the given direction. For BOTH, the past and future fetches each
     * report to a CalendarFetcherJoiner built around a single BOTH listener.
     */
    public void fetchData(TimeDirection timeDirection, int priority)
            throws IllegalArgumentException {
        // Stored before dispatch so a later refreshModelData reuses it.
        lastUsedPriority = priority;
        switch (timeDirection) {
            case PAST:
                fetchPastEvents(createFetchFinishListener(timeDirection), priority);
                break;
            case BOTH:
                CalendarFetcherJoiner joinedFetcher = new CalendarFetcherJoiner(
                        createFetchFinishListener(timeDirection));
                fetchPastEvents(joinedFetcher.getPastFetchFinishListener(), priority);
                fetchFutureEvents(joinedFetcher.getFutureFetchFinishListener(), priority);
                break;
            case FUTURE:
                fetchFutureEvents(createFetchFinishListener(timeDirection), priority);
                break;
            default:
                break;
        }
    }

    /**
     * The backoff strategy is seeded with the latest future date reached so far and supplies the
     * request stack the paginated fetcher walks through.
     */
    private void fetchFutureEvents(CalendarFetcher.OnCalendarFetchFinishListener listener, int priority) {
        final CalendarBackoffStrategy backoff = new CalendarBackoffStrategy(
                TimeDirection.FUTURE, fetchedDateSpan.getLastFutureDateAttempt());
        futureFetcher.pagedCalendarEventsFetch(backoff, listener, priority);
    }

    /**
     * Same as the future path, seeded with the earliest past date reached.
     */
    private void fetchPastEvents(CalendarFetcher.OnCalendarFetchFinishListener listener, int priority) {
        final CalendarBackoffStrategy backoff = new CalendarBackoffStrategy(
                TimeDirection.PAST, fetchedDateSpan.getLastPastDateAttempt());
        pastFetcher.pagedCalendarEventsFetch(backoff, listener, priority);
    }

    /**
     * Past and future need separate PaginatedCalendarFetcher instances because each holds only one
     * listener and one request stack at a time, and a BOTH fetch runs both at once.
     */
    private void init(int spaceId) {
        pastFetcher = new PaginatedCalendarFetcher(spaceId);
        futureFetcher = new PaginatedCalendarFetcher(spaceId);
        refesher = new CalendarFetcher(spaceId);
        fetchedDateSpan = new DateSpanState();
    }

    /**
     * One unpaged request over the current span. Its dates equal the stored bounds, so
     * DateSpanState rejects them and the span stays the same, but observers still get the results.
     */
    @Override
    public void refreshModelData() throws IllegalArgumentException {
        refesher.fetchCalendarEvents(fetchedDateSpan.getLastPastDateAttempt(),
                fetchedDateSpan.getLastFutureDateAttempt(), createFetchFinishListener(TimeDirection.BOTH), lastUsedPriority);
    }

    /**
     * Only affects the next refresh; the next fetchData overwrites it.
     */
    public void setPriority(int lastUsedCalendarPriority) {
        lastUsedPriority = lastUsedCalendarPriority;
    }
}
