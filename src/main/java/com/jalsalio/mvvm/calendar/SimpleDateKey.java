/*
 * Identifies a calendar day by year and day of year in the default time zone, ignoring the time of
 * day, so events on the same day compare and hash as equal.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class SimpleDateKey implements Comparable<SimpleDateKey> {

    private int dayOfYear;
    private int year;

    public SimpleDateKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        year = cal.get(Calendar.YEAR);
    }

    @Override
    public int compareTo(SimpleDateKey another) {
        // Starts at -1 and changes only when this key is not earlier. A later year gives 1; in the
        // same year the day decides, so day 40 against 40 gives 0 and 41 against 40 gives 1.
        int result = -1;
        if (this.year >= another.year) {
            if (this.year > another.year) {
                result = 1;
            } else {
                if (this.dayOfYear >= another.dayOfYear) {
                    result = (this.dayOfYear > another.dayOfYear) ? 1 : 0;
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Agrees with compareTo returning 0 and with hashCode, so keys behave the same in sorted
        // and hashed collections.
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            SimpleDateKey other = (SimpleDateKey) obj;
            if (dayOfYear != other.dayOfYear) {
                result = false;
            } else if (year != other.year) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + dayOfYear;
        result = prime * result + year;
        return result;
    }

    /**
     * Starts from the current moment, so the time of day and time zone come from now and only day
     * of year and year are replaced.
     */
    public Calendar toCalendarDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, this.dayOfYear);
        cal.set(Calendar.YEAR, this.year);
        return cal;
    }
}
