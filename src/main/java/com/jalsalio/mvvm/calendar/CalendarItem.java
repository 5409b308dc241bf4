/*
 * Base for calendar list rows: each item has a fixed ItemType and an optional date, sorts by that
 * date, and maps to a DayKey so rows can be grouped by day.
 */
package com.jalsalio.mvvm.calendar;

import android.content.Context;

import com.jalsalio.application.PodioApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class CalendarItem implements Comparable<CalendarItem> {

	public enum ItemType {
		EVENT(0), HEADER(1), EMPTY_EVENT(2), LOADING(3);

		private int id;

		ItemType(int id) {
			this.id = id;
		}

		/**
		 * Walks values() in declaration order, so the result is always [0, 1, 2, 3].
		 */
		public static List<Integer> getAllIds() {
			List<Integer> ids = new ArrayList<Integer>();
			for (ItemType itemType : new ArrayList<ItemType>(
					Arrays.asList(ItemType.values()))) {
				ids.add(itemType.getId());
			}
			return ids;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Enum used to indicate whether the calendar item represents an event,
	 * header, empty event or loading item.
	 */
	private ItemType type;
	private Date date;

	/**
	 * Leaves the date null until a subclass calls setDate.
	 */
	public CalendarItem(ItemType type) {
		this.type = type;
	}

	public CalendarItem(ItemType type, Date date) {
		this.type = type;
		this.date = date;
	}
	
	@Override
	public int compareTo(CalendarItem another) {
		// Compares by date alone, so two items on one day sort by their time to the millisecond.
		return this.date.compareTo(another.date);
	}

	protected Context getContext() {
		return PodioApplication.getAppContext();
	}

	/**
	 * Each call builds a new key; equal days give equal keys, so it works as a map key.
	 */
	public DayKey getDayKey() {
		return new DayKey(this.date);
	}

	public ItemType getType() {
		return type;
	}
	
	protected void setDate(Date date)
	{
	    this.date = date;
	}
}
