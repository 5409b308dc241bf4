/*
 * Tracks the earliest and latest dates calendar fetches have reached, with both starting at the
 * moment of construction. An update is accepted only when it moves a bound strictly outward, and
 * each update method returns whether it was applied.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class DateSpanState {

    /**
     * Both bounds start at creation time, so the first past and future fetches both grow out from
     * now.
     */
    private Date lastPastDateAttempt = Calendar.getInstance().getTime();
    private Date lastFutureDateAttempt = Calendar.getInstance().getTime();

    public Date getLastFutureDateAttempt() {
        return lastFutureDateAttempt;
    }

    public Date getLastPastDateAttempt() {
        return lastPastDateAttempt;
    }

    /**
     * Requires a non-null date strictly later than the current end; an equal date is rejected, so
     * reporting the same end again changes nothing.
     */
    private boolean isFutureInputValid(Date newFutureDate) {
        return newFutureDate != null && !newFutureDate.before(this.lastFutureDateAttempt) && !newFutureDate.equals(this.lastFutureDateAttempt);
    }

    /**
     * Mirror of the future check: the date must be non-null and strictly earlier than the current
     * start.
     */
    private boolean isPastInputValid(Date newpastDate) {
        return newpastDate != null && !newpastDate.after(this.lastPastDateAttempt) && !newpastDate.equals(this.lastPastDateAttempt);
    }

    /**
     * All or nothing: a new earlier start paired with an unchanged end returns false and leaves
     * the start as it was.
     */
    public boolean updateBothDates(Date newpastDate, Date newFutureDate) {
        boolean result;
        if (isPastInputValid(newpastDate) && isFutureInputValid(newFutureDate)) {
            this.lastPastDateAttempt = newpastDate;
            this.lastFutureDateAttempt = newFutureDate;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean updateFutureDate(Date newFutureDate) {
        boolean result;
        if (!isFutureInputValid(newFutureDate)) {
            result = false;
        } else {
            this.lastFutureDateAttempt = newFutureDate;
            result = true;
        }
        return result;
    }

    public boolean updatePastDate(Date newpastDate) {
        boolean result;
        if (!isPastInputValid(newpastDate)) {
            result = false;
        } else {
            this.lastPastDateAttempt = newpastDate;
            result = true;
        }
        return result;
    }

}
