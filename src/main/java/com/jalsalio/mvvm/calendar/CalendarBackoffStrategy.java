/*
 * Builds a stack of calendar requests that all share one start date and carry growing offsets of
 * 1, 3, 6 and 12, each multiplied by the direction's time-unit vector. getRequestStack drives a
 * fresh BackoffCalculator in a loop until the calculator throws EndOfTimeReachedException, which
 * is the only way the loop ends.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Date;
import java.util.Stack;

/**
 * Creates a CalendarRequest Stack with dates in a familiar human time backstep
 * frequency for scheduling events. (i.e. 1, 3, 6, 12 time units)
 */
public class CalendarBackoffStrategy implements BackoffStrategy<CalendarRequest> {
	private Date startTime;
	private TimeDirection timeDirection;

	public CalendarBackoffStrategy(TimeDirection timeDirection, Date startTime) {
		this.timeDirection = timeDirection;
		this.startTime = startTime;
	}

	@Override
	public Stack<CalendarRequest> getRequestStack() {
		Stack<CalendarRequest> requests = new Stack<CalendarRequest>();
		BackoffCalculator backoffCalculator = new BackoffCalculator();
		try {
			while (true) {
				// Inserting at index 0 puts each newer request beneath the older ones, so the top
				// of the stack holds the offset-1 request and pop yields 1, 3, 6, 12 in that
				// order.
				requests.add(0, new CalendarRequest(startTime, backoffCalculator
						.getNextBackoff(this.timeDirection)));
			}
		} catch (BackoffCalculator.EndOfTimeReachedException e) {
			// At this point we bounced off the edge of calendar time
		}
		return requests;
	}
	
	private class BackoffCalculator {

		private int lastUsedBackoffvalue = 0;
		
		private class EndOfTimeReachedException extends Exception {
			
			private static final long serialVersionUID = -2117658678385803687L;
		}

		/**
		 * The value steps from 0 to 1 and from 1 to 3, then doubles from 3 to 6 and from 6 to 12,
		 * and the call after 12 throws; BOTH throws at once, so that direction yields an empty
		 * stack.
		 */
		public int getNextBackoff(TimeDirection timeDirection) throws EndOfTimeReachedException {
			if (timeDirection.equals(TimeDirection.BOTH)) {
				throw new EndOfTimeReachedException();
			}
			if (this.lastUsedBackoffvalue == 0) {
				this.lastUsedBackoffvalue = 1;
			} else if (this.lastUsedBackoffvalue == 12) {
				throw new EndOfTimeReachedException();
			} else if (this.lastUsedBackoffvalue == 1) {
				this.lastUsedBackoffvalue = 3;
			} else {
				this.lastUsedBackoffvalue *= 2;
			}
			return (this.lastUsedBackoffvalue * timeDirection.getTimeUnitVector());
		}
	}
}
