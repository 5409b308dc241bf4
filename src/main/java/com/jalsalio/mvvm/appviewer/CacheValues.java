package com.jalsalio.mvvm.appviewer;

import com.jalsalio.sdk.domain.field.Field2;

/**
 * Values kept in the application store next to the applications themselves.
 */
public class CacheValues {

	/**
	 * The field an app's items were last grouped by; it holds null when they were not grouped.
	 */
	public static class CachedField {
		private Field2 field;

		/**
		 * Leaves the field null, which stands for not grouped.
		 */
		public CachedField() {
		}

		public CachedField(Field2 field) {
			this.field = field;
		}

		public Field2 getField() {
			return field;
		}
	}
}
