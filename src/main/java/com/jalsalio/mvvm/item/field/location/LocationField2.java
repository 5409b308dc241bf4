/*
 * Holds one editable address for a field, built either from a geocoded Address, from a stored
 * location value or empty, and keeps a single display string in step with its parts. Each part
 * setter marks the map as out of sync and rebuilds the display text by joining street, postal code
 * and city, state and country. setManualValue instead replaces all parts with free text.
 * Coordinates use Double.MIN_VALUE as the "not set" marker, which isBlank, hasCoordinates and
 * openInMap all test for. openInMap turns the current address into a view intent for a maps app or
 * a web page.
 */
package com.jalsalio.mvvm.item.field.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.Address;
import com.jalsalio.sdk.domain.field.LocationFieldData;
import com.jalsalio.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocationField2 extends BasePresenter {

	public enum AddressOrder {
		POSTALCODE, CITY;
	}

	private String formatted;
	private String value;
	private String streetAddress;
	private String postalCode;
	private String city;
	private String state;
	private String country;

	/**
	 * Both hold Double.MIN_VALUE, the smallest positive double and not a negative number, when no
	 * coordinate is known.
	 */
	private double lat;
	private double lng;

	/**
	 * True only after building from an Address or loading a value that says so; every part setter
	 * and setManualValue clear it.
	 */
	private boolean mapInSync;
	/**
	 * Set only by setManualValue and never reset in this class, so editing a part afterwards
	 * leaves it true.
	 */
	private boolean manual;
	
	// This isn't the nicest approach - but the formatted string gives us a hint about the postalCode / city order
	private AddressOrder order = AddressOrder.POSTALCODE;

	public LocationField2(Address address) {
		value = formatted = address.getFormatted();
		// buildStreetLine and updateOrder both search formatted, so it must be assigned first;
		// updateOrder also needs postalCode and city, hence its call sits after those two
		// assignments.
		buildStreetLine(address);
		postalCode = address.getPostalCode();
		city = address.getCity();
		updateOrder();
		state = address.getState();
		country = address.getCountry();
		lat = address.getLat();
		lng = address.getLng();
		mapInSync = true;
	}

	/**
	 * Order is not recomputed here, so the city line keeps POSTALCODE order if parts are edited
	 * later.
	 */
	public LocationField2(LocationFieldData.LocationValue locationValue) {
		formatted = locationValue.getFormatted();
		streetAddress = locationValue.getStreetAddress();
		postalCode = locationValue.getPostalCode();
		city = locationValue.getCity();
		state = locationValue.getState();
		country = locationValue.getCountry();
		lat = locationValue.getLat();
		lng = locationValue.getLng();
		value = locationValue.getValue();
		mapInSync = locationValue.isMapInSync();
	}

	public LocationField2() {
		formatted = null;
		streetAddress = null;
		postalCode = null;
		city = null;
		state = null;
		country = null;
		lat = Double.MIN_VALUE;
		lng = Double.MIN_VALUE;
		value = null;
		mapInSync = false;
	}

	/**
	 * Returns whichever of postal code and city is set, or both in the detected order; e.g. postal
	 * "1000" and city "Town" give "Town 1000" under CITY order.
	 */
	private String buildCityLine() {
		if (postalCode == null && city == null) {
			return null;
		} else if (postalCode != null && city == null) {
			return postalCode;
		} else if (postalCode == null && city != null) {
			return city;
		} else {
			return order == AddressOrder.POSTALCODE ? postalCode + " " + city : city + " "
					+ postalCode;
		}
	}

	/**
	 * Blank means every text part is null or empty and both coordinates carry the unset marker; a
	 * set coordinate alone makes the address non-blank.
	 */
	private boolean isBlank() {
		if ((streetAddress == null || streetAddress.isEmpty())
				&& (postalCode == null || postalCode.isEmpty())
				&& (city == null || city.isEmpty())
				&& (state == null || state.isEmpty())
				&& (country == null || country.isEmpty())
				&& lat == Double.MIN_VALUE && lng == Double.MIN_VALUE) {
			return true;
		} else {
			return false;
		}
	}

	private void appendSeparator(StringBuilder builder) {
		if (builder.length() > 0) { // Only separate by comma if the string builder has something in it
			builder.append(", ");
		}
	}

	private void updateOrder() {
		// formatted must be non-null whenever postalCode or city is set, since indexOf is called
		// on it. E.g. "Main St 5, Town 1000": the city is found before the postal code, so order
		// becomes CITY; if either is missing from the text, POSTALCODE is used.
		int postalCodeIndex = postalCode != null ? formatted.indexOf(postalCode) : -1;
		int cityIndex = city != null ? formatted.indexOf(city) : -1;
		if (postalCodeIndex == -1 || cityIndex == -1) {
			order = AddressOrder.POSTALCODE;
		} else if (postalCodeIndex < cityIndex) {
			order = AddressOrder.POSTALCODE;
		} else {
			order = AddressOrder.CITY;
		}
		
	}
	
	/**
	 * Recovers the street's word order from the formatted text. When both name and number occur,
	 * the earlier one comes first, e.g. "5 Main St, ..." with name "Main St" and number "5" gives
	 * "5 Main St". When only one occurs it leads and the other follows; when neither occurs, the
	 * name is followed by a non-empty number.
	 */
	private void buildStreetLine(Address address) {
		int streetNameIndex = address.getStreetName() != null ? formatted
				.indexOf(address.getStreetName()) : -1;
		int streetNumberIndex = address.getStreetNumber() != null ? formatted
				.indexOf(address.getStreetNumber()) : -1;
		if (streetNameIndex == -1 || streetNumberIndex == -1) {
			if (streetNameIndex != -1) {
				streetAddress = address.getStreetName()
						+ (address.getStreetNumber() != null ? " "
								+ address.getStreetNumber() : "");
			} else if (streetNumberIndex != -1) {
				streetAddress = address.getStreetNumber()
						+ (address.getStreetName() != null ? " "
								+ address.getStreetName() : "");
			} else {
				if (address.getStreetName() != null) {
					streetAddress = address.getStreetName();
				}
				if (address.getStreetNumber() != null
						&& !address.getStreetNumber().isEmpty()) {
					streetAddress = streetAddress + " "
							+ address.getStreetNumber();
				}
			}
		} else if (streetNameIndex < streetNumberIndex) {
			streetAddress = address.getStreetName() + " "
					+ address.getStreetNumber();
		} else {
			streetAddress = address.getStreetNumber() + " "
					+ address.getStreetName();
		}
	}

	private String buildFormatted() {
		// Coordinates never appear in the text, yet a set coordinate with no text parts makes this
		// return an empty string rather than null.
		if (isBlank()) {
			return null;
		} else {
			StringBuilder builder = new StringBuilder();
			if (streetAddress != null && !streetAddress.isEmpty()) {
				builder.append(streetAddress);
			}
			String cityLine = buildCityLine();
			if (cityLine != null && !cityLine.isEmpty()) {
				// appendSeparator puts ", " only between parts, so street "Main St 5", postal
				// "1000", city "Town" and country "Denmark" give "Main St 5, 1000 Town, Denmark".
				appendSeparator(builder);
				builder.append(cityLine);
			}
			if (state != null && !state.isEmpty()) {
				appendSeparator(builder);
				builder.append(state);
			}
			if (country != null && !country.isEmpty()) {
				appendSeparator(builder);
				builder.append(country);
			}
			return builder.toString();
		}
	}

	public String getCountry() {
		return country;
	}

	public String getFormatted() {
		// Falls back to the raw value, then to an empty string, so callers never get null.
		return formatted != null ? formatted : (value != null ? value : "");
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getState() {
		return state;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public String getValue() {
		return value != null ? value : "";
	}

	public boolean isManual() {
		return manual;
	}

	public boolean hasCoordinates() {
		return lat != Double.MIN_VALUE && lng != Double.MIN_VALUE;
	}

	public boolean isEmpty() {
		return (formatted == null || formatted.isEmpty()) && (value == null || value.isEmpty()) && isBlank();
	}

	public boolean isMapInSync() {
		return mapInSync;
	}

	public void setCity(String city) {
		mapInSync = false;
		this.city = city;
		// Both strings are rebuilt from the parts, so any text set by setManualValue is replaced.
		formatted = buildFormatted();
		value = buildFormatted();
	}

	public void setCountry(String country) {
		mapInSync = false;
		this.country = country;
		formatted = buildFormatted();
		value = buildFormatted();
	}

	public void setPostalCode(String postalCode) {
		mapInSync = false;
		this.postalCode = postalCode;
		formatted = buildFormatted();
		value = buildFormatted();
	}

	public void setState(String state) {
		mapInSync = false;
		this.state = state;
		formatted = buildFormatted();
		value = buildFormatted();
	}

	public void setStreetAddress(String streetAddress) {
		mapInSync = false;
		this.streetAddress = streetAddress;
		formatted = buildFormatted();
		value = buildFormatted();
	}

	/**
	 * Free text wins over all parts: every part and both coordinates are cleared, so later part
	 * setters start from an otherwise blank address.
	 */
	public void setManualValue(String value) {
		this.value = value;
		formatted = value;
		streetAddress = null;
		postalCode = null;
		city = null;
		state = null;
		country = null;
		lat = Double.MIN_VALUE;
		lng = Double.MIN_VALUE;
		manual = true;
		mapInSync = false;
	}

	@Override
	public String toString() {
		return getFormatted();
	}

	public String getCity() {
		return city;
	}
	
	public Intent openInMap(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		try {
			if (AppUtils.isGoogleMapsInstalled(context)) {
				
				// With coordinates, the geo URI is centred on them, and the query carries the
				// coordinates plus the encoded address in parentheses as a label.
				if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE) {
					intent.setData(Uri.parse("geo:" + lat +"," + lng + "?q=" + lat +"," + lng +URLEncoder.encode( "(" + getFormatted() + ")", "UTF-8")));
				} else {
					// Without coordinates, the fixed centre is paired with a query made of the
					// encoded address text.
					intent.setData(Uri.parse("geo:55.673074, 12.564608?q=" +URLEncoder.encode(getFormatted(), "UTF-8")));	
				}
				
			} else {
				// Without the maps app, a web URL with the encoded address as query and zoom level
				// 14 is used instead.
				intent.setData(Uri.parse("https://maps.google.com/maps?q=" + URLEncoder.encode(getFormatted(), "UTF-8") + "&z=14"));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e( LocationField2.class.getName(),Log.getStackTraceString(e));
		}
				
		return intent;
	}
}
