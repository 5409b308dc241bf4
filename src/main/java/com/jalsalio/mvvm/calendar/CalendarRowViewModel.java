/*
 * Base for rows of the calendar list. Each row has a type and an index date, which is used for
 * ordering and, through SimpleDateKey, for grouping rows by day.
 */
package com.jalsalio.mvvm.calendar;

import android.content.Context;

import com.jalsalio.application.PodioApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class CalendarRowViewModel implements Comparable<CalendarRowViewModel> {

    public static enum CalendarRowType {
        // Ids are consecutive, starting at 0
        EVENT(0), HEADER(1), EMPTY_EVENT(2), LOADING(3);
        private int id;

        /**
         * Returns the ids of all row types, in declaration order.
         */
        public static List<Integer> getCalendarRowTypeIdList() {
            // Built in values() order, so for the four types the result is [0, 1, 2, 3].
            List<Integer> returnList = new ArrayList<Integer>();
            for (CalendarRowType t : new ArrayList<CalendarRowType>(Arrays.asList(CalendarRowType.values()))) {
                returnList.add(t.getId());
            }
            return returnList;
        }

        CalendarRowType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private CalendarRowType rowType;
    /**
     * Stays null when built with the type-only constructor until setIndexDate is called.
     */
    private Date indexDate;

    public CalendarRowViewModel(CalendarRowType rowType) {
        super();
        this.rowType = rowType;
    }
    
    public CalendarRowViewModel(CalendarRowType rowType, Date indexDate) {
        super();
        this.rowType = rowType;
        this.indexDate = indexDate;
    }
    
    /**
     * Orders by full timestamp, not just by day. Both rows need a non-null index date, or
     * Date.compareTo throws.
     */
    @Override
    public int compareTo(CalendarRowViewModel another) {
        return this.indexDate.compareTo(another.indexDate);
    }
    
    /**
     * Application-wide context for subclasses to load resources.
     */
    protected Context getContext() {
        return PodioApplication.getContext();
    }

    /**
     * Creates a new key on each call. Two rows on the same calendar day get equal keys even at
     * different times.
     */
    public SimpleDateKey getKey() {
        return new SimpleDateKey(this.indexDate);
    }
    
    public CalendarRowType getRowType() {
        return this.rowType;
    }

    protected void setIndexDate(Date indexDate) {
        this.indexDate = indexDate;
    }
}
