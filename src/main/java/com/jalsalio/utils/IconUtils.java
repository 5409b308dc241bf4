package com.jalsalio.utils;

/**
 * App icon lookups by icon number.
 */
public class IconUtils {

	/**
	 * A null number gives 0, no resource.
	 */
	public static int getIconResIdFromNumber(Integer iconNumber) {
		// Null is answered here and never passed on to AppUtils.
		return iconNumber == null ? 0 : AppUtils.getIconResIdFromNumber(iconNumber);
	}
}
