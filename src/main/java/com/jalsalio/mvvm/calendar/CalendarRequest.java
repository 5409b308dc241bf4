/*
 * Holds one date range to fetch, given either as explicit from/to dates or as a start date plus a
 * month offset.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarRequest {

    private Date startDate;
    private Date endDate;

    public CalendarRequest(Date from, Date to) {
        this.startDate = from;
        this.endDate = to;
    }
    
    /**
     * A negative offset reaches backward, so the given date becomes the end: date D with -2 gives
     * D minus two months to D, and with +2 gives D to D plus two months.
     */
    public CalendarRequest(Date startDate, int backoffInMonths) {
        if (backoffInMonths < 0) {
            this.endDate = startDate;
            this.startDate = getDateOffSet(startDate, backoffInMonths);
        } else {
            this.endDate = getDateOffSet(startDate, backoffInMonths);
            this.startDate = startDate;
        }
    }

    public Date from() {
        return startDate;
    }

    /**
     * Calendar.add clamps the day, so the 31st plus one month lands on the last day of a shorter
     * month.
     */
    private Date getDateOffSet(Date startDate, int backoffInMonths) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.MONTH, backoffInMonths);
        return cal.getTime();
    }

    public Date to() {
        return endDate;
    }
}
