/*
 * Null-tolerant helpers: they unbox a Boolean with a fallback and treat a null collection as
 * empty.
 */
package com.jalsalio.sdk.internal;

import java.util.Collection;

public class Utils {

	public static boolean getNative(Boolean value, boolean fallback) {
		return value != null ? value : fallback;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

}
