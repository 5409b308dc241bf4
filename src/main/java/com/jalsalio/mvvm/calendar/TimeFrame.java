/*
 * Which side of the range to load; each constant holds -1, 0 or 1.
 */
package com.jalsalio.mvvm.calendar;

public enum TimeFrame {
	BOTH(0),
	PAST(-1),
	FUTURE(1);
	
	private int value;
	
	private TimeFrame(int i) {
		value = i;
	}
	
	public int getValue(){
		return value;
	}
	
}
