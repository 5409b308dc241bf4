/*
 * Holds the parts and coordinates of an address. The text getters return fields as they are,
 * possibly null.
 */
package com.jalsalio.sdk.domain;

/**
 * An address as the API's location lookup resolves it, with its parts and coordinates.
 */
public class Address {

	private String formatted, street_number, street_name, postal_code, city, state, country;
	private Double lat, lng;

	public String getFormatted() {
		return formatted;
	}

	public String getStreetNumber() {
		return street_number;
	}

	public String getStreetName() {
		return street_name;
	}

	public String getPostalCode() {
		return postal_code;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * A missing latitude reads as 0, so it cannot be told apart from a real latitude of 0; getLng
	 * does the same.
	 */
	public double getLat() {
		return lat != null ? lat : 0d;
	}

	public double getLng() {
		return lng != null ? lng : 0d;
	}

}
