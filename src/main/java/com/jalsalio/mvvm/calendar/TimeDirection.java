/*
 * Direction of a calendar fetch, with a unit value: -1 past, 1 future, 0 both.
 */
package com.jalsalio.mvvm.calendar;

public enum TimeDirection {
    BOTH(0),
    PAST(-1),
    FUTURE(1);
    private int timeDirection;

    private TimeDirection(int timeDirection) {
        this.timeDirection = timeDirection;
    }

    public int getTimeUnitVector() {
        return this.timeDirection;
    }

}
