/*
 * Holds a relationship field's values and settings; each value wraps one item, and the
 * configuration reads the multiple flag and referenced apps from a nested settings object.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;

import java.util.ArrayList;
import java.util.List;

/**
 * A relationship field; each value is an item of one of the referenced apps.
 */
public class AppField extends Field2<AppField.Value, AppField.Configuration> {

	public static class Value extends Field2.FieldValue {

		private Item2 value;

		public Value(Item2 item) {
			this.value = item;
		}

		public Item2 getItem() {
			return value;
		}

		/**
		 * Values match only when both hold an item and the item ids are equal, so a value without
		 * an item equals no value at all.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Value)) return false;
			Value other = (Value) o;
			return value != null && other.value != null && value.getId() == other.value.getId();
		}

		@Override
		public int hashCode() {
			// Casts the id to int, so ids differing only above 32 bits share a hash; that is
			// allowed because equals still compares full ids.
			return value != null ? (int) value.getId() : 0;
		}
	}

	/**
	 * An app the field may refer to, with the view its items are picked from.
	 */
	public static class ViewApp {

		private AppInfo app;
		private Long view_id;

		public AppInfo getApp() {
			return app;
		}

		public long getViewId() {
			return view_id != null ? view_id : -1L;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		/**
		 * False when settings or the flag were not sent.
		 */
		public boolean isMultiple() {
			return settings != null && settings.multiple != null && settings.multiple;
		}

		/**
		 * Returns the stored list when present, so changes to it show in the configuration;
		 * otherwise a new empty list.
		 */
		public List<ViewApp> getViewApps() {
			return settings != null && settings.referenced_apps != null ? settings.referenced_apps : new ArrayList<ViewApp>();
		}

		private static class Settings {
			private Boolean multiple;
			private List<ViewApp> referenced_apps;
		}
	}

}
