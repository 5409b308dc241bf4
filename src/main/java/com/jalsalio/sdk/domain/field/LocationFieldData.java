/*
 * Models a location field. A LocationValue holds either free text alone or a full structured
 * address with coordinates. The Configuration's settings flag says whether the field expects
 * structured input.
 */
package com.jalsalio.sdk.domain.field;

/**
 * A location field; each value is an address, either typed by hand (value only) or structured.
 */
public class LocationFieldData extends Field2<LocationFieldData.LocationValue, LocationFieldData.Configuration> {

	public static class LocationValue extends Field2.FieldValue {

		private String value, formatted, street_address, postal_code, city, state, country;
		private Double lat, lng;
		private Boolean map_in_sync;

		/**
		 * Leaves every structured part null, so getLat and getLng then read 0 and isMapInSync
		 * reads false.
		 */
		public LocationValue(String value) {
			this.value = value;
		}

		public LocationValue(String value, String formatted, String streetAddress, String postalCode, String city,
				String state, String country, double lat, double lng, boolean mapInSync) {
			this.value = value;
			this.formatted = formatted;
			this.street_address = streetAddress;
			this.postal_code = postalCode;
			this.city = city;
			this.state = state;
			this.country = country;
			this.lat = lat;
			this.lng = lng;
			this.map_in_sync = mapInSync;
		}

		public String getValue() {
			return value;
		}

		public String getFormatted() {
			return formatted;
		}

		public String getStreetAddress() {
			return street_address;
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

		public double getLat() {
			// A missing coordinate reads as 0 rather than null.
			return lat != null ? lat : 0d;
		}

		public double getLng() {
			return lng != null ? lng : 0d;
		}

		public boolean isMapInSync() {
			return map_in_sync != null && map_in_sync;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		public Settings getSettings() {
			// Creates and keeps an empty Settings on the first call, so callers never get null and
			// later calls return the same object; isStructured on it reads false.
			if (settings == null) {
				settings = new Settings();
			}
			return settings;
		}

		public static class Settings {

			private Boolean structured;

			public boolean isStructured() {
				// An absent flag reads false.
				return structured != null && structured;
			}
		}
	}

}
