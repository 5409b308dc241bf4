/*
 * Pairs a query string, fixed at construction, with an Address that stays null until setAddress is
 * called.
 */
package com.jalsalio.pojos;

import android.location.Address;

public class Location {
	private Address address;
	private String query;
	
	public Location(String query) {
		this.query = query;
	}
	
	public Address getAddress() {
		return address;
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setAddress(Address address) {
		this.address = address;
	}
}
