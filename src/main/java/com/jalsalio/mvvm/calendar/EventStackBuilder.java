/*
 * Builds a stack of date ranges that all start at one date and reach out by growing offsets for
 * the unit's time frame. PeriodCounter yields 1, 3, 6 and 12 times the frame's value and then
 * ends, so the stack holds four ranges, or none for TimeFrame.BOTH. Each range is inserted at the
 * bottom, which leaves the smallest offset on top for the first pop.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Date;
import java.util.Stack;

public class EventStackBuilder implements StackSource<DateRange> {

  private class PeriodCounter {

    private int count = 0;

    private class PeriodEndException extends Exception {
      private static final long serialVersionUID = -2117658678385803687L;
    }

    public int nextOffset(TimeFrame forTimeFrame) throws PeriodEndException {
      if (forTimeFrame.equals(TimeFrame.BOTH)) {
        throw new PeriodEndException();
      }

      // The count steps 0 → 1 → 3 → 6 → 12 and then throws; the doubling branch covers 3 → 6 and 6
      // → 12.
      if (count == 0) {
        count = 1;
      } else if (count == 12) {
        throw new PeriodEndException();
      } else if (count == 1) {
        count = 3;

      } else {
        count *= 2;
      }
      return count * forTimeFrame.getValue();
    }
  }

  private Date startDate;
  private TimeFrame unit;

  public EventStackBuilder(TimeFrame unit, Date startDate) {
    this.unit = unit;
    this.startDate = startDate;
  }

  @Override
  public Stack<DateRange> getStack() {
    Stack<DateRange> stack = new Stack<DateRange>();
    PeriodCounter c = new PeriodCounter();

    boolean hasStack = true;
    try {
      stack.add(0, new DateRange(startDate, c.nextOffset(unit)));
    } catch (PeriodCounter.PeriodEndException e) {
      hasStack = false;
    }

    while (hasStack) {
      try {
        stack.add(0, new DateRange(startDate, c.nextOffset(unit)));
      } catch (PeriodCounter.PeriodEndException e) {
        hasStack = false;
      }
    }

    return stack;

  }

}
