/*
 * Formats and parses numbers with a fixed count of decimals. configure rebuilds the DecimalFormat
 * and records the separators. With grouping on it uses the default locale's symbols; with grouping
 * off it uses English symbols and no grouping separator. parse and formatValue share that one
 * format instance, so both follow the last grouping setting.
 */
package com.jalsalio.mvvm.item.field.number;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberFormatter {

	private int decimals;
	/**
	 * Null means formatValue builds a pattern with no grouping part.
	 */
	private Character groupingSeparator;
	private Character decimalSeparator;
	private DecimalFormat format;

	public NumberFormatter(int decimals) {
		this.decimals = decimals;
		configure(true);
	}
	
	// without grouping, English symbols are used and no grouping separator is applied
	private void configure(boolean enableGrouping) {
		format = (DecimalFormat) NumberFormat.getInstance();
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		// Taken from the default-locale format first and cleared below when grouping is off.
		groupingSeparator = format.getDecimalFormatSymbols().getGroupingSeparator();
		if (!enableGrouping) {
			// English symbols give '.' as the decimal separator.
			format = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
			groupingSeparator = null;
		}
		decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
	}

	public void setGrouping(boolean enableGrouping) {
		configure(enableGrouping);
	}

	public Double parse(String str) {
		try {
			return format.parse(str).doubleValue();
		} catch (ParseException e) {
			Log.e(NumberFormatter.class.getName(), "failed to parse string " + str
					+ " to double: " + Log.getStackTraceString(e));
		}
		// Text that cannot be parsed is logged and yields null rather than an exception.
		return null;
	}

	public String formatValue(double value) {
		String pattern = "";
		if (decimals > 0) {
			pattern += decimalSeparator;
		}
		for (int i = 0; i < decimals; i++) {
			pattern += "0";
		}
		// E.g. two decimals, grouping ',' and decimal '.': ".00" becomes "#,###.00", and 1234.5
		// formats as "1,234.50".
		pattern = (groupingSeparator == null ? "" : ("#" + groupingSeparator + "###")) + pattern;

		// The pattern is written in the format's own localized symbols, so the separators taken
		// from it above must match them.
		format.applyLocalizedPattern(pattern);
		// The pattern has no required integer digit, so this keeps the leading zero: 0.5 gives
		// "0.50", not ".50".
		format.setMinimumIntegerDigits(1);
		return format.format(value);
	}
}
