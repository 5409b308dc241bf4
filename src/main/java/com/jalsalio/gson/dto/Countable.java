/*
 * Interface with a single method that returns a count; NotificationCount implements it.
 */
package com.jalsalio.gson.dto;

public interface Countable {

	public int getCount();
}
