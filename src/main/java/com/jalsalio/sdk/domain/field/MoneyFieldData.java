/*
 * Models a money field. Each value keeps its currency code and amount as unparsed strings, and the
 * Configuration lists the currencies allowed.
 */
package com.jalsalio.sdk.domain.field;

import java.util.ArrayList;
import java.util.List;

/**
 * A money field; each value is an amount as decimal text with its currency code.
 */
public class MoneyFieldData extends Field2<MoneyFieldData.MoneyValue, MoneyFieldData.Configuration> {

	public static class MoneyValue extends Field2.FieldValue {

		private String currency, value;

		public MoneyValue(String currency, String value) {
			this.currency = currency;
			this.value = value;
		}

		public String getCurrency() {
			return currency;
		}

		public String getValue() {
			return value;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		public List<String> getAllowedCurrencies() {
			// Returns a fresh empty list when no currencies are configured, so adding to that
			// result stores nothing.
			return settings != null && settings.allowed_currencies != null ? settings.allowed_currencies : new ArrayList<String>();
		}

		private static class Settings {
			private List<String> allowed_currencies;
		}
	}

}
